/*
 * Paints a diagonal colour band across the view plus two small right triangles in the top-right
 * and bottom-left corners, all recomputed from the canvas size on every draw. The colours and the
 * triangle size come from styled attributes read once in init().
 */
package ch.clientcard.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ch.clientcard.android.R;

public class TriangleBackgroundView extends View {

    private int mLineColor;
    private int mAngleColor;
    private int mAngleSize;
    Paint mLinePaint;
    private Paint mAnglePaint;
    Paint bgPaint;

    /**
     * Without attributes init() reads the defaults: a red band and no corner triangles.
     */
    public TriangleBackgroundView(Context context) {
        super(context);
        init(context, null);
    }

    public TriangleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TriangleBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleBackgroundView, 0, 0);

        mLineColor = a.getColor(R.styleable.TriangleBackgroundView_lineColor, Color.RED);
        mAngleColor = a.getColor(R.styleable.TriangleBackgroundView_angleColor, Color.BLACK);
        // The default of 0 collapses both corner triangles to zero area.
        mAngleSize = a.getDimensionPixelSize(R.styleable.TriangleBackgroundView_angleSize, 0);
        a.recycle();

        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(1f);
        mLinePaint.setStrokeCap(Paint.Cap.SQUARE);
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(mLineColor);

        mAnglePaint = new Paint();
        mAnglePaint.setStrokeWidth(1f);
        mAnglePaint.setStrokeCap(Paint.Cap.SQUARE);
        mAnglePaint.setStyle(Paint.Style.FILL);
        mAnglePaint.setColor(mAngleColor);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = canvas.getHeight();
        int width = canvas.getWidth();

        canvas.drawRect(0f, 0f, (float) width, (float) height, bgPaint);

        Path p = new Path();

        // Band outline traced for a 200 by 100 view: (100,0), (200,0), (0,100), (0,50) and back.
        // This is the strip between the line from top-middle to left-middle and the diagonal from
        // top-right to bottom-left. width / 2 and height / 2 use integer division, so a width of
        // 201 starts at x = 100.
        p.moveTo(width / 2, 0f);
        p.lineTo((float) width, 0f);
        p.lineTo(0f, (float) height);
        p.lineTo(0f, (float) (height / 2));
        p.lineTo(width / 2, 0f);
        p.close();

        canvas.drawPath(p, mLinePaint);

        Path angleTopRight = new Path();

        // Right angle at (width, angleSize). With width 200 and size 20 the corners are (200,0),
        // (200,20) and (180,20).
        angleTopRight.moveTo((float) width, 0f);
        angleTopRight.lineTo((float) width, (float) mAngleSize);
        angleTopRight.lineTo((float) (width - mAngleSize), (float) mAngleSize);
        angleTopRight.lineTo((float) width, 0f);
        angleTopRight.close();

        canvas.drawPath(angleTopRight, mAnglePaint);

        Path angleBottomLeft = new Path();

        // Right angle at (angleSize, height). With height 100 and size 20 the corners are (0,100),
        // (20,100) and (20,80).
        angleBottomLeft.moveTo(0f, (float) height);
        angleBottomLeft.lineTo((float) mAngleSize, (float) height);
        angleBottomLeft.lineTo((float) mAngleSize, (float) (height - mAngleSize));
        angleBottomLeft.lineTo(0f, (float) height);
        angleBottomLeft.close();

        canvas.drawPath(angleBottomLeft, mAnglePaint);
    }

}
