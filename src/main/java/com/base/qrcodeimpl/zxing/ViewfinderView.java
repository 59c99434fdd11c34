/*
 * Draws the scanner overlay over the camera preview: a dimmed area around a centred square frame,
 * a thin border, thick corner marks, a laser line that moves down and wraps, and optional label
 * text above or below the frame. onSizeChanged sets the frame and resets the laser; onDraw paints
 * everything, then moves the laser and schedules a redraw of the frame area 20 ms later, so the
 * animation keeps running while the view is drawn. The setters only store a value and invalidate.
 */
package com.base.qrcodeimpl.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码框：框外遮罩、边框、四角、上下移动的扫描线和提示文字
 */
public class ViewfinderView extends View {

    public enum TextLocation {
        TOP, BOTTOM
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final Rect frame = new Rect();
    private int maskColor = 0x60000000;
    private int frameColor = Color.WHITE;
    private int cornerColor = Color.WHITE;
    private int laserColor = 0xFF00AEEC;
    private String labelText;
    private TextLocation labelTextLocation = TextLocation.BOTTOM;
    /**
     * Current top edge of the laser line in pixels; onDraw moves it down each frame and resets it
     * to frame.top at the bottom.
     */
    private int laserTop;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp, used to scale stroke widths, corner sizes, the laser step and the text
        // size.
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setCornerColor(int color) {
        cornerColor = color;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setLaserColor(int color) {
        laserColor = color;
        invalidate();
    }

    public void setLabelText(String text) {
        labelText = text;
        invalidate();
    }

    public void setLabelTextLocation(TextLocation location) {
        labelTextLocation = location;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 扫码框为居中的正方形，边长取短边的 5/8
        int size = Math.min(w, h) * 5 / 8;
        frame.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        // Restarts the laser at the top whenever the frame moves.
        laserTop = frame.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout the frame is empty, so nothing is drawn and no redraw loop
        // starts.
        if (frame.isEmpty()) {
            return;
        }
        int w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // Four rectangles cover the view around the frame (above, left, right, below), leaving the
        // frame itself undimmed.
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);

        paint.setStyle(Paint.Style.STROKE);
        // The border is one dp wide.
        paint.setStrokeWidth(density);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(cornerColor);
        // Each corner mark is two 16 dp by 4 dp bars, one horizontal and one vertical, drawn at
        // each of the four corners below.
        int len = (int) (16 * density), thickness = (int) (4 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thickness, paint);
        canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thickness, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thickness, frame.bottom - len, frame.right, frame.bottom, paint);

        paint.setColor(laserColor);
        // The laser is inset by the corner thickness on both sides and is 2 dp tall.
        canvas.drawRect(frame.left + thickness, laserTop, frame.right - thickness, laserTop + 2 * density, paint);

        if (!TextUtils.isEmpty(labelText)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            // y is the text baseline: 24 dp above the frame for TOP, 36 dp below it for BOTTOM.
            float y = labelTextLocation == TextLocation.TOP ? frame.top - 24 * density : frame.bottom + 36 * density;
            canvas.drawText(labelText, w / 2f, y, paint);
        }

        // Moves 3 dp per drawn frame; at density 3 that is 9 px, and the line wraps to the top
        // once it is within 2 dp of the bottom.
        laserTop += (int) (3 * density);
        if (laserTop >= frame.bottom - 2 * density) {
            laserTop = frame.top;
        }
        // Only the frame rectangle is invalidated, 20 ms later, which keeps the laser animating
        // without redrawing the whole view.
        postInvalidateDelayed(20, frame.left, frame.top, frame.right, frame.bottom);
    }
}
