/*
 * Draws a 3x3 pattern lock and turns one drag across it into an ordered list of point indices.
 * onSizeChanged places the point centres and sets the hit radius, onTouchEvent collects the
 * touched points through addPoint and pointAt, and onDraw draws lines between consecutive points
 * plus a trailing line to the finger. On release, finish decides the outcome. A long enough
 * pattern locks input and goes to onComplete, a pattern of two or more points that is too short is
 * marked as an error, and anything shorter is dropped. Input stays locked until clearPassword is
 * called.
 */
package com.syveza.locus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern lock: a 3x3 grid of points, numbered 0-8 row by row. A finished pattern is handed on as the
 * indices of the touched points joined by commas, e.g. "0,1,2,5,8".
 */
public class LocusPassWordView extends View {
    /**
     * Grid side, so there are 9 points, and index i sits at row i / 3, column i % 3.
     */
    private static final int SIZE = 3;

    /**
     * Point centres in screen pixels, filled by onSizeChanged; they stay 0 until the first layout.
     */
    private final float[] pointX = new float[SIZE * SIZE];
    private final float[] pointY = new float[SIZE * SIZE];
    /**
     * Both the drawn half-size of each point and its touch distance, set to 0.3 of a cell.
     */
    private float radius;

    /**
     * Touched indices in touch order; addPoint never adds one twice.
     */
    private final List<Integer> selected = new ArrayList<Integer>();
    private float moveX;
    private float moveY;
    /**
     * True from ACTION_DOWN to ACTION_UP; while set, onDraw draws a line from the last point to
     * moveX/moveY.
     */
    private boolean moving;
    /**
     * Switches lines and touched points to the error bitmaps; finish sets it and the next
     * ACTION_DOWN or clearPassword clears it.
     */
    private boolean error;
    /**
     * Set false once a pattern completes, after which onTouchEvent ignores every event until
     * clearPassword.
     */
    private boolean isTouch = true;
    /**
     * Fewest points that count as a pattern; the default is 4.
     */
    private int passwordMinLength = 4;
    private OnCompleteListener mCompleteListener;

    private Bitmap roundOriginal;
    private Bitmap roundClick;
    private Bitmap roundClickError;
    private Bitmap line;
    private Bitmap lineError;

    public LocusPassWordView(Context context) {
        this(context, null);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roundOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_original);
        roundClick = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
        roundClickError = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click_error);
        line = BitmapFactory.decodeResource(getResources(), R.drawable.locus_line);
        lineError = BitmapFactory.decodeResource(getResources(), R.drawable.locus_line_error);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is a centred square. Example: w=300, h=600 gives side 300, cell 100, left 0,
        // top 150 and radius 30, so point 4 is at (150, 300).
        float side = Math.min(w, h);
        float cell = side / SIZE;
        float left = (w - side) / 2;
        float top = (h - side) / 2;
        radius = cell * 0.3f;
        for (int i = 0; i < SIZE * SIZE; i++) {
            pointX[i] = left + cell * (i % SIZE + 0.5f);
            pointY[i] = top + cell * (i / SIZE + 0.5f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn before the points so the point bitmaps cover the line ends.
        Bitmap lineBitmap = error ? lineError : line;
        for (int i = 1; i < selected.size(); i++) {
            drawLine(canvas, lineBitmap, pointX[selected.get(i - 1)], pointY[selected.get(i - 1)],
                    pointX[selected.get(i)], pointY[selected.get(i)]);
        }
        if (moving && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            drawLine(canvas, lineBitmap, pointX[last], pointY[last], moveX, moveY);
        }
        for (int i = 0; i < SIZE * SIZE; i++) {
            Bitmap round = roundOriginal;
            if (selected.contains(i)) {
                round = error ? roundClickError : roundClick;
            }
            canvas.drawBitmap(round, null, new RectF(pointX[i] - radius, pointY[i] - radius,
                    pointX[i] + radius, pointY[i] + radius), null);
        }
    }

    private void drawLine(Canvas canvas, Bitmap bitmap, float x1, float y1, float x2, float y2) {
        // A horizontal strip of the segment's length is drawn on a canvas rotated about the start
        // point. Example: (150,300) to (250,300) with radius 30 gives angle 0 and a strip from x
        // 150 to 250 and y 295 to 305.
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        float half = radius / 6;
        // save and restore keep the rotation from affecting the lines and points drawn after it.
        canvas.save();
        canvas.rotate((float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1)), x1, y1);
        canvas.drawBitmap(bitmap, null, new RectF(x1, y1 - half, x1 + length, y1 + half), null);
        canvas.restore();
    }

    /** Index of the point under (x, y), or -1. */
    private int pointAt(float x, float y) {
        for (int i = 0; i < SIZE * SIZE; i++) {
            // Centres are one cell apart and the radius is 0.3 of a cell, so at most one point can
            // match.
            if (Math.hypot(x - pointX[i], y - pointY[i]) <= radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouch) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Each ACTION_DOWN starts a new pattern and clears any earlier error.
            selected.clear();
            error = false;
            moving = true;
            addPoint(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            addPoint(x, y);
            break;
        case MotionEvent.ACTION_UP:
            // The release position is added before finish reads selected.
            addPoint(x, y);
            moving = false;
            finish();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture is handled like clearPassword, which also unlocks input.
            clearPassword();
            break;
        default:
            break;
        }
        // Stored after the switch so the redraw from invalidate draws the trailing line to this
        // event's position.
        moveX = x;
        moveY = y;
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        int index = pointAt(x, y);
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
        }
    }

    private void finish() {
        // With the minimum at 4, five points call onComplete (e.g. "0,1,2,5,8") and lock input,
        // three points call onError, and one point is cleared without any callback.
        if (selected.size() >= passwordMinLength) {
            isTouch = false;
            if (mCompleteListener != null) {
                mCompleteListener.onComplete(toPassword());
            }
        } else if (selected.size() >= 2) {
            error = true;
            if (mCompleteListener != null) {
                mCompleteListener.onError();
            }
        } else {
            selected.clear();
        }
    }

    private String toPassword() {
        StringBuilder sb = new StringBuilder();
        // Joins indices in touch order, e.g. [0, 4, 8] becomes "0,4,8".
        for (Integer index : selected) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(index);
        }
        return sb.toString();
    }

    /** Clears the drawn pattern and accepts touches again. */
    public void clearPassword() {
        selected.clear();
        error = false;
        moving = false;
        isTouch = true;
        invalidate();
    }

    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
        this.mCompleteListener = mCompleteListener;
    }

    public interface OnCompleteListener {
        void onComplete(String password);

        void onError();
    }
}
