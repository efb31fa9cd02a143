/*
 * Animates a view's height between zero and its measured height to expand or collapse it inside a
 * LinearLayout. The constructor captures the current height as the target, sets the starting
 * height and makes the view visible. applyTransformation then scales the height linearly. At the
 * end it restores WRAP_CONTENT after expanding, or hides the view with GONE after collapsing.
 */
package com.lordalin.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class CustomVisibilityAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;
    private View view;
    private int targetHeight;
    private LinearLayout.LayoutParams layoutParams;
    private int mode;

    public CustomVisibilityAnimation(View view, int duration, int mode) {
        super();
        setDuration(duration);
        this.view = view;
        this.targetHeight = this.view.getHeight(); //view must be visible before
        // The cast throws ClassCastException unless the view's layout params are
        // LinearLayout.LayoutParams.
        this.layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        this.mode = mode;

        if(this.mode == EXPAND){
            layoutParams.height = 0;
        }else{
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        view.setVisibility(View.VISIBLE);
    }

    public int getHeight() {
        return this.view.getHeight();
    }

    public void setHeight(int height) {
        this.targetHeight = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);

        if(interpolatedTime < 1.0f){
            if(this.mode == EXPAND){
                // With a target of 200 and interpolatedTime 0.25, expanding gives 50 and
                // collapsing gives 150; any mode other than EXPAND collapses.
                layoutParams.height = (int) (this.targetHeight * interpolatedTime);
            }else{
                layoutParams.height = (int) (this.targetHeight * (1-interpolatedTime));
            }
            view.requestLayout();
        }else{
            if(this.mode == EXPAND){
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }else{
                view.setVisibility(View.GONE);
            }
        }
    }
}
