package com.raldavik.sjlh.common.model;

import com.raldavik.network.bean.CommonResponse;

/**
 * 签到结果（kamember/api/user/sign.do）：status 为 true 即签到成功，responseCode "100" 为今日首次签到 ·
 */
public class CheckInStatus extends CommonResponse {
}
