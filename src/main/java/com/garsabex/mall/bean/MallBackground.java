/*
 * Empty bean class in the mall bean package, with no fields or methods.
 */
package com.garsabex.mall.bean;

public class MallBackground {
}
