/*
 * Draws a full-size overlay in a solid colour with a transparent circular hole, and reports a
 * click only when a tap lands on that hole. The hole's centre and radius come from setPosition()
 * and setRadius(), or from the positionY and radius attributes, and each setter invalidates the
 * view so onDraw() repaints. onTouchEvent() records the down point and, on release, passes the
 * release point to processClick() when the finger moved less than the touch slop.
 */
package ch.clientcard.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import ch.clientcard.android.R;

public class HintView extends View {
    private int bgColor;
    private int positionX;
    private int positionY;
    private int radius;
    Paint bgPaint;
    private Paint bitmapPaint;
    private Paint clearPaint;

    private float downX;
    private float downY;

    private View.OnClickListener mOnClickListener;

    private int mTouchSlop;

    /**
     * Without attributes init() reads the defaults: a black background and no hole until
     * setPosition() and setRadius() are called.
     */
    public HintView(Context context) {
        super(context);
        init(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // attrs is null when the one-argument constructor is used, and then only the defaults
        // given below are returned.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HintView, 0, 0);

        bgColor = a.getColor(R.styleable.HintView_bgColor, Color.BLACK);
        positionY = a.getDimensionPixelOffset(R.styleable.HintView_positionY, 0);
        radius = a.getDimensionPixelOffset(R.styleable.HintView_radius, 0);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);

        bitmapPaint = new Paint();

        clearPaint = new Paint();

        clearPaint.setAntiAlias(true);
        clearPaint.setColor(0x0000);
        // CLEAR mode sets every pixel drawn with this paint to fully transparent, which is how
        // onDraw() cuts the hole.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setDither(true);

        // Distance in pixels within which a down and up pair still counts as a tap.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        a.recycle();
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPosition(int positionX, int positionY) {
        this.positionX = positionX;
        this.positionY = positionY;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The hole is cut in a separate bitmap so that CLEAR erases only that bitmap's pixels. The
        // result is then drawn onto the view's canvas.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);

        c.drawColor(bgColor);
        c.drawOval(new RectF(positionX - radius, positionY - radius, positionX + radius, positionY + radius), clearPaint);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float curX = event.getX();
                float curY = event.getY();
                // Example: touch slop 16, down at (10,10) and up at (13,14) gives a distance of 5,
                // which is below 16, so processClick() runs.
                if (Math.sqrt(Math.pow(downX - curX, 2) + Math.pow(downY - curY, 2)) < mTouchSlop) {
                    processClick(curX, curY);
                }
                downX = event.getX();
                downY = event.getY();
                break;
        }

        // setOnClickListener() makes the view clickable, so the superclass consumes ACTION_DOWN
        // and the ACTION_UP case above is reached.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        if (!isClickable()) {
            setClickable(true);
        }
        // The listener is kept here and not passed to View, so the superclass never calls it and
        // clicks come only from processClick().
        mOnClickListener = l;
    }

    private void processClick(float x, float y) {
        // Tests the square around the hole, with exclusive bounds, not the circle. With centre
        // (100,100) and radius 50, a tap at (55,55) lies outside the circle but still fires.
        if (x > positionX - radius && x < positionX + radius && y > positionY - radius && y < positionY + radius) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this);
            }
        }
    }

}
