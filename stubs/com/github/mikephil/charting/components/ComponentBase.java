// Stand-in for the MPAndroidChart library (not served by any registry reachable here):
// only the members this app calls, written from its calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of the chart (axis, legend, description): on or off, with its text size (dp) and colour. */
public class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public float getTextSize() { return textSize; }

    /**
     * The library clamps 6–24 and converts to pixels.
     */
    public void setTextSize(float size) { textSize = size; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { textColor = color; }
}
