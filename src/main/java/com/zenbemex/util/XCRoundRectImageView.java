/*
 * Clips the image to the view's bounds with rounded corners.
 */
package com.zenbemex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners.
 */
public class XCRoundRectImageView extends ImageView {
    private final Path clip = new Path();

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is 8 dp, e.g. 16 px at density 2.
        float radius = 8 * getResources().getDisplayMetrics().density;
        // Reset so the path holds only this frame's rectangle, which follows any size change.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
