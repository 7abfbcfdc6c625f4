/*
 * Captures a handwritten signature. Touch events grow both an on-screen Path and a Signature model
 * made of strokes and integer points. When a finger lifts, the finished stroke is drawn onto an
 * offscreen bitmap. onDraw paints that bitmap plus the stroke still in progress. Each time the
 * bitmap is recreated, on a size change or in setSignature, drawStrokes replays every stored
 * stroke onto it. The view's width and height are written into the Signature whenever this
 * happens.
 */
package com.renvaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.signature.Signature;
import app.signature.Stroke;

import app.signature.SignatureListener;

public class SignatureView extends View {
    public Paint strokePaint;
    /**
     * The stroke receiving points between a down and an up event; null otherwise.
     */
    public Stroke currentStroke;
    /**
     * Offscreen image holding all finished strokes; created only once the view has a positive
     * size.
     */
    public Bitmap bitmap;
    public Canvas canvas;
    public Path path;
    public Paint bitmapPaint;
    public Signature signature;
    public float lastX;
    public float lastY;
    public SignatureListener listener;

    public SignatureView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaints();
    }
    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public SignatureView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Replays each stored stroke onto the bitmap canvas, so it needs canvas to exist first. The
     * first point of a stroke starts the path. Each later point is reached by a quadratic curve
     * whose control point is the previous point.
     */
    public final void drawStrokes(){
        for(Stroke stroke : signature.strokes){
            Point lastPoint = null;
            Path path = new Path();
            for(Point point : stroke.points){
                if(lastPoint == null){
                    path.moveTo(point.x, point.y);
                }else{
                    path.quadTo(lastPoint.x, lastPoint.y, point.x, point.y);
                }
                lastPoint = point;
            }
            canvas.drawPath(path, this.strokePaint);
        }
    }

    public final void initPaints(){
        this.path = new Path();
        // Dithering for drawing the offscreen bitmap onto the view.
        this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
        this.signature = new Signature();
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(3);
    }

    public Signature getSignature(){
        return this.signature;
    }

    public byte[] getSignatureBytes(){
        return this.signature.toBytes();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // fully transparent white
        canvas.drawColor(0x00FFFFFF);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero-sized layout keeps the old bitmap. A new bitmap starts blank, so the stored
        // strokes are drawn again. The width and height are narrowed to short when stored.
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            this.signature.width = (short) w;
            this.signature.height = (short) h;
            drawStrokes();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pad's own listener hides the prompt and enables Save when the user starts to sign.
        if(this.listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            this.listener.onStart();
        }
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // A down event clears the live path and opens a new stroke. The stroke is added to the
        // signature immediately, so even a tap is recorded as a single-point stroke.
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            this.path.reset();
            this.path.moveTo(x, y);
            this.lastX = x; this.lastY = y;

            this.currentStroke = new Stroke();
            this.signature.strokes.add(this.currentStroke);

            this.currentStroke.addPoint((int)x, (int)y);
            invalidate();
        } else if (action == android.view.MotionEvent.ACTION_MOVE) {
            float dX = Math.abs(x - lastX);
            float dY = Math.abs(y - lastY);
            // ignore movements smaller than 4 pixels in both directions
            if (dX >= 4.0F || dY >= 4.0F) {
                // The curve ends at the midpoint between the last and new positions, which smooths
                // corners. For example, last (10,10) and new (20,14) give a control point of
                // (10,10) and an end point of (15,12).
                this.path.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2, (y + this.lastY) / 2);
                this.lastX = x;
                this.lastY = y;
                this.currentStroke.addPoint((int)x, (int)y);
            }
            invalidate();
        } else if (action == android.view.MotionEvent.ACTION_UP) {
            // The up event's own coordinates are not used. The stroke is closed at the last
            // accepted point, and that point is stored again.
            this.path.lineTo(this.lastX, this.lastY);
            this.currentStroke.addPoint((int)this.lastX, (int)this.lastY);
            this.currentStroke = null;
            // Draws the finished stroke onto the bitmap before the path is reset, so it stays
            // visible while onDraw draws only the next live path.
            canvas.drawPath(this.path, this.strokePaint);
            this.path.reset();
            invalidate();
        }
        return true;
    }

    /**
     * Replaces the model and redraws it only if the view already has a size. Otherwise
     * onSizeChanged later records the size and draws the strokes.
     */
    public void setSignature(Signature signature) {
        this.signature = signature;
        short w = (short) getWidth();
        short h = (short) getHeight();
        if (w > 0 && h > 0) {
            this.signature.width = w;
            this.signature.height = h;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            drawStrokes();
        }
        invalidate();
    }

    public void setSignatureViewTouchEvent(SignatureListener listener) {
        this.listener = listener;
    }
}
