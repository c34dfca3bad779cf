package com.fendetro.sportalyze.extension;

/**
 * One named value of an extension card, with the unit shown after it.
 */
public class ExtensionValue {

    private String name;
    private Number number;
    private String unit;

    public ExtensionValue(String name, Number number, String unit) {
        this.name = name;
        this.number = number;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public Number getNumber() {
        return number;
    }

    public String getUnit() {
        return unit;
    }

    public String getStringValue() {
        return String.valueOf(number);
    }

}
