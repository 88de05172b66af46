// Stand-in for the MPAndroidChart library (not served by any registry reachable here):
// only the members this app calls, written from its calls.
package com.github.mikephil.charting.formatter;

/** Turns an axis value into its label; override getFormattedValue to change the text. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
