/*
 * updateDel() shows or hides the clear icon based on focus and length. It runs at construction,
 * after every text change and on every focus change, while onTouchEvent does the tap test.
 */
package com.zenbemex.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText showing a clear button on the right while it has text and focus. Tapping it
 * clears the text.
 */
public class EditTextWithDel extends EditText {
    private final Drawable del;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 20dp in pixels, used as the icon's square bounds, because setCompoundDrawables uses a
        // drawable's own bounds.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        del = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        del.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateDel();
            }
        });
        updateDel();
    }

    private void updateDel() {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? del : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit test on release. With width 300, right padding 10 and a 40px icon, any x past 250
        // clears the text, which then hides the icon through the watcher. The event still reaches
        // super.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - del.getBounds().width()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
