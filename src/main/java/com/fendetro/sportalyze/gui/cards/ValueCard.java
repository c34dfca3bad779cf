/*
 * Gives an ExtensionElement a fixed dark gray color, passing the title and values straight to the
 * parent constructor.
 */
package com.fendetro.sportalyze.gui.cards;

import android.graphics.Color;

import com.fendetro.sportalyze.extension.ExtensionElement;
import com.fendetro.sportalyze.extension.ExtensionValue;

import java.util.List;

public class ValueCard extends ExtensionElement {

	public ValueCard(String title, List<ExtensionValue> values) {
		super(title, values, Color.DKGRAY);
	}
	
}
