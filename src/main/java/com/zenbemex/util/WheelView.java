package com.zenbemex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A TosGallery drawn as a picker wheel: two lines frame the selected item at the centre.
 */
public class WheelView extends TosGallery {
    private final Paint line = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setColor(0xFFFFB400);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float top = (getHeight() - itemHeight()) / 2f, bottom = top + itemHeight();
        canvas.drawLine(0, top, getWidth(), top, line);
        canvas.drawLine(0, bottom, getWidth(), bottom, line);
    }
}
