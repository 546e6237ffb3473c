package com.calrotec.flyingfeet.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager on es pot bloquejar el canvi de pàgina lliscant el dit.
 * Amb el bloqueig, setCurrentItem continua canviant de pàgina.
 */
public class ExViewPager extends ViewPager {

    private boolean blockSwipe = false;

    public ExViewPager(Context context) {
        super(context);
    }

    public ExViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockSwipe(boolean blockSwipe) {
        this.blockSwipe = blockSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !blockSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !blockSwipe && super.onTouchEvent(event);
    }
}
