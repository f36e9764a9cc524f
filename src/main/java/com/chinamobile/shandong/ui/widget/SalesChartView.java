package com.chinamobile.shandong.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.bean.XYSeries;

import java.util.ArrayList;

/**
 * 销售曲线图: a line chart of the given points, a value over each point, the day under it and a
 * dashed average line.
 */
public class SalesChartView extends View {

    /** How the points are joined; only a polyline is drawn. */
    public enum Mstyle {
        Line
    }

    /** The value at the top edge of the chart area. */
    private double totalvalue;
    /** The average, drawn as a dashed line. */
    private int pjvalue;
    private ArrayList<XYSeries> map = new ArrayList<XYSeries>();
    /** The labels drawn over the points, in the order of map. */
    private ArrayList<String> textValues = new ArrayList<String>();
    /** Space above and below the chart area in px; the bottom one holds the day labels. */
    private int margint;
    private int marginb;
    /** Whole-number full scale, used when totalvalue is not positive. */
    private int bheight;
    private Mstyle mstyle = Mstyle.Line;
    /** Kept as given; the drawing does not depend on them. */
    private int c;
    private int type;
    private int lineColor = Color.BLACK;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint averagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public SalesChartView(Context context) {
        this(context, null);
    }

    public SalesChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        axisPaint.setColor(Color.parseColor("#DDDDDD"));
        axisPaint.setStrokeWidth(density);
        averagePaint.setStyle(Paint.Style.STROKE);
        averagePaint.setColor(Color.parseColor("#E8323C"));
        averagePaint.setStrokeWidth(density);
        averagePaint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 4 * density }, 0));
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTotalvalue(double totalvalue) {
        this.totalvalue = totalvalue;
    }

    public void setPjvalue(int pjvalue) {
        this.pjvalue = pjvalue;
    }

    public void setMap(ArrayList<XYSeries> map) {
        this.map = map == null ? new ArrayList<XYSeries>() : map;
    }

    public void setTextValues(ArrayList<String> textValues) {
        this.textValues = textValues == null ? new ArrayList<String>() : textValues;
    }

    public void setMargint(int margint) {
        this.margint = margint;
    }

    public void setMarginb(int marginb) {
        this.marginb = marginb;
    }

    public void setBheight(int bheight) {
        this.bheight = bheight;
    }

    public void setMstyle(Mstyle mstyle) {
        this.mstyle = mstyle;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @param colorRes a colour resource id, e.g. R.color.black
     */
    public void setLineColor(int colorRes) {
        this.lineColor = getResources().getColor(colorRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = map.size();
        if (count == 0) {
            return;
        }
        float side = 16 * density;
        float left = getPaddingLeft() + side;
        float right = getWidth() - getPaddingRight() - side;
        float textHeight = textPaint.getFontSpacing();
        // The value labels sit over the points, so the top keeps room for one line of text.
        float top = getPaddingTop() + margint + textHeight;
        float bottom = getHeight() - getPaddingBottom() - marginb;
        if (bottom <= top || right <= left) {
            return;
        }
        double scale = totalvalue > 0 ? totalvalue : bheight;

        canvas.drawLine(left - side / 2, bottom, right + side / 2, bottom, axisPaint);

        if (scale > 0 && pjvalue > 0) {
            float avgY = yOf(pjvalue, scale, top, bottom);
            Path avg = new Path();
            avg.moveTo(left - side / 2, avgY);
            avg.lineTo(right + side / 2, avgY);
            canvas.drawPath(avg, averagePaint);
            textPaint.setColor(Color.parseColor("#E8323C"));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(getResources().getString(R.string.SalesChartView_average, pjvalue), right + side / 2, avgY - 3 * density, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        float slot = (right - left) / count;
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = left + slot * (i + 0.5f);
            ys[i] = scale > 0 ? yOf(map.get(i).getY(), scale, top, bottom) : bottom;
        }

        linePaint.setColor(lineColor);
        if (mstyle == Mstyle.Line && count > 1) {
            Path path = new Path();
            path.moveTo(xs[0], ys[0]);
            for (int i = 1; i < count; i++) {
                path.lineTo(xs[i], ys[i]);
            }
            canvas.drawPath(path, linePaint);
        }

        linePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(xs[i], ys[i], 3 * density, linePaint);

            String value = i < textValues.size() ? textValues.get(i) : String.valueOf(map.get(i).getY());
            textPaint.setColor(Color.parseColor("#666666"));
            canvas.drawText(value, xs[i], ys[i] - 6 * density, textPaint);

            String label = map.get(i).getX();
            if (label != null) {
                textPaint.setColor(Color.parseColor("#999999"));
                canvas.drawText(label, xs[i], bottom + 4 * density + textHeight, textPaint);
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /** Height of a value, 0 on the axis and scale at the top, kept inside the chart area. */
    private float yOf(double value, double scale, float top, float bottom) {
        float y = (float) (bottom - value / scale * (bottom - top));
        return Math.max(top, Math.min(bottom, y));
    }
}
