/*
 * Unchecked exception type with no fields or constructors of its own.
 */
package com.raldavik.network.exception;

public class UnsupportedMethodException extends RuntimeException {

}
