package com.garvotor.sdk.protocols;

/**
 * SDK通讯协议配置
 * 
 *
 */
public class ProtocolConfigs {

    /**
     * 自己的协议版本号，以便应用方能获取SDK的版本号，方便升级。每次修改通讯协议都需要对该值进行修改
     */
    public static final int SELF_PROTOCOL_VERSION = 1;

    /**
     * 登录功能
     */
    public static final int FUNC_CODE_LOGIN = 1;

    /**
     * 支付功能，等同于充值
     */
    public static final int FUNC_CODE_PAY = 2;

    /**
     * 充值：功能码等同于支付功能码
     */
    public static final int FUNC_CODE_PAY_CHONGZHI = FUNC_CODE_PAY;

    /**
     * 网页支付
     */
    public static final int FUNC_CODE_PAY_WEB = 3;

    /**
     * 支付结果查询
     */
    public static final int FUNC_CODE_PAY_ZHIFU = 4;

    /**
     * 更新功能
     */
    public static final int FUNC_CODE_SDK_UPDATE = 5;

    /**
     * 注册
     */
    public static final int FUNC_CODE_REGISTER = 6;

    /**
     * 提交反馈
     */
    public static final int FUNC_CODE_FEEDBACK = 7;

    /**
     * 进入社区中心
     */
    public static final int FUNC_CODE_BBS = 8;

    /**
     * 退出
     */
    public static final int FUNC_CODE_QUIT = 9;

    /**
     * 实名认证注册
     */
    public static final int FUNC_CODE_REAL_NAME_REGISTER = 10;

    /**
     * 防沉迷提示
     */
    public static final int FUNC_CODE_ANTI_ADDICTION_QUERY = 11;

    /**
     * 自检
     */
    public static final int FUNC_CODE_SELF_CHECK = 12;
    
    /**
     * 对外SDK信息查询
     */
    public static final int FUNC_CODE_OUT_SDK_INFO = 13;
    
    /**
     * 账号切换
     */
    public static final int FUNC_CODE_SWITCH_ACCOUNT = 14;
    
    /**
     * 快速游戏
     */
    public static final int FUNC_CODE_QUICK_PLAY = 15;
    
    /**
     * 快速游戏登录
     */
    public static final int FUNC_CODE_QUICK_PLAY_LOGIN = 16;
    
    /**
     * 快速游戏试玩
     */
    public static final int FUNC_CODE_TRY_PLAY = 17;
    
    /**
     * 快速游戏试玩账号注册
     */
    public static final int FUNC_CODE_TRY_ACCOUNT_REGISTER = 18;
    
    /**
     * 短信支付
     */
    public static final int FUNC_CODE_SMS_PAY = 19;

    /**
     * 获取支付结果
     */
    public static final int RESULT_CODE_PAY = 100;

    /**
     * 获取登录授权结果
     */
    public static final int RESULT_CODE_LOGIN = 101;

    /**
     * 获取注册结果
     */
    public static final int RESULT_CODE_REGISTER = 102;

    /**
     * 实名注册结果回调
     */
    public static final int RESULT_CODE_REAL_NAME_REGISTER = 103;

    /**
     * 退出的回调
     */
    public static final int RESULT_CODE_QUIT = 104;
    
    /**
     * 账号切换的回调
     */
    public static final int RESULT_CODE_SWITCH_ACCOUNT = 105;
    
    /**
     * 快速游戏登录完成回调
     */
    public static final int RESULT_CODE_QUICK_PLAY_LOGIN = 106;

    /**
     * 私有的构造函数
     */
    private ProtocolConfigs() {

    }

}
