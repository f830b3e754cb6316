/*
 * Draws its image clipped to the largest circle that fits the view's centre, and can draw a ring
 * over the circle's edge. The ring width and colour come from XML attributes or the setters, and a
 * width of 0 draws no ring.
 */
package quasator.android.widget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import making.mf.com.mmlib.R;

/**
 * An image drawn in a circle, with an optional ring (attributes border_width, border_color).
 */
public class CircleImageView extends ImageView {
    private final Path mClip = new Path();
    private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // The width defaults to 0, so without the attribute no ring is drawn. The colour defaults
        // to white.
        mBorder.setStrokeWidth(a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0));
        mBorder.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        a.recycle();
        mBorder.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int width) {
        mBorder.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorder.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side. For example, a 100×60 view gives a centre of (50,
        // 30) and r = 30.
        float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(x, y);
        mClip.reset();
        mClip.addCircle(x, y, r, Path.Direction.CW);
        canvas.save();
        // The clip is saved and restored around super.onDraw, so only the image is clipped and the
        // ring is drawn afterwards without it.
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        float border = mBorder.getStrokeWidth();
        // A stroke is centred on its path, so the radius is reduced by half the width to keep the
        // ring inside the view. With r 30 and width 4, the circle has radius 28 and covers 26 to
        // 30.
        if (border > 0) canvas.drawCircle(x, y, r - border / 2, mBorder);
    }
}
