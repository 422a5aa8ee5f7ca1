/*
 * Marker type: a LoginBlock is simply a Runnable under another name.
 */
package com.raldavik.runtime.router;

public interface LoginBlock extends Runnable{}
