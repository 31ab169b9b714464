/*
 * Stand-in for the LinearTimer library, which no registry here serves: a ring whose arc shows the
 * part of the countdown that has passed.
 */
package io.github.krtkush.lineartimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LinearTimerView extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float stroke;
    private float radius;
    private float angle;

    /**
     * No timer attributes are read from attrs: radius, stroke and colours are fixed here (48 dp, 6
     * dp, grey, yellow), whereas the library's view reads them from XML.
     */
    public LinearTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        stroke = 6 * density;
        radius = 48 * density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(stroke);
        ring.setColor(Color.GRAY);
        arc.set(ring);
        arc.setColor(Color.YELLOW);
    }

    public void setCircleRadiusInDp(int radiusInDp) {
        radius = radiusInDp * getResources().getDisplayMetrics().density;
        requestLayout();
    }

    void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (2 * radius + stroke);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(stroke / 2, stroke / 2, stroke / 2 + 2 * radius, stroke / 2 + 2 * radius);
        canvas.drawOval(bounds, ring);
        canvas.drawArc(bounds, -90, angle, false, arc);
    }
}
