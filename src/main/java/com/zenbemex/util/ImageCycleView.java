/*
 * Stacks a ViewPager and a dot row in a FrameLayout, with the dots over the bottom center.
 * setImageResources makes one dot and one page per URL, and the page listener keeps the dot at the
 * current index selected. Once startImageCycle posts the Handler runnable, it advances a page
 * every DELAY milliseconds until pushImageCycle removes it.
 */
package com.zenbemex.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Banner carousel: a ViewPager of images with a row of dots, advancing every few seconds between
 * startImageCycle and pushImageCycle.
 */
public class ImageCycleView extends LinearLayout {

    /**
     * The caller loads each page's image into the given ImageView and handles taps, which report
     * the page position.
     */
    public interface ImageCycleViewListener {
        void displayImage(String url, ImageView v);

        void onImageClick(int position, View v);
    }

    private static final long DELAY = 4000;
    private final ViewPager pager;
    private final LinearLayout dots;
    private final Handler handler = new Handler();
    /**
     * With two or more pages it advances by one and wraps after the last: count 3 and current 2 go
     * to 0. It reposts itself in every case, so it runs until removed.
     */
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            handler.postDelayed(this, DELAY);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout frame = new FrameLayout(context);
        pager = new ViewPager(context);
        dots = new LinearLayout(context);
        frame.addView(pager);
        frame.addView(dots, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        addView(frame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Relies on the dot count matching the page count, which setImageResources sets
                // up.
                for (int i = 0; i < dots.getChildCount(); i++) {
                    dots.getChildAt(i).setSelected(i == position);
                }
            }
        });
    }

    public void setImageResources(final ArrayList<String> urls, final ImageCycleViewListener listener) {
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        dots.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            View dot = new View(getContext());
            StateListDrawable bg = new StateListDrawable();
            // The selected dot is opaque white. Any other dot falls through to the empty state
            // set, which matches every state, and is half-transparent white.
            bg.addState(new int[] { android.R.attr.state_selected }, circle(0xFFFFFFFF));
            bg.addState(new int[0], circle(0x80FFFFFF));
            dot.setBackground(bg);
            dot.setSelected(i == 0);
            LayoutParams lp = new LayoutParams(size, size);
            // Half a dot of margin on each side leaves one dot-width between neighbours, with a
            // full dot-size margin above and below.
            lp.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, lp);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onImageClick(position, v);
                    }
                });
                container.addView(iv);
                listener.displayImage(urls.get(position), iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    public void startImageCycle() {
        // Removing first keeps repeated calls from stacking runnables that would advance more than
        // once per DELAY.
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, DELAY);
    }

    public void pushImageCycle() {
        handler.removeCallbacks(cycle);
    }
}
