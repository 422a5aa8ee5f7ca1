/*
 * Two calls an animated view implements: one plays its show animation and one plays its hide
 * animation.
 */
package com.raldavik.sjlh.app.main.view;

/**
 * An animation that UserScrollView shows or hides as the finger moves and lifts.
 */
public interface CustomViewAction {

    void showAnim();

    void hideAnim();
}
