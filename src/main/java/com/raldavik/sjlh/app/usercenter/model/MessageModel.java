/*
 * Declares MessageModel, a class with no fields or methods.
 */
package com.raldavik.sjlh.app.usercenter.model;

public class MessageModel {

}
