/*
 * Builds one-second alpha fades, in from transparent and out from opaque. Both are eased by a
 * nested interpolator that starts fast and slows sharply near the end.
 */
package com.draletor.oil.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

public class SYLAnimation {
    private static final int DURATION = 1000;

    public static Animation animFadeIn() {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(DURATION);
        animation.setInterpolator(new FastDecelerateInterpolator());
        return animation;
    }

    public static Animation animFadeOut() {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(DURATION);
        animation.setInterpolator(new FastDecelerateInterpolator());
        return animation;
    }

    static class FastDecelerateInterpolator implements Interpolator
    {
        private float mFactor = 3;
        @Override
        public float getInterpolation(float input)
        {
            if (mFactor == 1.0f)
            {
                return 1.0f - (1.0f - input) * (1.0f - input);
            }
            else
            {
                // With mFactor at 3 this is 1 - (1 - t)^6, so t = 0.5 gives 0.984375 and almost
                // all of the change happens in the first half.
                return (float)(1.0f - Math.pow((1.0f - input), 2 * mFactor));
            }
        }
    }
}
