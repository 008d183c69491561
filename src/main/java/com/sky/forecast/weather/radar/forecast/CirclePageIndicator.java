/*
 * Draws a centered row of dots, one per page of the attached ViewPager: the current page's dot is
 * white and the rest are translucent white. setViewPager makes this view the pager's page-change
 * listener. It then passes each event on to the listener given through setOnPageChangeListener,
 * and redraws itself when a page is selected. No dots appear until setViewPager has been called
 * and the pager has an adapter.
 */
package com.sky.forecast.weather.radar.forecast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per pager page, the current one filled; forwards the pager's page changes to its listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Dot radius in pixels. It is 10 until setRadius changes it.
     */
    private float radius = 10;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // This replaces any listener already set on the pager, so other listeners must be added
        // through setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 3;
        // Centers the row, with centers 3 radii apart. E.g. radius 10, 4 pages and width 300 put
        // the first center at (300 - 90) / 2 = 105 and the last at 195.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            // 0x66FFFFFF is white with alpha 0x66 out of 0xFF, which makes the dots of the other
            // pages translucent.
            paint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws so the filled dot moves to the new page. Scrolling on its own does not trigger a
        // redraw.
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
