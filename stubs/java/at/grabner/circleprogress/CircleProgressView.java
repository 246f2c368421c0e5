/*
 * Draws only a grey track, a green arc and the rounded value, with fixed colours and a fixed 6 dp
 * stroke. Any XML attributes beyond the standard view ones are ignored, unlike the library, which
 * styles its bar, rim and text from its own attributes.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the CircleProgressView library view (at.grabner:circleprogress is not served): a
 * ring whose coloured arc covers value/100 of the circle, clockwise from the top, with the value as
 * a whole number in the middle. setValue takes 0-100; values outside are clamped.
 */
public class CircleProgressView extends View {
    private static final int DEFAULT_SIZE_DP = 64;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float value;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(0xFFDDDDDD);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setColor(0xFF2E7D32);
        textPaint.setColor(0xFF212121);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - trackPaint.getStrokeWidth();
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        oval.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
        canvas.drawOval(oval, trackPaint);
        canvas.drawArc(oval, -90f, 360f * value / 100f, false, arcPaint);
        textPaint.setTextSize(diameter / 3);
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(Math.round(value)), cx, baseline, textPaint);
    }
}
