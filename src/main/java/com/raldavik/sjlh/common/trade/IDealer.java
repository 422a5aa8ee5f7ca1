/*
 * Extends IVendor with a method to register further IVendor instances.
 */
package com.raldavik.sjlh.common.trade;

public interface IDealer extends IVendor{

    void addVendor(IVendor vendor);
}
