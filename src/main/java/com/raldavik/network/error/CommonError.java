/*
 * Error response: a CommonResponse whose status is set to false when it is built. It may carry an
 * arbitrary error object, and when that object is an Exception, the exception's message becomes
 * the response message.
 */
package com.raldavik.network.error;

import com.raldavik.network.bean.CommonResponse;

public class CommonError extends CommonResponse {

	public static final int CODE_CONNECTION_ERROR = -100;
	public static final int CODE_JSON_PARSE_ERROR = -101;

	private Object errorWrapper;

	public CommonError() {
		super();
		setStatus(false);
	}

	public CommonError(Object errorWrapper) {
		super();
		setStatus(false);
		this.errorWrapper = errorWrapper;

		// Only Exceptions supply a message. Any other wrapper object, or a null wrapper, leaves
		// the message as the superclass left it.
		if (errorWrapper instanceof Exception) {
			Exception exception = (Exception) errorWrapper;
			setMessage(exception.getMessage());
		}
	}

	public Object getErrorWrapper() {
		return errorWrapper;
	}

	public void setErrorWrapper(Object errorWrapper) {
		this.errorWrapper = errorWrapper;
	}

	@Override
	public String toString() {
		return "[status:" + isStatus() + ", code:" + getResponseCode() + ", message:" + getMessage() + ", error:"
				+ getErrorWrapper() + "]";
	}
}
