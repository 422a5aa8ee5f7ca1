/*
 * Empty marker interface that declares no methods.
 */
package com.raldavik.runtime;

public interface IPreload {
}
