/*
 * The two outcomes a NetworkCallback annotation's type can select.
 */
package com.raldavik.network.response;

public enum ResponseType {
    SUCCESS, FAILED;
}
