/*
 * Marker type that the cart adapter maps to a spacer row.
 */
package com.raldavik.cart.bean;

public class CartItemBreak {

}
