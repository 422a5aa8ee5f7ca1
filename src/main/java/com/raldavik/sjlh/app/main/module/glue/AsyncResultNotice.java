/*
 * Callback for asynchronous work; processFinish receives an untyped result.
 */
package com.raldavik.sjlh.app.main.module.glue;

public interface AsyncResultNotice {
	public void processFinish(Object result);
}
