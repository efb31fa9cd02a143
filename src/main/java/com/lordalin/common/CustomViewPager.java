/*
 * ViewPager whose swiping can be switched off with setPagingEnabled and starts enabled. While
 * disabled, both touch handlers return false without calling the superclass, so swipes are neither
 * intercepted nor handled.
 */
package com.lordalin.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
       super(context, attrs);
       this.pagingEnabled = true;
   }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
       return this.pagingEnabled && super.onTouchEvent(event);
   }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
       return this.pagingEnabled && super.onInterceptTouchEvent(event);
   }

    public void setPagingEnabled(boolean enabled) {
       this.pagingEnabled = enabled;
   }
}
