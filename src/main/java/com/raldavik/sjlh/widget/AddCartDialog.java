/*
 * Shows a bottom sheet that lists cart items with plus and minus controls and toasts the result of
 * each add-to-cart update. The caller supplies an AddCartDialogInfo before showing and a click
 * listener at any time; setupContentView builds the list adapter from the info and forwards the
 * listener to it. While shown, the dialog watches the action_update_scan_buy_shopping_cart action
 * through SActionManager, and it stops watching on dismiss.
 */
package com.raldavik.sjlh.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.sjlh.common.R;
import com.raldavik.sjlh.common.model.AddCartDialogInfo;
import com.raldavik.sjlh.common.model.ItemInfo;
import com.raldavik.toast.ToastUtils;
import com.raldavik.widget.dialog.BottomDialogWidget;

import java.util.List;

public class AddCartDialog extends BottomDialogWidget implements SActionManager.SActionWatcher {

    private ListView mListView;
    private AddCartListAdapter mListAdapter;
    private AddCartDialogInfo mAddCartInfo;
    private AddCartClickListener mListener;

    public AddCartDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before the dialog builds its content; setupContentView reads it once and,
     * without it, leaves the title, tips and list unset.
     */
    public void setAddCartDialogInfo(AddCartDialogInfo addCartInfo) {
        this.mAddCartInfo = addCartInfo;
    }

    /**
     * Relies on the adapter created in setupContentView, so it is only usable after the dialog has
     * been shown with info set.
     */
    public void updateDialogItemInfo(List<ItemInfo> itemInfoList) {
        mListAdapter.setItemInfoList(itemInfoList);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widget_dialog_add_cart_list;
    }

    @Override
    public void setupContentView(Window window) {
        if (mAddCartInfo == null) {
            return;
        }
        // set title
        setDialogTitle(R.id.dialog_title, mAddCartInfo.getDialogTitle());

        // set tips
        TextView addCartTipsText = (TextView)window.findViewById(R.id.add_cart_tips);
        // Empty or null tips hide the line instead of leaving a blank row.
        if (!TextUtils.isEmpty(mAddCartInfo.getTips())) {
            addCartTipsText.setText(mAddCartInfo.getTips());
        } else {
            addCartTipsText.setVisibility(View.GONE);
        }

        // set close button
        window.findViewById(R.id.dialog_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mListView = (ListView) window.findViewById(R.id.add_cart_item_list);
        mListAdapter = new AddCartListAdapter(getContext(), mAddCartInfo.getItems());
        mListView.setAdapter(mListAdapter);
        if (mListener != null) {
            mListAdapter.setListener(mListener);
        }
        // Paired with the unregister in onDismiss.
        SActionManager.getInstance().registerActionWatch(this, "action_update_scan_buy_shopping_cart");
    }

    /**
     * Works either before or after content setup: the listener is stored for setupContentView and
     * also handed to any adapter that already exists.
     */
    public void setAddCartClickListener(AddCartClickListener addCartListener) {
        if (mListAdapter != null) {
            mListAdapter.setListener(addCartListener);
        }
        this.mListener = addCartListener;
    }

    @Override
    public void onTrigger(String actionName, SActionMessage message) {
        if (TextUtils.equals(actionName, "action_update_scan_buy_shopping_cart") && message != null) {
            // argBool true means success; a failure shows message.msg only when it is non-empty,
            // otherwise nothing is shown.
            if (message.argBool) {
                ToastUtils.show(getContext(), ToastUtils.SUCCESS, "加购成功");
            } else if (!TextUtils.isEmpty(message.msg)) {
                ToastUtils.show(getContext(), ToastUtils.FAIL, message.msg);
            }
        }
    }

    @Override
    protected void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        SActionManager.getInstance().unregisterActionWatch(this);
    }

    /*加购列表条目操作回调*/
    public interface AddCartClickListener {

        /*加购列表添加数量*/
        void onItemAdd(ItemInfo itemInfo);

        /*加购列表修改数量*/
        void onItemUpdate(ItemInfo itemInfo);

        /*加购列表删除数量*/
        void onItemDelete(ItemInfo itemInfo);
    }
}
