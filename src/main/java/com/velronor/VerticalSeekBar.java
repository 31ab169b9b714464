/*
 * Lets SeekBar lay out and draw as if it were horizontal with width and height swapped, then
 * rotates the canvas so the track runs upward. Touches bypass SeekBar's own tracking: the drag's y
 * sets the progress directly, and the single listener kept here is called by hand.
 */
package com.velronor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar shown upright, 0 at the bottom and max at the top, that a vertical drag moves. It
 * reports to its listener as a SeekBar does, the progress changes with fromUser true.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the height as width makes SeekBar lay its track along the view's long side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swapping the measured results back turns SeekBar's wide measurement into a tall view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotating by -90 and shifting by the height maps SeekBar's point (x, y) to (y, height -
        // x), so x = 0, progress 0, lands at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this);
                // the press moves the thumb too
            case MotionEvent.ACTION_MOVE:
                // With max 30 and height 300, a touch at y = 100 gives 30 - 10 = 20; a y outside
                // the view gives a value outside 0 to max, which setProgress clamps.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // the rotated thumb is placed from the swapped size
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                listener.onProgressChanged(this, getProgress(), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }
}
