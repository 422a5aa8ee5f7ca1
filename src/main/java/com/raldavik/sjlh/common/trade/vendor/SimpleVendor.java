/*
 * Base for vendors that keeps the Context subclasses use for resources and modules.
 */
package com.raldavik.sjlh.common.trade.vendor;

import android.content.Context;

import com.raldavik.sjlh.common.trade.IVendor;

public abstract class SimpleVendor implements IVendor {

	protected Context mContext;
	public SimpleVendor(Context context) {
		this.mContext = context;
	}

}
