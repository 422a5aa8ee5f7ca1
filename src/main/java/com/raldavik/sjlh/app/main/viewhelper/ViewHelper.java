/*
 * Static getters and setters for a view's alpha, pivot, rotation, scale, scroll, translation and
 * position, each choosing its path from the API level of the running device. Below HONEYCOMB (API
 * 11), each call goes through the nineoldandroids AnimatorProxy wrapper for the view. From
 * HONEYCOMB on, each call uses the View's own property method. The scroll setters use
 * ICE_CREAM_SANDWICH (API 14) as their threshold instead, so on API 11 to 13 they still write
 * through the proxy. No state is kept here, and the version is checked on every call.
 */
package com.raldavik.sjlh.app.main.viewhelper;

import android.os.Build;
import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Every member is a static pass-through for one property, so the result depends on the device the
 * code runs on, not on the build target.
 */
public final class ViewHelper {

    /**
     * Under the proxy the alpha is the value the proxy holds. From API 11 it is the View's own
     * alpha, where 0 is transparent and 1 is opaque.
     */
    public static float getAlpha(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getAlpha();
        } else {
            return v.getAlpha();
        }
    }

    /**
     * The pivot is the point the view rotates and scales around, given in the view's own pixel
     * coordinates.
     */
    public static float getPivotX(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getPivotX();
        } else {
            return v.getPivotX();
        }
    }

    public static float getPivotY(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getPivotY();
        } else {
            return v.getPivotY();
        }
    }

    /**
     * Rotation is in degrees around the pivot. For example, 90 turns the view a quarter turn
     * clockwise.
     */
    public static float getRotation(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getRotation();
        } else {
            return v.getRotation();
        }
    }

    public static float getRotationX(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getRotationX();
        } else {
            return v.getRotationX();
        }
    }

    public static float getRotationY(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getRotationY();
        } else {
            return v.getRotationY();
        }
    }

    /**
     * Scale is a factor around the pivot: 1 is normal size and 0.5 is half size.
     */
    public static float getScaleX(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getScaleX();
        } else {
            return v.getScaleX();
        }
    }

    public static float getScaleY(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getScaleY();
        } else {
            return v.getScaleY();
        }
    }

    /**
     * View.getScrollX gives int pixels and is widened here to float, so a scroll of 12 comes back
     * as 12.0f. The getter switches path at HONEYCOMB, while setScrollX switches at
     * ICE_CREAM_SANDWICH.
     */
    public static float getScrollX(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getScrollX();
        } else {
            return v.getScrollX();
        }
    }

    public static float getScrollY(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getScrollY();
        } else {
            return v.getScrollY();
        }
    }

    /**
     * Translation is an offset in pixels added to the layout position, so it moves the view
     * without changing its layout.
     */
    public static float getTranslationX(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getTranslationX();
        } else {
            return v.getTranslationX();
        }
    }

    public static float getTranslationY(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getTranslationY();
        } else {
            return v.getTranslationY();
        }
    }

    /**
     * On the View path, x is the left edge plus translationX. For example, left 100 with
     * translation 20 gives 120.
     */
    public static float getX(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getX();
        } else {
            return v.getX();
        }
    }

    public static float getY(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AnimatorProxy.wrap(v).getY();
        } else {
            return v.getY();
        }
    }

    /**
     * Writes mirror the getters. Below API 11 the value is stored in the proxy, otherwise it is
     * set on the View.
     */
    public static void setAlpha(View v, float a) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setAlpha(a);
        } else {
            v.setAlpha(a);
        }
    }

    public static void setPivotX(View v, float p) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setPivotX(p);
        } else {
            v.setPivotX(p);
        }
    }

    public static void setPivotY(View v, float p) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setPivotY(p);
        } else {
            v.setPivotY(p);
        }
    }

    public static void setRotation(View v, float r) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setRotation(r);
        } else {
            v.setRotation(r);
        }
    }

    public static void setRotationX(View v, float r) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setRotationX(r);
        } else {
            v.setRotationX(r);
        }
    }

    public static void setRotationY(View v, float r) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setRotationY(r);
        } else {
            v.setRotationY(r);
        }
    }

    public static void setScaleX(View v, float s) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setScaleX(s);
        } else {
            v.setScaleX(s);
        }
    }

    public static void setScaleY(View v, float s) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setScaleY(s);
        } else {
            v.setScaleY(s);
        }
    }

    /**
     * Takes an int, unlike the float getter, because View scroll offsets are whole pixels. The
     * proxy is used below API 14 rather than below API 11.
     */
    public static void setScrollX(View v, int s) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AnimatorProxy.wrap(v).setScrollX(s);
        } else {
            v.setScrollX(s);
        }
    }

    public static void setScrollY(View v, int s) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AnimatorProxy.wrap(v).setScrollY(s);
        } else {
            v.setScrollY(s);
        }
    }

    /**
     * A translation set here is reflected at once in getX and getY, since those add translation to
     * the layout position.
     */
    public static void setTranslationX(View v, float t) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setTranslationX(t);
        } else {
            v.setTranslationX(t);
        }
    }

    public static void setTranslationY(View v, float t) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setTranslationY(t);
        } else {
            v.setTranslationY(t);
        }
    }

    /**
     * On the View path, setX stores x minus the left edge as translationX. For example, left 100
     * and setX 150 give a translationX of 50.
     */
    public static void setX(View v, float x) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setX(x);
        } else {
            v.setX(x);
        }
    }

    public static void setY(View v, float y) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AnimatorProxy.wrap(v).setY(y);
        } else {
            v.setY(y);
        }
    }

}
