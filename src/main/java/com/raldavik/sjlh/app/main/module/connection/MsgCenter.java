/*
 * Declares an empty class with no fields or methods.
 */
package com.raldavik.sjlh.app.main.module.connection;

public class MsgCenter {
}
