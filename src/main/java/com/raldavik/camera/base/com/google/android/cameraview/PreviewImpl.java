/*
 * Supplies the view a camera backend draws its preview into.
 */
package com.raldavik.camera.base.com.google.android.cameraview;

import android.view.View;

/**
 * The view a camera shows its preview in.
 */
public abstract class PreviewImpl {

    public abstract View getView();
}
