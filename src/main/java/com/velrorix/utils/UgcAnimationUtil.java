package com.velrorix.utils;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class UgcAnimationUtil {

    /** Turns a view about its centre from one angle to another and keeps the end angle. */
    public static Animation getRotateAnimation(float from, float to, long duration) {
        RotateAnimation anim = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        return anim;
    }
}
