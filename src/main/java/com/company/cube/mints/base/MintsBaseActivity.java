package com.company.cube.mints.base;

/**
 * Base activity of the app's screens: the Cube SDK one (in.srain.cube), under the name the code imports.
 */
public abstract class MintsBaseActivity extends in.srain.cube.mints.base.MintsBaseActivity {
}
