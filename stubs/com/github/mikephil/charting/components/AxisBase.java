// Stand-in for the MPAndroidChart library (not served by any registry reachable here):
// only the members this app calls, written from its calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its range (NaN means "follow the data"), label and line switches, and label formatter. */
public class AxisBase extends ComponentBase {
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private boolean granularityEnabled;
    private float granularity = 1f;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private ValueFormatter valueFormatter = new ValueFormatter() {};

    public float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    public float getAxisMaximum() { return axisMaximum; }

    public void setAxisMaximum(float max) { axisMaximum = max; }

    /** true pins the minimum at 0; false leaves the minimum as it is. */
    public void setStartAtZero(boolean startAtZero) {
        // The library resets to following the data on false.
        if (startAtZero) axisMinimum = 0f;
    }

    public boolean isGranularityEnabled() { return granularityEnabled; }

    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }

    public float getGranularity() { return granularity; }

    /**
     * The library also enables granularity here; this stub doesn't.
     */
    public void setGranularity(float granularity) { this.granularity = granularity; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawLabelsEnabled() { return drawLabels; }

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
}
