/*
 * Inflates a card layout for an ExtensionElement, then colours and fills its title. It then adds
 * one inflated row per value, each showing the value's name, its formatted string and its unit,
 * with divider rows between consecutive values.
 */
package com.fendetro.sportalyze.extension.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetro.runalyze.R;
import com.fendetro.sportalyze.extension.ExtensionElement;
import com.fendetro.sportalyze.extension.ExtensionValue;

public class StandardExtensionService implements ExtensionService {

    private Context context;

    public StandardExtensionService(Context context) {
        this.context = context;
    }

    @Override
    public View getView(ExtensionElement extension) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the caller must attach the returned card to its own layout.
        View view = inflater.inflate(R.layout.extension_card, null);
        LinearLayout valuesLayout = (LinearLayout) view.findViewById(R.id.layout_values);

        // Sets Title
        TextView textTitle = (TextView) view.findViewById(R.id.text_title);
        textTitle.setTextColor(extension.getColor());
        textTitle.setText(extension.getName());

        // Creates Entries
        boolean first = true;
        // An element with no values gives a card that shows only its title.
        for (ExtensionValue v : extension.getValues()) {
            View valueView = inflater.inflate(R.layout.extension_value, valuesLayout, false);
            // A divider is inflated on every pass but added only from the second value on. For
            // example, three values give value, divider, value, divider, value.
            View dividerView = inflater.inflate(R.layout.extension_divider, valuesLayout, false);

            // Adds Separator if needed
            if (!first) {
                valuesLayout.addView(dividerView);
            }

            // Sets Name and Value
            TextView textName = (TextView) valueView.findViewById(R.id.text_name);
            TextView textValue = (TextView) valueView.findViewById(R.id.text_value);
            TextView textUnit = (TextView) valueView.findViewById(R.id.text_unit);
            textName.setText(v.getName());
            textValue.setText(v.getStringValue());

            // Adds Unit
            if (!v.getUnit().equals("")) {
                textUnit.setText(" " + v.getUnit());
            } else {
                textUnit.setText("");
            }

            valuesLayout.addView(valueView);

            first = false;
        }

        return view;
    }

}
