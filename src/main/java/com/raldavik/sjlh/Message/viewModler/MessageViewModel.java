/*
 * Fetches order-status messages over HTTP and publishes them as one MsgRow through LiveData.
 * pullOrderMsg sends a GET tagged "pullOrderMsg", and the response reaches the success or failure
 * method annotated with that same name. The success path turns the message list into a row, and
 * observers of getOrderMsgLivedata receive that row.
 */
package com.raldavik.sjlh.Message.viewModler;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.main.model.MsgAisle;
import com.raldavik.sjlh.app.main.model.MsgBean;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;

public class MessageViewModel extends GeneralViewModel {

    private GeneralLiveData<MsgAisle.MsgRow> mOrderMsgLiveData = new GeneralLiveData<>();
    /**
     * Field initializers run after the super constructor, so getApplication() already returns the
     * application passed in.
     */
    private Context mContext = getApplication();

    public MessageViewModel(@NonNull Application application) {
        super(application);

    }

    public GeneralLiveData<MsgAisle.MsgRow> getOrderMsgLivedata() {
        return mOrderMsgLiveData;
    }

    public void pullOrderMsg() {
        RequestBuilder.obtain().get()
                .setUrl(UrlProvider.getOrderStatusMsgUrl())
                .into(MessageViewModel.this,
                        "pullOrderMsg")
                .buildJsonRequest(MsgBean.class)
                .send();
    }

    @NetworkCallback(name = "pullOrderMsg", type = ResponseType.SUCCESS)
    public void pullOrderMsgSuccess(MsgBean msgResult) {

        // A missing result or entry list returns without calling setValue, so observers keep
        // whatever row they had.
        if (null == msgResult || null == msgResult.getEntry()) {
            return;
        }
        MsgAisle.MsgRow newMsg = new MsgAisle.MsgRow();
        // The row is shown only when the user is logged in and the list is non-empty. Each MsgItem
        // is copied, in order, into a MsgRowItem with its flag, title and url.
        if (BridgeProvider.instance(mContext).isLogin() && !msgResult.getEntry().isEmpty()) {
            newMsg.setShow(true);
            // Clears whatever cells the new row starts with, so it holds only the copied items.
            newMsg.getMartShowCells().clear();
            for (MsgBean.MsgItem item : msgResult.getEntry()) {
                MsgAisle.MsgRowItem msgRowItem = new MsgAisle.MsgRowItem();
                msgRowItem.setMsgFlag(item.getMsgFlag());
                msgRowItem.setTitle(item.getTitle());
                msgRowItem.setUrl(item.getUrl());
                newMsg.addMartShowCell(msgRowItem);
            }

        } else {
            // A hidden row still carries one blank cell; for example, a logged-out user with three
            // messages gets show=false and a single empty cell.
            newMsg.setShow(false);
            newMsg.addMartShowCell(new MsgAisle.MsgRowItem());
        }
        mOrderMsgLiveData.setValue(newMsg);
    }

    @NetworkCallback(name = "pullOrderMsg", type = ResponseType.FAILED)
    public void pullOrderMsgpFailed(CommonError error) {
    }
}
