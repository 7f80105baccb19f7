// Stand-in for the repackaged ad-SDK internals (com.belrenor) behind com.belrenor.endcardclick: plain.
package com.belrenor.anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.widget.TextView;

/** Pulses the view's scale between 1 and scaleFactor until stopped. */
public class PulseAnimator extends Animation {
    public float scaleFactor = 1F;
    private final TextView view;
    private ObjectAnimator animator;

    public PulseAnimator(TextView view) {
        this.view = view;
    }

    public void start() {
        stop();
        animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1F, scaleFactor),
                PropertyValuesHolder.ofFloat("scaleY", 1F, scaleFactor));
        animator.setDuration(500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            view.setScaleX(1F);
            view.setScaleY(1F);
        }
    }
}
