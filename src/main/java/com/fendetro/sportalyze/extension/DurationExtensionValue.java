/*
 * A named value whose number is a duration, displayed through the shared duration formatter with
 * unit "h".
 */
package com.fendetro.sportalyze.extension;

import com.fendetro.sportalyze.util.Formatter;

public class DurationExtensionValue extends ExtensionValue {

    public DurationExtensionValue(String name, Long number) {
        super(name, number, "h");
    }

    @Override
    public String getStringValue() {
        return Formatter.getDurationString((Long) getNumber());
    }

}
