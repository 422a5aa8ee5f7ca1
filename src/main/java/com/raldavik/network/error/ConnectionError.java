/*
 * CommonError subtype for connection failures; either constructor leaves status false.
 */
package com.raldavik.network.error;

public class ConnectionError extends CommonError {

	public ConnectionError() {

	}

	public ConnectionError(Object errorWrapper) {
		super(errorWrapper);
	}

}
