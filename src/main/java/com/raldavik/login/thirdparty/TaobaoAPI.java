/*
 * Declares an empty class with no members or behavior.
 */
package com.raldavik.login.thirdparty;

public class TaobaoAPI {
}
