package com.fennolor.sdk.http;

/**
 * sdk 返回的所有type类型值
 *
 */
public enum ZLSDKStatusCode {

    /*
     * sdk初始化返回值
     */
    //初始化成功
    INIT_SUCCESS(0),
    //初始化参数错误
    INIT_PARAMETER_ERROR(1),
    //初始化无网络
    INIT_NO_NETWORK(2),
    //获取渠道签名错误
    INIT_GET_SIG_ERROR(3),
    //获取第三方平台错误
    INIT_GET_THIRD_PLATFORM_ERROR(4),
    //初始化中
    INIT_INITING(5),
    //未初始化
    INIT_UNINIT(6),
    //未授予权限
    INIT_PERMISSION_ERROR(7),
    /*
     * 用户进行的使用用户回调
     */
    //sdk厂商自用，用户同意
    SDK_SELF_USE_DIALOG_CONFIRM(0),
    //sdk厂商自用，用户取消
    SDK_SELF_USE_DIALOG_CANCEL(1),
    //sdk厂商自用
    SDK_SELF_USE(0),
    /*
     * 支付检测订单
     */
    //正常订单
    PAY_CHECK_ORDER(0),
    //充值完成返回用户账户有未补偿成功的订单，系统，由于系统接口返回数据错误导致支付失败的订单
    PAY_SYSTEM_COMPENSATION_ORDER(1),
    //充值完成返回用户账户有未补偿成功的订单，sdk。调支付回调支付成功,没有消耗的订单
    PAY_LOCAL_COMPENSATION_ORDER(2),
    /*
     * 账号登录返回
     */
    //登录成功
    LOGIN_SUCCESS(0),
    //登录失败
    LOGIN_FAIL(1),
    //绑定已有账号成功
    BIND_SUCCESS(2),
    //绑定已有账号失败
    BIND_FAIL(3),
    //切换账号成功
    SWITHCH_SUCCESS(4),
    //切换账号失败
    SWITHCH_FAIL(5),
    //登出
    LOGOUT_SUCCESS(6),
    //登出失败
    LOGOUT_FAIL(7),

    /*
     * 充值返回状态
     */
    //支付成功
    PAY_SUCCESS(0),
    //支付消单成功
    PAY_CONSUME_SUCCESS(1),
    //支付取消
    PAY_CANCEL(2),
    //支付失败
    PAY_FAIL(3),
    //支付消单失败
    PAY_CONSUME_FAIL(4),
    //支付已拥有,谷歌商品重复购买提示商家需要消单的提示,请通过PAY_ERROR_CODE_TAG字段获取到PayErrorCodeEnum的枚举值
    PAY_OWN_PURCHASE(23),
    // 账号注销 关闭游戏
    ACCOUNT_WRITE_OFF(24),

    /*
     * 账号注册返回
     */
    REGISTER_SUCCESS(2+9),

    // 刷新账号信息
    REFRESH_ACCOUNTINFO(13),

    //执行游客绑定成功
    GUEST_BIND_ACCOUNT(14),

    /**************************异常返回状态******************************/
    /*
     * 游戏调用Sdk时,参数等异常
     */
    PARAM_ERROR (9 - 10),
    /*
     * 游戏调用Sdk时,网络连接异常
     */
    HTTP_ERROR (8 - 10),
    /*
     * 游戏调用Sdk时,手机网络不可用，不联网
     */
    NETWORK_UNUSE (7 - 10),
    /*
     * 游戏给sdk的商品参数异常
     */
    PRODUCTINFO_ERROR (6 - 10),
    /*
     * 游戏给sdk的userId参数为空
     */
    USER_ID (5 - 10),
    /*
     * 游戏调用Sdk充值时,sdk得到的状态和充值前比较,状态没有改变. result_fail
     */
    PAYRESULT_FAIL (4 - 10),
    /*
     * 游戏收到USER_CANCEL，说明是用户自己点击取消按钮进行的操作
     */
    USER_CANCEL (3 - 10),
    /*
     * 数据解析错误
     */
    JSON_ERROR (2 - 10),
    /*
     * 转码错误
     */
    ENCODE_ERROR (1 - 10),
    /*
     * sdk生成订单出错
     */
    SDK_CREATEORDER_ERROR(0 - 10),

    //当前没有登录
    NOT_LOGIN_ERROR(-11),
    //没有第三方sdk实例,不可使用现金
    CASH_ERROR(-12),
    //登录用户取消（本地回调）
    LOGIN_CANCEL(-13),
    //关闭绑定界面（本地回调）
    CLOSE_BIND_PAGE(2004),

    /*
     * Context为空
     */
    CONTEXT_ERROR ( -11 - 89),
    /*
     * sdk请求连接超时,请重试
     */
    CONNECT_ERROR ( -9999),
    /*
     * SERVER_CALLBACK_ERROR
     */
    SERVER_CALLBACK_ERROR( -10000),
    /*
     * HTTP DNS ERROR
     */
    HTTP_DNS_ERROR ( -10001),
    /*
     * INIT PARAMS ERROR
     */
    INIT_PARAMS_ERROR ( -10002),
    /*
     * CHANGE DEVICEID NOTICE
     */
    CHANGE_DEVICEID_NOTICE ( -10003),

    /*
     * HTTP连接成功
     */
    CONNECT_SUCCESS ( 10000),

    /*
     * HTTP连接状态
     */
    HTTP_CONNECT_STATE ( 20000),

    /*
     * 显示Usercentrics第一层弹窗
     */
    SHOW_USERCENTRICS_FIRST_LAYER ( 30000),
    /**
     * Several codes are written as arithmetic. REGISTER_SUCCESS is 11, PARAM_ERROR through
     * SDK_CREATEORDER_ERROR run from -1 down to -10, and CONTEXT_ERROR is -100.
     */
    ;

    private final int code;

    ZLSDKStatusCode(int code) {
        this.code = code;
    }

    /**
     * Codes repeat across groups, e.g. INIT_SUCCESS, LOGIN_SUCCESS, PAY_SUCCESS and
     * PAY_CHECK_ORDER are all 0. A bare number therefore identifies a status only together with
     * its context, so compare enum constants where possible.
     */
    public int getCode() {
        return this.code;
    }
}
