package com.raldavik.login.thirdparty;

/**
 * Maps the three third-party login kinds WEIXIN, WEIBO and TAOBAO to integer codes 1, 2 and 3,
 * read through getValue.
 */
public enum LoginType {
    WEIXIN(1),WEIBO(2),TAOBAO(3);
    private int value;

    private LoginType(int value){
        setValue(value);
    }

    public int getValue(){
        return value;
    }
    public void setValue(int value){
        this.value = value;
    }
}
