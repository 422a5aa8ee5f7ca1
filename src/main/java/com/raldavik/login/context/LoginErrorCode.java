/*
 * Maps numeric result codes to user-facing messages: server codes from 10101 to 10248, plus the
 * local codes SUCCESS (0), FAILURE (-1) and NETWORK_EXCEPTION (99999). getMsgByCode scans values()
 * in order and returns the matching description, or null when none matches. toString formats an
 * entry as "[value]desc", so SUCCESS prints as "[0]成功". value and desc have public setters, so a
 * change made through them alters the shared constant for every later caller, including
 * getMsgByCode.
 */
package com.raldavik.login.context;

/**
 * 错误码以及消息描述
 */

public enum LoginErrorCode {
    // 接口调用相关的错误码
    SEND_TOO_FAST(10101, "您手太快咯，请慢点~"),
    SEND_SMS_UPPER_LIMIT(10102, "您今天的发送量已达上限，请明后天再来"),
    MOBILE_ERROR(10103, "手机号码有误"),
    USER_BLACKLIST(10104, "您的账号存在异常，如有异议，请联系示例商城客服咨询，4000000000"),
    CODE_ERROR(10105, "验证码错误"),
    SEND_SMS_FAIL_RETRY(10106, "短信发送失败，请重试"),
    SEND_VOICE_FAIL_RETRY(10107, "语音发送失败，请重试"),
    SEND_VOICE_UPPER_LIMIT(10108, "您今天的语音验证码发送量已达上限，请明后天再来"),
    CODE_ERROR_2(10204, "验证码有误，请重新输入"),
    MOBILE_CODE_ERROR(10205, "手机号码或验证码有误"),
    PASSWORD_ERROR(10206, "密码错误，请重新输入"),
    MOBILE_ERROR_2(10207, "手机号码错误，请重新输入"),
    MOBILE_PASSWORD_ERROR(10208, "手机或密码错误"),
    CODE_PASSWORD_ERROR(10209, "请输入密码或验证码"),
    USER_IN_BLACKLIST_ERROR(10210, "您的账号存在异常下单，已被限制登录"),
    USER_NO_PASSWORD_ERROR(10211, "您的账号未设置密码，请用验证码登陆并设置密码"),
    USER_NOT_LOGIN_ERROR(10212, "您还没有登陆"),
    USER_OR_PASSWORD_ERROR(10213, "用户名或密码错误，请重新输入"),
    PASSWORD_NOT_SAME_ERROR(10214, "两次输入密码不一致"),
    USER_ALREADY_EXIST_ERROR(10215, "用户已注册，请登陆"),
    USER_NOT_EXIST_ERROR(10217, "该用户没有注册过，请先去注册"),
    PASSWORD_LENGTH_ERROR(10247, "密码必须大于6位，小于16位"),
    PASSWORD_FORMAT_ERROR(10248, "密码由数字和字母组成"),
    SYSTEM_EXCEPTION(10216, "系统异常，请稍后重试"),
    NEED_BINDING_MOBILE(10223, "未绑定手机号"),
    ALREADY_BINDING_MOBILE_ERROR(10224, "该微信已经绑定手机号"),
    ALREADY_BINDING_WX_ERROR(10225, "该手机号已经绑定微信"),

    // 本地设置的错误码
    SUCCESS(0, "成功"),
    FAILURE(-1, "未知异常"),
    NETWORK_EXCEPTION(99999, "网络异常");

    /**
     * @param code 错误编码
     * @return 根据编码取对应的描述，找不到时返回null
     */
    public static String getMsgByCode(int code) {
        // No two constants share a value, so the first match is the only match.
        for (LoginErrorCode item : LoginErrorCode.values()) {
            if (code == item.getValue()) {
                return item.getDesc();
            }
        }
        return null;
    }

    /**
     * 错误编码
     */
    private int value;

    /**
     * 错误消息描述
     */
    private String desc;

    LoginErrorCode(int value, String desc) {
        // The constructor sets both fields through the setters once for each constant.
        setValue(value);
        setDesc(desc);
    }

    /**
     * @return 返回整型数值
     */
    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * @return 返回描述
     */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    @Override
    public String toString() {
        return "[" + value + "]" + desc;
    }
}
