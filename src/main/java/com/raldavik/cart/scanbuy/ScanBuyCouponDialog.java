/*
 * Bottom dialog where the user adds coupon codes for a scan-and-buy settlement, either by typing a
 * code and pressing OK or by opening a scan page whose result comes back through onTrigger. Each
 * submitted code joins a deduplicated list, and the whole list is handed to the settlement through
 * setScanBuyCoupon. When setCoupons later receives the coupon list, it merges those codes into the
 * same list. If a code is pending, it also shows a toast saying whether that code is among the
 * returned coupons. The constructor registers the dialog as an action watcher and dismiss
 * unregisters it.
 */
package com.raldavik.cart.scanbuy;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.raldavik.cart.R;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.toast.ToastUtils;
import com.raldavik.widget.dialog.BottomDialogWidget;

import java.util.ArrayList;
import java.util.List;

public class ScanBuyCouponDialog extends BottomDialogWidget implements SActionManager.SActionWatcher {
    private ScanBuySettlement mBuySettlement;

    private ListView mCouponList;

    private View mScanCoupon;

    private EditText mETInputCoupon;

    private View mOK;

    private String mActionName;

    private ScanBuyCouponAdapter mScanBuyCouponAdapter;

    private List<ScanBuyCoupon> mCoupons;

    /**
     * Codes sent to the settlement. The list grows through the OK button, scan results and
     * setCoupons, and it never holds duplicates or null.
     */
    private List<String> mScanCouponList;

    /**
     * Code submitted last that is still waiting for the outcome reported by setCoupons; null when
     * nothing is pending.
     */
    private String mAddingCode;

    public ScanBuyCouponDialog(Context context, ScanBuySettlement buySettlement) {
        super(context);
        mBuySettlement = buySettlement;
        // Adding the hash code gives each dialog instance its own action name, so onTrigger can
        // ignore actions meant for other instances.
        mActionName = "ScanBuyCouponDialog" + hashCode();
        SActionManager.getInstance().registerActionWatch(this, mActionName);
        mScanCouponList =  new ArrayList<>();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widget_dialog_scanbuy_coupon;
    }


    @Override
    public void setupContentView(Window window) {
        setDialogTitle(R.id.dialog_title, "优惠券");
        mCouponList = window.findViewById(R.id.scan_buy_coupon_list);
        mScanCoupon = window.findViewById(R.id.scan_buy_scan_coupon);
        mETInputCoupon = window.findViewById(R.id.scan_buy_input_coupon_code);
        mETInputCoupon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The OK view's selected state doubles as its enabled flag: it is selected only
                // while the field holds at least one character, and the click handler checks it.
                if (charSequence != null && charSequence.length() > 0) {
                    mOK.setSelected(true);
                } else {
                    mOK.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mScanCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewPageGenerator.startStandardScan(ScanBuyCouponDialog.this.getContext(), mActionName);
            }
        });
        // mCoupons may still be null here. A setCoupons call made before this point only stores
        // the list, and the list reaches the adapter through this constructor.
        mScanBuyCouponAdapter = new ScanBuyCouponAdapter(getContext(), mCoupons, mBuySettlement);
        mCouponList.setAdapter(mScanBuyCouponAdapter);

        mOK = window.findViewById(R.id.scan_buy_add_coupon_ok);
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore taps while the input is empty.
                if (!mOK.isSelected()) {
                    return;
                }
                Editable editable = mETInputCoupon.getText();
                String code;
                if (editable != null) {
                     code = editable.toString();
                } else {
                    code = "";
                }
                // Mark the typed code as pending so the next non-empty setCoupons call reports
                // success or failure for it.
                mAddingCode = code;
                addScanCouponList(code);
                // The full accumulated list is sent each time, not only the new code.
                mBuySettlement.setScanBuyCoupon(mScanCouponList);
            }
        });
        window.findViewById(com.raldavik.sjlh.common.R.id.dialog_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void addScanCouponList(String code) {
        if (code == null) {
            return;
        }
        // Skip codes already present; for example, entering the same code twice leaves one entry.
        if (!mScanCouponList.contains(code)) {
            mScanCouponList.add(code);
        }
    }

    public void setCoupons(List<ScanBuyCoupon> coupons) {
        mCoupons = coupons;
        if (mScanBuyCouponAdapter != null) {
            mScanBuyCouponAdapter.setCoupons(coupons);
        }
        // With a null or empty list, no toast is shown and any pending code stays pending for the
        // next call.
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        boolean isValid = false;
        for (ScanBuyCoupon coupon : coupons) {
           addScanCouponList(coupon.code);
           // A pending code counts as valid when any returned coupon has the same code.
           if (mAddingCode != null && TextUtils.equals(coupon.code,
                   mAddingCode)) {
               isValid = true;
            }
        }
        if (mAddingCode != null) {
            if (isValid) {
                ToastUtils.show(getContext(), ToastUtils.SUCCESS, "添加成功");
            } else {
                ToastUtils.show(getContext(), ToastUtils.ERROR, "添加失败");
            }
        }
        // Clear the pending code so its outcome is reported only once.
        mAddingCode = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Balances the registration made in the constructor.
        SActionManager.getInstance().unregisterActionWatch(this);
    }

    @Override
    public void onTrigger(String actionName, SActionMessage actionMessage) {
        // Accept only this instance's action name with a non-null message, then handle the message
        // as a code exactly like the OK button path does.
        if (TextUtils.equals(actionName, mActionName) && actionMessage != null
                && actionMessage.msg != null) {
            mAddingCode = actionMessage.msg;
            addScanCouponList(actionMessage.msg);
            mBuySettlement.setScanBuyCoupon(mScanCouponList);
        }
    }
}
