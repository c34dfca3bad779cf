/*
 * Holds a named, coloured card together with its list of values. It is a plain holder with no
 * logic.
 */
package com.fendetro.sportalyze.extension;

import java.util.ArrayList;
import java.util.List;

/**
 * A card of the home and statistics screens: a title in its colour above a list of values.
 */
public class ExtensionElement {

    private String name;
    private List<ExtensionValue> values;
    /**
     * The colour is stored as an int. The no-argument constructor leaves it at 0.
     */
    private int color;

    public ExtensionElement() {
        // The defaults are an empty name, a new empty list that can be added to, and colour 0.
        this("", new ArrayList<ExtensionValue>(), 0);
    }

    public ExtensionElement(String name, List<ExtensionValue> values, int color) {
        this.name = name;
        // The list itself is stored, not a copy, so later changes made by the caller show in this
        // element.
        this.values = values;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ExtensionValue> getValues() {
        // Returns the stored list itself, so adding to it changes the card's values.
        return values;
    }

    public void setValues(List<ExtensionValue> values) {
        this.values = values;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
