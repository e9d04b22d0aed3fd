/*
 * Draws a circular progress ring as a custom view: the constructor reads widths, colours, progress
 * values and visibility flags from layout attributes, the setters change them and invalidate, and
 * onDraw works out the ring from the view's size and padding on every draw. One Paint is reused
 * for every shape, so each drawing step sets the style, width and colour it needs before it draws.
 */
package com.belvetia.bloodpressuretv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvetia.bloodpressuretv.R;

/**
 * A ring that fills clockwise from the top with the progress (0 to 1) over a background ring.
 * It can also draw a marker line at marker_progress and a round thumb at the end of the
 * progress. The layout may set the HoloCircularProgressBar attributes.
 */
public class HoloCircularProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    /**
     * Used unclamped, so a value above 1 or below 0 simply wraps around the circle.
     */
    private float mMarkerProgress;
    private int mProgressColor;
    private int mProgressBackgroundColor;
    private boolean mMarkerEnabled;
    private boolean mThumbEnabled;
    private int mProgressWidth;
    private int mBackgroundWidth;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HoloCircularProgressBar,
                R.attr.circularProgressBarStyle, 0);
        // Both rings start with the same width, 10 pixels when the attribute is absent;
        // setWheelSize can make them differ.
        mProgressWidth = a.getDimensionPixelSize(R.styleable.HoloCircularProgressBar_stroke_width, 10);
        mBackgroundWidth = mProgressWidth;
        mProgress = a.getFloat(R.styleable.HoloCircularProgressBar_progress, 0f);
        mMarkerProgress = a.getFloat(R.styleable.HoloCircularProgressBar_marker_progress, 0f);
        mProgressColor = a.getColor(R.styleable.HoloCircularProgressBar_progress_color, Color.rgb(51, 181, 229));
        mProgressBackgroundColor = a.getColor(R.styleable.HoloCircularProgressBar_progress_background_color,
                Color.LTGRAY);
        mThumbEnabled = a.getBoolean(R.styleable.HoloCircularProgressBar_thumb_visible, true);
        mMarkerEnabled = a.getBoolean(R.styleable.HoloCircularProgressBar_marker_visible, true);
        // recycle hands the TypedArray back to the system, so it must come after the last read.
        a.recycle();
    }

    /**
     * Sets the filled part of the ring, from 0 (empty) to 1 (full circle).
     */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        invalidate();
    }

    public void setMarkerEnabled(boolean enabled) {
        mMarkerEnabled = enabled;
        invalidate();
    }

    public void setThumbEnabled(boolean enabled) {
        mThumbEnabled = enabled;
        invalidate();
    }

    /**
     * Sets the stroke widths in pixels of the progress ring and of the background ring.
     */
    public void setWheelSize(int progressWidth, int backgroundWidth) {
        mProgressWidth = progressWidth;
        mBackgroundWidth = backgroundWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wider of the two strokes decides the room left around the ring and the length of the
        // marker and the size of the thumb.
        int stroke = Math.max(mProgressWidth, mBackgroundWidth);
        // The thumb is twice the stroke wide, so it needs a stroke's room outside the ring.
        float inset = mThumbEnabled ? stroke : stroke / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 200 by 200 view with no padding, stroke 10 and the thumb shown gives inset 10
        // and radius 90; without the thumb the radius is 95.
        float radius = Math.min(width, height) / 2f - inset;
        // A view too small for its strokes draws nothing at all.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float progress = Math.max(0f, Math.min(1f, mProgress));

        // The style is set back to STROKE on every draw because the thumb step below leaves the
        // shared paint in FILL.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBackgroundWidth);
        mPaint.setColor(mProgressBackgroundColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setStrokeWidth(mProgressWidth);
        mPaint.setColor(mProgressColor);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 0.25 ends it at
        // the right-hand side.
        canvas.drawArc(mRect, -90f, 360f * progress, false, mPaint);

        if (mMarkerEnabled) {
            // The marker is drawn with the paint as the arc left it, so it has the progress colour
            // and width; it spans from one stroke inside the ring to one stroke outside it.
            double angle = Math.toRadians(360f * mMarkerProgress - 90f);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + (radius - stroke) * cos, cy + (radius - stroke) * sin,
                    cx + (radius + stroke) * cos, cy + (radius + stroke) * sin, mPaint);
        }
        if (mThumbEnabled) {
            // The thumb's centre is the arc's end point; progress 0.5 puts it straight below the
            // centre, since screen y grows downward.
            double angle = Math.toRadians(360f * progress - 90f);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle),
                    stroke, mPaint);
        }
    }
}
