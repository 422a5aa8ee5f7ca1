/*
 * Empty marker annotation with default class retention, so runtime reflection cannot see it.
 */
package com.raldavik.sjlh.app.main.module.glue;

public @interface WebAction {
}
