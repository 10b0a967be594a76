package com.garvotor.sdk.protocols;

/**
 * 协议中使用到的键值对保存类
 * 
 *
 */
public class ProtocolKeys {

    /**
     * 登录成功后的授权码
     */
    public static final String ACCESS_TOKEN = "access_token";

    /**
     * 金额。支付使用，Sample: 0.1
     */
    public static final String AMOUNT = "amount";

    /**
     * 渠道。Sample:self
     */
    public static final String APP_CHANNEL = "app_channel";

    /**
     * 扩展字段1，Sample: JEFJWFEF
     */
    public static final String APP_EXT_1 = "app_ext_1";

    /**
     * 扩展字段2，Sample: JEFJWFEFGEFE
     */
    public static final String APP_EXT_2 = "app_ext_2";

    /**
     * 终端唯一标识符，Sample: CCCSS22ASDFADA
     */
    public static final String APP_IMEI = "app_imei";

    /**
     * 应用申请的appkey
     */
    public static final String APP_KEY = "app_key";

    /**
     * 应用名称，Sample: 应用名称
     */
    public static final String APP_NAME = "app_name";

    /**
     * 应用订单号，Sample: 123456
     */
    public static final String APP_ORDER_ID = "app_order_id";

    /**
     * 应用对应的用户id。如果服务器端需要中转，可直接是qihooPayInfo中的ID
     */
    public static final String APP_USER_ID = "app_user_id";

    /**
     * 应用给出的用户名（若用户登录存在则回传，该参数仅用于显示）
     */
    public static final String APP_USER_NAME = "app_user_name";

    /**
     * 应用版本号，Sample: 1.0.0
     */
    public static final String APP_VERSION = "app_version";

    /**
     * 银行代码，Sample: CMB
     */
    public static final String BANK_CODE = "bank_code";

    /**
     * 应用侧的回调地址，SDK将结果无跳转地通知到该地址
     */
    public static final String CALLBACK_ID = "callback_id";

    /**
     * client_id，在下载SDK时传进来的，如果不使用，可在中转时使用
     */
    @Deprecated
    public static final String CLIENT_ID = "client_id";

    /**
     * 功能码，具体含义请参考ProtocolConfigs
     */
    public static final String FUNCTION_CODE = "function_code";

    /**
     * 该SDK的版本号，请参考SdkConfigs中的SDK_VERSION
     */
    public static final String INSDK_VERSION = "insdk_version";

    /**
     * 管理平台登录界面背景是否透明,false : 非透明白色, true : 透明,默认false。
     */
    public static final String IS_LOGIN_BG_TRANSPARENT = "login_bg_transparent";

    /**
     * 360管理平台界面是否是横屏,false : 竖屏, true : 横屏,默认false。
     */
    public static final String IS_SCREEN_ORIENTATION_LANDSCAPE = "screen_orientation";

    /**
     * 登录名，Sample: 登录名之类的
     */
    public static final String LOGIN_NAME = "login_name";

    /**
     * 登录密码，Sample: 登录密码之类的
     */
    public static final String LOGIN_PWD = "login_pwd";

    /**
     * 是否使用登录成功回调，如果值为1，则使用回调，其他无此字段为非回调
     */
    public static final String LOGIN_RESULT_BACK = "login_result_back";

    /**
     * 登录类型，0为默认，1为自动登录，2个性登录
     */
    public static final String LOGIN_TYPE = "login_type";

    /**
     * SDK将把订单结果无跳转通知到这个地址
     */
    public static final String NOTIFY_URI = "notify_uri";

    /**
     * 支付类型，直接调用对应的定义值
     */
    public static final String PAY_TYPE = "pay_type_definition";

    /**
     * 原样返回应用方上送的参数。Sample: JEFJWEFJKAEFJ
     */
    public static final String PRIVATE_KEY = "private_key";

    /**
     * 产品编号，Sample: 123456
     */
    public static final String PRODUCT_ID = "product_id";

    /**
     * 产品的名称，Sample: 游戏币
     */
    public static final String PRODUCT_NAME = "product_name";

    /**
     * 自己的协议版本号，以便应用方能获取SDK的版本号，方便升级。每次修改通讯协议都需要对该值进行修改
     */
    public static final String PROTOCOL_VERSION = "protocol_version";

    /**
     * 360账号ID，登录成功后增加qihoo_user_id返回唯一身份识别
     */
    public static final String QIHOO_USER_ID = "qihoo_user_id";

    /**
     * 充值时的汇率，用于快速支付充值时按比例兑换。Sample: 10。以为这10元充10个游戏币，那么10即为汇率
     */
    public static final String RATE = "rate";

    /**
     * 请求到的服务器网址，如果有该字段传来，则使用该地址来请求服务端
     */
    public static final String REQUEST_URL = "request_url";

    /**
     * 如果游戏需要中转服务器，服务器获取access_token之后是选择传回code还是直接传回用户信息。
     * 
     * 为code时，传code，不传用户信息
     * 
     * 为userinfo时，传用户信息
     * 
     * 值：code（默认） | userinfo
     */
    public static final String RESPONSE_TYPE = "response_type";

    /**
     * 应用侧的返回地址(网游：进入游戏房间的地址，单机：进入游戏地址),SDK通过有跳转的方式返回给该地址。
     */
    public static final String RETURN_URI = "return_uri";

    /**
     * 应用侧的状态值(游戏服务器地址)
     */
    public static final String STATE = "state";

    /**
     * 接入方的试玩账号
     */
    public static final String TRY_ACCOUNT_NAME = "try_account_name";
    
    /**
     * 接入方的试玩账号对应的360qid
     */
    public static final String TRY_ACCOUNT_QID = "try_account_qid";
    
    /**
     * 短信支付码 运营商通道
     */
    public static final String SMS_PAY_CONSUMER_CODE = "consumer_code";
    
    /**
     * 短信支付 运营商通道的充值点ID
     */
    public static final String SMS_PAY_CP_SERVICE_ID = "cp_serviceid";
    
    /**
     * 短信支付 运营商通道的合作ID
     */
    public static final String SMS_PAY_CP_ID = "cp_id";
    
    /**
     * 短信支付 运营商通道的三方服务器接口,用于展示信息
     */
    public static final String SMS_PAY_CP_PARAM = "cp_param";

    /**
     * 请在ProtocolKeys.PAY_TYPE 中填写该支付类型的值，与“支付类型定义”的单个项目的值一致
     */
    public static class PayType {
        
        // 普通充值 类型定义
        
        /**
         * 使用360卡充值 字段名
         */
        public static final String QIHOO_CARD = "qihucard";
        
        /**
         * 使用手机卡充值 字段名
         */
        public static final String MOBILE_CARD = "mobile_card";
        
        /**
         * 使用极打游戏币充值（支付宝） 字段名
         */
        public static final String JCARD = "jcard";
        
        // 快速游戏 类型定义
        
        /**
         * 使用支付宝快速支付 字段名
         */
        public static final String ALIPAY = "zfb";
        
        /**
         * 使用手机卡快速支付 字段名
         */
        public static final String QUICKLY_PAY = "mobile_paypalm";
    }

}
