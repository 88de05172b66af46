// Stand-in for the MPAndroidChart library (not served by any registry reachable here):
// only the members this app calls, written from its calls. It draws plainly: each data set as a
// line in its colour, scaled to the left axis range, with the left axis' labels and grid.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * MPAndroidChart's line chart handles drag and pinch zoom by default; this stub has no touch
 * handling.
 */
public class LineChart extends View {
    private static final int LABEL_COUNT = 5;

    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();
    private final AxisBase xAxis = new AxisBase();
    private final ComponentBase legend = new ComponentBase();
    private final ComponentBase description = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    /** The share of each line drawn so far, 0..1; animateX runs it up from 0. */
    private float phaseX = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AxisBase getAxisLeft() { return axisLeft; }

    public AxisBase getAxisRight() { return axisRight; }

    public AxisBase getXAxis() { return xAxis; }

    public ComponentBase getLegend() { return legend; }

    public ComponentBase getDescription() { return description; }

    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Drops the data. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Draws the lines in from left to right over the given time. */
    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which draws its no-data
        // text.
        if (data == null) return;
        float min = axisLeft.getAxisMinimum();
        float max = axisLeft.getAxisMaximum();
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                dataMin = Math.min(dataMin, e.getY());
                dataMax = Math.max(dataMax, e.getY());
            }
        }
        boolean empty = dataMin > dataMax;
        // An unset range fits the data exactly here, whereas MPAndroidChart by default leaves a
        // tenth of the range spare above and below.
        if (Float.isNaN(min)) min = empty ? 0f : dataMin;
        if (Float.isNaN(max)) max = empty ? 1f : dataMax;
        if (!(max > min)) max = min + 1f;
        if (!(maxX > minX)) maxX = minX + 1f;

        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + 48f * density;
        float top = getPaddingTop() + 8f * density;
        float width = getWidth() - getPaddingRight() - left - 8f * density;
        float height = getHeight() - getPaddingBottom() - top - 8f * density;

        // Only the left axis and the lines are drawn. The x axis, right axis, legend and
        // description returned above are never drawn, unlike MPAndroidChart, which draws each of
        // them that is enabled.
        if (axisLeft.isEnabled()) {
            paint.setStrokeWidth(1f);
            paint.setTextSize(axisLeft.getTextSize() * density);
            paint.setColor(axisLeft.getTextColor());
            for (int i = 0; i < LABEL_COUNT; i++) {
                float v = min + (max - min) * i / (LABEL_COUNT - 1);
                float y = top + height * (1f - (v - min) / (max - min));
                if (axisLeft.isDrawGridLinesEnabled()) canvas.drawLine(left, y, left + width, y, paint);
                if (axisLeft.isDrawLabelsEnabled()) {
                    canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(v), getPaddingLeft(), y, paint);
                }
            }
            if (axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(left, top, left, top + height, paint);
        }

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int shown = (int) Math.ceil(entries.size() * phaseX);
            float prevX = 0f;
            float prevY = 0f;
            for (int i = 0; i < shown; i++) {
                Entry e = entries.get(i);
                float x = left + width * (e.getX() - minX) / (maxX - minX);
                float y = top + height * (1f - (e.getY() - min) / (max - min));
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth() * density);
                if (i > 0) canvas.drawLine(prevX, prevY, x, y, paint);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                }
                prevX = x;
                prevY = y;
            }
        }
    }
}
