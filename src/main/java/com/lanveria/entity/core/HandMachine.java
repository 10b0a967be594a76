/*
 * A single shared dispatcher turns numeric or named messages into native actions or listener calls
 * and writes call results back for Lua. handle(int) acts directly on key, image, version and
 * volume codes. A HANDMACHINE_STRING message carrying a Bundle is re-sent, by the Bundle's event
 * string, to the named listeners; every other code goes to the listeners registered for that
 * number. The luaCallEvent methods fill AppActivity's shared dictionary before calling into Lua,
 * so the script reads a complete result when it runs.
 */
package com.lanveria.entity.core;

import android.os.Bundle;

import com.lanveria.entity.GetContentFromGZ;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.DownLoadImage2;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.made.AppActivity;
import com.lanveria.made.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class HandMachine {
	// 调用底层handMachine的id
    public final static int HANDMACHINE = 100;
    //数据为String
    public final static int HANDMACHINE_STRING = 101;
	
    //home键
    public final static int HOME_KEY = 411;
    //退出
    public final static int HANDLER_EXIT = 412;
    
    //back键
    public final static int BACK_KEY = 4;
    
    //获取版本信息
    public final static int VERSION = 510;
    /**
     * For this code, handle reads the download address from the updateUrl entry of the
     * kupdateVersion table.
     */
    public final static int UPDATEVERSION = 511;
    
    //音乐
    public final static int SETMUSIC = 610;
    public final static int SETSOUND = 611;
  
    //分享的图片下载
    public final static int HANDLER_DOWNLOAD_IMAGE  = 811;
    
    //保存图片
    public final static int HANDLER_SAVE_IMAGE 		= 810;
    
    //上传图片
    public final static int HANDLER_UPLOAD_IMAGE 	= 812;
    
    //获取GZ内容
    public final static int HANDLER_GETGZ  			= 813;
    /**
     * This class never reads these two strings; for HANDLER_GETGZ, handle expects its data to be
     * the URL string.
     */
    public static final String GETGZ = "GetContentFromGZURL";
    public static final String GETGZ_RESPONSE = "GetContentFromGZURLResponse";
    
    //分享的图片下载
    public final static int HANDLER_DOWNLOAD_IMAGE2  = 814;
  
        
	//sina登录
    public final static int HANDLER_SINA_LOGIN = 120;
    public final static int HANDLER_SINA_LOGOUT = 121;
    public final static int HANDLER_SINA_RELOGIN = 122;
    public final static int HANDLER_SINA_LOGINWEB = 123;

    //sina分享
    public final static int HANDLER_SINA_LOGIN_SHARE = 299;
		
	//qq登录成功
    public final static int HANDLER_QQ_LOGIN  = 150;
    //qq退出
    public final static int HANDLER_QQ_LOGOUT = 151;	
    // 人人登录
    public final static int HANDLER_RENRNE_LOGIN = 131;
    // 人人登出
    public final static int HANDLER_RENRNE_LOGOUT = 132;	
    //360登陆
    public final static int HANDLER_QIHOO360_LOGIN = 208;
    //360登出
    public final static int HANDLER_QIHOO360_LOGOUT = 209;
    //手机登陆
    public final static int HANDLER_PHONENUM_LOGIN = 206;
    //手机注销
    public final static int HANDLER_PHONENUM_LOGOUT = 207;
    
    //生成游戏信息时所需要的标记
    public final static String KBackKey 			= "BackKey";
    /**
     * Table and class names passed to KeyDispose and the Lua dictionary helpers; back and home
     * key-downs are reported under KBackKey or KHomeKey.
     */
    public final static String KHomeKey 			= "HomeKey";
    public final static String KExit 				= "Exit";
	public static final String kDownLoadImage     	= "DownloadImage";
	public static final String kDownLoadImage2     	= "DownloadImage2";
	public static final String kUploadImage        	= "UploadImage";
	public static final String kImageUrl          	= "ImageUrl";
	public static final String kImageName         	= "ImageName";
	public static final String kSaveImageName      	= "SaveImageName";
	public static final String kQQConnectShare		= "QQConnectShare";	
	public static final String kQQConnectLogin		= "QQConnectLogin";
	public static final String kQQConnectLogout		= "QQConnectLogout";
	public static final String kSinaShare			= "SinaShare";
	public static final String kSinaLogin			= "SinaLogin";
	public static final String kSinaLogout			= "SinaLogout";	
	public static final String kRenRenShare			= "RenRenShare";
	public static final String kRenRenLogin			= "RenRenLogin";
	public static final String kRenRenLogout		= "RenRenLogout";	
	public static final String kFBShare				= "FBShare";
	public static final String kFBLogin				= "FBLogin";
	public static final String kFBLogout			= "FBLogout";	
	public static final String kQiHoo360Login		= "QiHoo360Login";
	public static final String kQiHoo360Logout		= "QiHoo360Ligout";	
	public static final String kPhoneNumLogin		= "PhoneNumLogin";
	public static final String kPhoneNumLogout		= "PhoneNumLogout";	
	public static final String kGuestZhLogin		= "GuestZhLogin";
	public static final String kGuestZwLogin		= "GuestZwLogin";
	
	
	public static final String kOpenZxingView		= "kOpenZxingView";	
	public static final String kCloseZxingView		= "kCloseZxingView";	
	
	//微信
	public static final int	HANDLER_WX_SHARE				=	142;		//微信分享
	public static final String WXFEED					=	"SendFeedWx";
	public static final int HANDLER_WX_AVAILABLE 		= 143;		//检查微信客户端是否能正常安装和工作
	public static final String WXAVAILABLE 				= "isWxAvailable";
	
	/**
	 * The payment codes below have no case in handle, so they act only through listeners added
	 * with addEventListener(Integer).
	 */
	public static final int HANDLER_WO_PAY = 144;
	public static final int HANDLER_WX_PAY = 145;

	public static final int HANDLER_UNICOMLUOMA_PAY = 146;


 
	public static final String kIapPayInfo    		= "IAPPayInfo";
	public static final String kVersion_sync	        = "Version_sync";
	/**
	 * Result slot written by the luaCallEvent methods: 0 for success, 1 for failure, -1 for
	 * cancel.
	 */
	public static final String kCallResult          = "CallResult";
	/**
	 * A success message is stored under the class name plus this postfix; e.g. SinaLogin gives
	 * SinaLogin_result.
	 */
	public static final String kResultPostfix       = "_result";
	public static final String kparmPostfix         = "_parm";
	/**
	 * kcallEvent is both the table and the key under which the pending class name is stored;
	 * kLuacallEvent names the Lua function called afterwards.
	 */
	public static final String kcallEvent           = "LuaEventCall";
	public static final String kLuacallEvent        = "event_call";
	/**
	 * handle reads the music and sound volumes from these keys inside the setBgMusic and
	 * setBgSound tables.
	 */
	public static final String kbgSound__sync        = "bgSound__sync";
	public static final String kbgMusic__sync        = "bgMusic__sync";
	public static final String ksetBgSound          = "setBgSound";
	public static final String ksetBgMusic          = "setBgMusic";
	public static final String kupdateVersion       = "updateVersion";
	public static final String kversionName         = "versionName";
	public static final String kversionCode         = "versionCode";
	
	public static final String ksaveCheckOut          = "MarketDBManage.saveCheckOutOrder";
	public static final String kcheckout          = "checkoutInfo";
	public static final String kIsSinaShare       = "IsSinaShare";
	
	public static final int HANDLER_TEN_PAY       = 187;
    public static final int HANDLER_MO9_PAY       = 188; //摩9
    public static final int HANDLER_HUAFUBAO_PAY  = 189; //华夫宝
    public static final int HANDLER_HUAJIAN_PAY   = 191; //华剑
    public static final int HANDLER_MOBILE_PAY    = 190; //商汇通
    public static final int HANDLER_UNION_PAY     = 185; //银联刷卡
    public static final int HANDLER_FMM_PAY       = 195; //飞么么
    public static final int HANDLER_LUOMA_PAY     = 196; //罗马
    public static final int HANDLER_TELECOM_PAY   = 193; //电信通用
    public static final int HANDLER_MM_PAY        = 194; //移动MM 
    public static final int HANDLER_TELELUOMA_PAY = 215; //电信罗马  
    public static final int HANDLER_CMCC_PAY      = 31; //cmcc
    public static final int HANDLER_ONLOGINSUCCESS = 1007;
    public static final int HANDLER_MMSMS_PAY      = 213;
	
    public static final int HANDLER_START_NOTIFICATION = 200;
    public static final int HANDLER_CANCEL_NOTIFICATION = 201;
    public static final int HANDLER_START_NOTIFICATION_EXITAPP = 202;
    public static final int HANDLER_CANCEL_NOTIFICATION_EXITAPP = 203;
    public static final int HANDLER_EXIT_APP = 1005;
    public static final int HANDLER_ONRESUME_APP = 1006;
    
    public static final int HANDLER_ALIX_PAY = 181;  //支付宝异步支付
    public static final int HANDLER_ALIX_PAY_SIMPLE = 180; //支付宝简洁版
    public static final int HANDLER_ALIX_PAY_SIMPLE_STANDARD = 183; //支付宝简洁版
    public static final int HANDLER_ALIX_PAY_SMART = 182; 
    public static final int HANDLER_APP_ACTIVITYRESULT = 1003;
    public static final int HANDLER_ALI_PAY_SIMPLE_BACK = 197;
    public static final int HANDLER_APP_TELECOMPAYRESULT = 1008;
    
    public static final int HANDLER_APP_PAUSE  		= 1001;
    public static final int HANDLER_APP_RESUME 		= 1002;
    public static final int HANDLER_APP_DESTROY 	= 1004;
       
    public static final int HANDLER_EGAME_PAY = 214;
    public static final int GUESTZH_LOGIN = 160;
    
    public static final String IAPResponseInfo = "IAPResponseInfo";
    public static final String IAPResponseRecord = "IAPResponseRecord";
	/**
	 * Lazily created instance returned by getHandMachine; both maps live on it, so every caller
	 * shares one set of listeners.
	 */
	private static HandMachine handMachine = null;
	
	/**
	 * Listeners for numeric codes, each list run in the order added; adding the same listener
	 * twice makes it run twice.
	 */
	private  HashMap<Integer, ArrayList<EventFunc>> mEventMap = null;
	/**
	 * Listeners for event names, reached through handle(String) or through a HANDMACHINE_STRING
	 * Bundle.
	 */
	private  HashMap<String, ArrayList<EventFunc>> mStringEventMap = null;
	public static HandMachine getHandMachine() {
		if (handMachine == null)
			handMachine = new HandMachine();
		return handMachine;
	}

	/**
	 * Callback for one event; obj is whatever was passed to handle, e.g. the Bundle for a
	 * HANDMACHINE_STRING message.
	 */
	public interface EventFunc {
		public void run(Object obj);
	}
	
	/**
	 * Package-private, so code outside this package gets an instance only from getHandMachine.
	 */
	HandMachine(){
		mEventMap = new HashMap<Integer, ArrayList<EventFunc>>();
		mStringEventMap = new HashMap<String, ArrayList<EventFunc>>();
	}
	
	//----------方法-----------------
	public void handle(int msg, Object data) {
		Log.d("HandMachine","handle:"+msg);
		KeyDispose key = null; 
		// A code with a case here is consumed and never reaches mEventMap, so listeners registered
		// for, say, BACK_KEY (4) are not called.
		switch (msg) {
		case HOME_KEY:
			key = new KeyDispose();
			key.home(HandMachine.KHomeKey, "");
			break;
		case BACK_KEY:
			key = new KeyDispose();
			key.back(HandMachine.KBackKey, "");
			break;
		case HANDLER_EXIT:
			key = new KeyDispose();
			key.exit(HandMachine.KExit, "");
			break;
			//下载分享的图片
		case    HANDLER_DOWNLOAD_IMAGE:
			DownLoadImage downLoadImage = new DownLoadImage(HandMachine.kDownLoadImage);
			// data must be a String URL here; any other type throws ClassCastException.
			String downLoadImageUrl     = (String)data;
			downLoadImage.doDownLoadPic(downLoadImageUrl);                      //lua回调方法
			break;
		case    HANDLER_UPLOAD_IMAGE:
			break;   
		case    HANDLER_GETGZ:
			String url = (String)data;
			new GetContentFromGZ(url).execute();
			break;
		case    HANDLER_DOWNLOAD_IMAGE2:
			//下载分享的图片
			DownLoadImage2 downLoadImage2 = DownLoadImage2.getInstance();
			String url2  = (String)data;
			downLoadImage2.addData(url2);                      //lua回调方法
			break;
		case 	VERSION:
			new SystemInfo().setVersion();
			break;
		case	UPDATEVERSION:
			String updateUrl = AppActivity.dict_get_string(HandMachine.kupdateVersion,"updateUrl");
			new SystemInfo().updateVersion(updateUrl);
			break;
		case 	SETMUSIC:
			// 0.5 is kept when the stored text is not a number, e.g. abc, so a volume is still
			// set.
			float musicV = 0.5f;
			try{
			musicV = Float.valueOf(AppActivity.dict_get_string(HandMachine.ksetBgMusic, HandMachine.kbgMusic__sync));
			} catch(NumberFormatException e){
				Log.i("", e.toString());
			}
			AppActivity.setBackgroundMusicVolume(musicV);
			break;
		case 	SETSOUND:
			float soundV = 0.5f;
			try{
			soundV = Float.valueOf(AppActivity.dict_get_string(HandMachine.ksetBgSound, HandMachine.kbgSound__sync));
			} catch(NumberFormatException e){
				Log.i("", e.toString());
			}
			AppActivity.setEffectsVolume(soundV);
			break;
		case HANDMACHINE_STRING:
			// Non-Bundle data is ignored; a Bundle is passed on whole, so string listeners receive
			// the Bundle, not just its event name.
			if (data instanceof Bundle) {
				Bundle bundle = (Bundle)data;
				String event = bundle.getString("event");
				handle(event, data);
			}
			break;
		default :
			handleEvent(msg, data);
			break;
		}
		
	}
	
	/**
	 * Runs every listener registered for the name in add order; an unknown name does nothing. A
	 * listener must not add or remove listeners for the same name while running, because the
	 * for-each iterator would then throw ConcurrentModificationException.
	 */
	public void handle(String eventName, Object data) {
		ArrayList<EventFunc>eventList = mStringEventMap.get(eventName);
		if(eventList != null)
		{
			for (EventFunc eventFunc : eventList) {
				eventFunc.run(data);
			}
		}
		
	}
	
	/**
	 * Numeric twin of handle(String), with the same order and the same rule against changing this
	 * code's list from inside a listener.
	 */
	public void handleEvent(int event, Object data) {
		ArrayList<EventFunc>eventList = mEventMap.get(event);
		if(eventList != null)
		{
			for (EventFunc eventFunc : eventList) {
				eventFunc.run(data);
			}
		}
	}
	//需要返回lua的方法
	public void luaCallEvent(String className, String msg) {
        // The class name is written as the pending call, then either result code 0 plus msg under
        // className + _result, or 1 when msg is null. The loading view is hidden, and only then is
        // Lua called, so the script finds every value already set.
        AppActivity.dict_set_string(kcallEvent, kcallEvent, className);
        if(msg != null){
            AppActivity.dict_set_int(className, kCallResult, 0);
            AppActivity.dict_set_string(className, className + kResultPostfix, msg);
        }else{
            AppActivity.dict_set_int(className, kCallResult, 1);
        }
        Utility.instance.hideLoading();
        AppActivity.call_lua(kLuacallEvent);
        
	}
	
	/**
	 * Same as luaCallEvent with a null message: msg is not stored and the result code is 1.
	 */
	public void luaCallEventFail(String className, String msg) {
		Utility.instance.hideLoading();
        AppActivity.dict_set_string(kcallEvent, kcallEvent, className);
        AppActivity.dict_set_int(className, kCallResult, 1);
        AppActivity.call_lua(kLuacallEvent);
        
	}
	
	/**
	 * Reports a cancel as result code -1, so Lua can tell it apart from success 0 and failure 1.
	 */
	public void luaCallEventCancel(String className) {
        Utility.instance.hideLoading();
        AppActivity.dict_set_string(kcallEvent, kcallEvent, className);
        AppActivity.dict_set_int(className, kCallResult, -1);
        AppActivity.call_lua(kLuacallEvent);
        
	}
	
    /**
     * Reads a value stored in a table of the same name; e.g. getParm("IAPPayInfo") reads key
     * IAPPayInfo from table IAPPayInfo and logs it.
     */
    public String getParm(String paramName){
    String str = AppActivity.dict_get_string(paramName, paramName);
    Log.i(paramName, "获取参数值： " + str);
        return str;
    }
	

	/**
	 * Appends even if eventFunc is already listed; the list for a code is created on first use.
	 */
	public void addEventListener(Integer eventName, EventFunc eventFunc) {
		ArrayList<EventFunc>eventList = mEventMap.get(eventName);
		if(eventList == null)
		{
			eventList = new ArrayList<EventFunc>();
			mEventMap.put(eventName, eventList);
		}
		eventList.add(eventFunc);
	}

	/**
	 * ArrayList.remove drops only the first matching entry, so a listener added twice is still
	 * listed once; an emptied list stays in the map.
	 */
	public void removeEventListener(Integer eventName, EventFunc eventFunc) {
		ArrayList<EventFunc>eventList = mEventMap.get(eventName);
		if(eventList != null)
		{
			eventList.remove(eventFunc);
		}
	}

	/**
	 * Drops the whole list for the code; unknown codes are ignored.
	 */
	public void removeEventListeners(Integer eventName) {
		ArrayList<EventFunc>eventList = mEventMap.get(eventName);
		if(eventList != null)
		{
			mEventMap.remove(eventName);
		}
	}
	
	/**
	 * Name-keyed twin of addEventListener(Integer), filling mStringEventMap under the same
	 * duplicate rules.
	 */
	public void addEventListener(String eventName, EventFunc eventFunc) {
		ArrayList<EventFunc>eventList = mStringEventMap.get(eventName);
		if(eventList == null)
		{
			eventList = new ArrayList<EventFunc>();
			mStringEventMap.put(eventName, eventList);
		}
		eventList.add(eventFunc);
	}

	/**
	 * Same first-match removal as the numeric version.
	 */
	public void removeEventListener(String eventName, EventFunc eventFunc) {
		ArrayList<EventFunc>eventList = mStringEventMap.get(eventName);
		if(eventList != null)
		{
			eventList.remove(eventFunc);
		}
	}

	public void removeEventListeners(String eventName) {
		ArrayList<EventFunc>eventList = mStringEventMap.get(eventName);
		if(eventList != null)
		{
			mStringEventMap.remove(eventName);
		}
	}
}
