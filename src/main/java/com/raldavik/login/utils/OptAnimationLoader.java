/*
 * Wraps AnimationUtils.loadAnimation so that a null context or a missing resource yields null
 * instead of an exception; callers must handle null.
 */
package com.raldavik.login.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads an animation resource, giving null instead of throwing when it can't be loaded.
 */
public class OptAnimationLoader {

    public static Animation loadAnimation(Context context, int animRes) {
        if (context == null) {
            return null;
        }
        try {
            return AnimationUtils.loadAnimation(context, animRes);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
