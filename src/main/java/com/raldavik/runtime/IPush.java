/*
 * Contract for a push module: string and voice bindings per key, account bind/unbind, and a check
 * for already-notified message IDs.
 */
package com.raldavik.runtime;

public interface IPush {
    String PUSH_KEY_LAST_MSG_ID = "pushLastMsgId";
    String PUSH_KEY_PHONE = "pushPhone";
    String PUSH_KEY_CLASSNAME = "pushClassName";

    void bindData(String key, String val);

    String getData(String key);

    Integer getVoice(String key);

    void bindVoice(String key, int voice);

    void bindAccount();

    void unBindAccount();

    boolean isAlreadyNotify(long msgId);
}
