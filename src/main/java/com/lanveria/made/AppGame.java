/*
 * Sets up the game's Android activity. It fills static name-to-resource-id tables from the
 * generated R class by reflection and initialises the SDK singletons before GL starts. Almost
 * every handler message, lifecycle event, key press and activity result is forwarded to the
 * HandMachine singleton. It also runs numbered Lua timeouts: SetTimeout records an id and posts a
 * delayed handler message, and onHandleMessage later removes the id and calls the Lua callback.
 * ClearTimeout cancels a timeout that has not yet fired.
 */
package com.lanveria.made;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.lanveria.doubleddz_mm.R;
import com.lanveria.entity.GZUtil;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.qihoo360.Login360;
import com.lanveria.entry.phoneNum.PhoneNum;
import com.lanveria.entry.qqconnect.QQConnect;
import com.lanveria.iap.smspay.SmsPay;
import com.lanveria.wx.WXPay;
import com.lanveria.wx.WXShare;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AppGame extends AppActivity
{	
	/**
	 * Timeout ids must lie in the half-open range [1000, 2000), so they stay apart from the fixed
	 * message codes handled in onHandleMessage.
	 */
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
	public static final int TIMEOUT_MSG_ID_END = 2000;
	
    static public int versionCode  = 0;
    static public String versionName = "";
    
    static public String productName = "";
    static public String projectName = "";    
    static public String targetPlatform = "";  
    
    /**
     * Holds the ids of timeouts that are still pending, each mapped to itself. It is read and
     * changed only inside a lock on mSyncMsgIds, because SetTimeout and ClearTimeout are static
     * and may be called from threads other than the handler's.
     */
    static public HashMap<Integer,Integer> mTimeoutMsgIds = new HashMap<Integer,Integer>();
    static public Object mSyncMsgIds = new Object();
    	
    static public Map<String, Integer> mDrawableMap = new HashMap<String, Integer>();
    static public Map<String, Integer> mStyleMap = new HashMap<String, Integer>();
    static public Map<String, Integer> mLayoutMap = new HashMap<String, Integer>();
    static public Map<String, Integer> mIdMap = new HashMap<String, Integer>();
    static public Map<String, Integer> mStringMap = new HashMap<String, Integer>();
    static public Map<String, String> mStringMsgMap = new HashMap<String, String>();	

    public static String SinaAppKey = "";
  	public static String SinaAppSecret = "";
  	public static String SinaPayId = "";
  	public static String SinaRedirectUrl = "";
  	public static String RenRenAppId = "";
  	public static String RenRenAppKey = "";
  	public static String RenRenAppSecret = "";
  	public static String TencentAppId = "";
  	public static String TencentAppKey = "";
  	public static String QiHoo360AppKey = "";
	public static String QiHoo360AppScrect = "";
	public static String WeiXinAppId = "";
	public static String WeiXinAppSecret = "";
	public static String FacebookAppId = "";

	/**
	 * Screen size kept across recreation through onSaveInstanceState. onCreate measures the
	 * display only when either value is -1.
	 */
	public static int OutScreenWidth = 800;
	public static int OutScreenHeight = 480;
    
	/**
	 * Copies every public field of a resource class, such as R.drawable, into the map as name to
	 * int id. getInt(null) reads static fields without an instance. A field that is not an int
	 * throws IllegalArgumentException, which ends the loop and keeps the entries already added.
	 */
	static public void SetResItem(Class res, Map<String, Integer> map)
	{
		Field[] field = res.getFields();

		try
		{
			for (int j = 0; j < field.length; j++)
			{
				map.put(field[j].getName(),field[j].getInt(null));
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like SetResItem, but reads each public static field as a String value instead of an
	 * int id.
	 */
	static public void SetResItem2(Class res, Map<String, String> map)
	{
		Field[] field = res.getFields();

		try
		{
			for (int j = 0; j < field.length; j++)
			{
				map.put( field[j].getName(),(String) field[j].get(null));
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the public nested classes of R and routes five of them by simple name: drawable,
	 * style, layout, id and string. Other kinds, such as raw or color, are skipped. mStringMsgMap
	 * is not filled here.
	 */
	static public void SetRes(Class res)
	{
		Class[] classes = res.getClasses();
		try
		{
			for (int i = 0; i < classes.length; i++)
			{
				Class resClass = classes[i];

				String typeName = resClass.getSimpleName();

				if (typeName.equals("drawable"))
				{
					SetResItem(resClass, mDrawableMap);
				}
				else if (typeName.equals("style"))
				{
					SetResItem(resClass, mStyleMap);
				}
				else if (typeName.equals("layout"))
				{
					SetResItem(resClass, mLayoutMap);
				}
				else if (typeName.equals("id"))
				{
					SetResItem(resClass, mIdMap);
				}
				else if (typeName.equals("string"))
				{
					SetResItem(resClass, mStringMap);
				}

			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unboxing the map result means a name that was never registered throws NullPointerException.
	 * The same holds for GetLayout, GetId and GetString.
	 */
	static public int GetDrawable(String name)
	{

		return mDrawableMap.get(name);

	}

	static public int GetStyle(String name)
	{
		Integer rtn = mStyleMap.get(name);
		// An unknown style name falls back to the id registered under "Transparent".
		return rtn == null ? GetStyle("Transparent") : rtn;
	}

	static public int GetLayout(String name)
	{
		return mLayoutMap.get(name);
	}

	static public int GetId(String name)
	{
		return mIdMap.get(name);
	}

	static public int GetString(String name)
	{

		return mStringMap.get(name);
	}
	static public String GetStringMsg(String name)
	{

		return mStringMsgMap.get(name);
	}
    private SaveImage saveImage=null;
   
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {    	
    	// When a dimension is -1, a saved state restores the size from before recreation.
    	// Otherwise the current display metrics supply it, for example 1280x720 on such a device.
    	if(  OutScreenWidth == -1 || OutScreenHeight == -1 )
    	{
    		if( savedInstanceState != null )
    		{
    			OutScreenWidth = savedInstanceState.getInt("OutScreenWidth");
        		OutScreenHeight = savedInstanceState.getInt("OutScreenHeight");
    		}
    		else
    		{
    			DisplayMetrics dm = new DisplayMetrics();
        		 
            	getWindowManager().getDefaultDisplay().getMetrics(dm);
        		 
        		OutScreenWidth = dm.widthPixels;
        		OutScreenHeight = dm.heightPixels;
    		}
		 }
    			
        // The base onCreate runs after the size is settled, so anything it starts can already read
        // OutScreenWidth and OutScreenHeight.
        super.onCreate(savedInstanceState);
    }

    static public void SetTimeout(int id, long delay)
    {
    	// An out-of-range id, for example 2000, is ignored: nothing is recorded or posted.
    	if( id >= TIMEOUT_MSG_ID_BEGIN && id < TIMEOUT_MSG_ID_END ) 
    	{
    		synchronized(mSyncMsgIds)
    		{
    			// The id is recorded before the message is posted. If the delay is 0, the message
    			// can then still be matched in onHandleMessage when it arrives.
    			mTimeoutMsgIds.put(id, Integer.valueOf(id));
    		}
    		AppActivity.getHandler().sendEmptyMessageDelayed(id, delay);
    	}
    }
    
    static public void ClearTimeout(final int id)
    {
    	synchronized(mSyncMsgIds)
		{
    		// Only a pending id is removed from the map and from the handler's queue. Clearing an
    		// id that has already fired or was never set does nothing.
    		if( mTimeoutMsgIds.containsKey(Integer.valueOf(id)) )
    		{	        
	    		mTimeoutMsgIds.remove(Integer.valueOf(id));
	    		AppActivity.getHandler().removeMessages(id);
    		}
    	}
    }
    
	@Override
	protected void showDialog(final String title, final String message)
	{
		// Shows the text twice: as an alert dialog whose Ok button only closes it, and as a
		// status-bar notification.
		Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create();

		dialog.show();
		
		Context context = getApplicationContext();
		int notificationId = 0;
		String tickerText = message;
        //通知栏显示所用到的图标
        int icon = android.R.drawable.stat_notify_chat;
        long when = System.currentTimeMillis();
        
		// The PendingIntent wraps an empty Intent, so tapping the notification only clears it
		// through FLAG_AUTO_CANCEL.
		PendingIntent contentIntent = PendingIntent.getActivity(context,0,new Intent(),0);
				
		String contentTitle = title;
        String contentText = message;

        //创建通知栏管理工具
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        //创建通知
        Notification notification = new Notification(icon, tickerText, when);
             
        //设置点击后自动清除
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
       
        notification.setLatestEventInfo(this, contentTitle, contentText,contentIntent);

        // Every notification uses id 0. Cancelling first replaces the previous message, so at most
        // one of these is shown.
        notificationManager.cancel(notificationId);
        //把Notification传递给NotificationManager
        notificationManager.notify(notificationId, notification);

	}
	
	@Override
    protected void onBeforeInitGL(){
        // The resource tables must be filled here, before any GetLayout or GetId lookup made while
        // the SDKs or the game initialise.
        SetRes(R.class);
        productName = getString(R.string.app_name);
        projectName = "doubleddz_mm";
        targetPlatform = "android";
        // Reads versionName and versionCode before the SDK singletons below are initialised.
        initVersion(this);
        QQConnect.instance().init();
        WXShare.instance().init();
        WXPay.instance().init();
        SmsPay.instance().init();
        Login360.instance().init();
        PhoneNum.instance().init();
        GZUtil.instance().initGZ();
    }
	
	protected void showdialog() {
		String message = "你的手机没有sd卡,游戏不支持";
		String title = "提示";
		Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onHandleMessage(Message msg)
	{
		Log.d("AppGame", "onHandleMessage:"+msg.what);
		synchronized(mSyncMsgIds)
    	{
	    	// A tracked timeout id is removed under the lock, so it fires only once. The Lua call
	    	// is queued onto the Lua thread, which sets OSTimeout.id before calling
	    	// OSTimeoutCallback. Processing still continues into the switch below, where an id
	    	// from 1000 to 1999 goes to the default branch unless it equals one of the listed
	    	// codes.
	    	if(mTimeoutMsgIds.containsKey(msg.what))
	    	{
	    		final int id = msg.what;
	    		
	    		mTimeoutMsgIds.remove(Integer.valueOf(id));
	    		    		
	    		AppActivity.mActivity.runOnLuaThread(new Runnable() { 
					public void run() {
						
						AppActivity.dict_set_int("OSTimeout", "id", id);
						AppActivity.call_lua("OSTimeoutCallback");
					}
				});
	    	}
    	}
		Bundle bundle = msg.getData();
		switch (msg.what)
		{
		// These numeric codes pass the bundle's "data" value as a String. getString returns null
		// when the key is absent.
		case 31:
		case 142:
		case 143:
		case 144:
		case 145:
		case 146:
		case 180:
		case 183:
		case 185:
		case 187:
		case 188:
		case 189:
		case 190:
		case 191:
		case 193:
		case 194:
		case 195:
		case 196:
		case 213:
		case 214:
		case 215:
			HandMachine.getHandMachine().handle(msg.what, bundle.getString("data"));
			break;

		// These codes pass "data" as an untyped object, so its type is whatever the sender put in
		// the bundle.
		case HandMachine.HANDMACHINE:
		case HandMachine.HANDLER_SINA_LOGIN:
		case HandMachine.HANDLER_RENRNE_LOGIN:
		case HandMachine.HANDLER_QQ_LOGIN:
		case HandMachine.HANDLER_QIHOO360_LOGIN:
		case HandMachine.HANDLER_SINA_LOGIN_SHARE:
			HandMachine.getHandMachine().handle(msg.what, bundle.get("data"));
			break;
		case HandMachine.HANDMACHINE_STRING:
			// This case routes by the bundle's "event" name instead of by message code.
			HandMachine.getHandMachine().handle(bundle.getString("event"), bundle.get("data"));
			break;
		case HandMachine.HANDLER_SINA_LOGOUT:
		case HandMachine.HANDLER_RENRNE_LOGOUT:
		case HandMachine.HANDLER_QQ_LOGOUT:
		case HandMachine.HANDLER_EXIT:
		case HandMachine.UPDATEVERSION:
		case HandMachine.HANDLER_EXIT_APP:
			// Logout, exit and update messages carry no payload, so an empty string is passed.
			HandMachine.getHandMachine().handle(msg.what, "");
			break;	
		//图片上传
		case HandMachine.HANDLER_SAVE_IMAGE:
			// A new SaveImage is made for each request, replacing the field's previous instance.
			// The "data" value must be a String, or the cast throws.
			saveImage=new SaveImage(this,"UploadImage");
			saveImage.doPickPhotoFromGallery((String)bundle.get("data"));
			break;
		case HandMachine.HANDLER_DOWNLOAD_IMAGE:
			HandMachine.getHandMachine().handle(msg.what, bundle.get("data"));
			break;
		case HandMachine.HANDLER_GETGZ:
			// This message carries its payload in msg.obj rather than in the bundle.
			HandMachine.getHandMachine().handle(msg.what, msg.obj);
			break;	
		case HandMachine.HANDLER_DOWNLOAD_IMAGE2:
			HandMachine.getHandMachine().handle(msg.what, bundle.get("data"));
			break;		
		default:
			// Any other code, including timeout ids, passes the whole bundle to HandMachine.
			HandMachine.getHandMachine().handle(msg.what, bundle);
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data)
	{
		if (data == null)
		{
			// A cancelled activity can deliver null data. An empty Intent stands in so the request
			// and result codes can always be attached as extras.
			data = new Intent();
		}

		data.putExtra("onRequestCode", requestCode);
		data.putExtra("onResultCode", resultCode);

	
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_ACTIVITYRESULT, data);

		if (Utility.instance != null) 
		{
			// Utility receives the same Intent, with the extras added.
			Utility.instance.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null) 
		{
			// setIntent makes later getIntent calls return this new Intent rather than the one
			// that started the activity.
			setIntent(intent);

			HandMachine.getHandMachine().handle("onNewIntent", intent);
		}

		super.onNewIntent(intent);
	}

	@Override
	protected boolean onHandleKeyDown(int keycode, KeyEvent event)
	{
		final int kc = keycode;
		boolean ret = false; 
		// Back and Menu are consumed by returning true, and the keycode itself is sent as the
		// HandMachine message code on the Lua thread. Every other key returns false.
		if (keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_MENU)
		{
			runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().handle(kc, "");	
			}
			});
			ret = true;
		}
		
		return ret;
	}


	@Override
	protected void onPause()
	{
		// The pause event is forwarded before super.onPause, while the activity is still in the
		// resumed state.
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_PAUSE, null);
		Log.d("AppGame|onPause","onPause");
		super.onPause();
	}	
	@Override
	protected void onResume()
	{
		Log.d("AppGame|onResume","onResume");
		super.onResume();
		// Stops mTimer from the base class, if it is set, once the activity is visible again.
		if( mTimer != null )
		{
			mTimer.cancel();
		}
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_RESUME, null);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The destroy event is forwarded after super.onDestroy has run.
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_DESTROY, null);
	}
	
	public void initVersion(Context context){
        PackageManager manager = context.getPackageManager();   
        try {   
        	// Looks up the package of AppActivity.mActivity, not the context argument. If the
        	// lookup fails, versionName and versionCode keep their earlier values, which start as
        	// "" and 0.
        	PackageInfo info = manager.getPackageInfo(AppActivity.mActivity.getPackageName(), 0);   
        	versionName = info.versionName;
        	versionCode = info.versionCode;
        }catch( PackageManager.NameNotFoundException e ){    	        
        	Log.i("", e.toString());   
        }
    }

	@Override
	protected void  onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys are the ones onCreate reads back when it has to restore the screen size.
		outState.putInt("OutScreenWidth",OutScreenWidth);
		outState.putInt("OutScreenHeight",OutScreenHeight);
	}
}
