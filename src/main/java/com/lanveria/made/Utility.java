/*
 * Gives the game's script side one shared helper object for driving Android features, and sends
 * results back through static LuaEvent callbacks and HandMachine messages. init must run first. It
 * fixes the landscape screen size, the scale and letterbox offsets that map design coordinates
 * onto the screen, the loading spinner, and the battery receiver that onPause and onResume later
 * unregister and re-register. Embedded web views are created under caller-chosen integer handles
 * kept in mViews, each with a teardown runnable in mViewsReleaseFunc, and every later web view
 * call looks its view up by that handle. Picture picking keeps its request code and parameters in
 * static fields, which onSaveInstanceState and onRestoreInstanceState carry across activity
 * recreation so onActivityResult can still match the reply. The remaining methods are thin
 * wrappers around system services, intents, files and the sharing helpers.
 */
package com.lanveria.made;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveria.doubleddz_mm.R;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.file.UploadFile;
import com.lanveria.entity.images.UploadImage;
import com.lanveria.entry.qqconnect.QQConnect;
import com.lanveria.util.ZipUtil;
import com.lanveria.wx.WXShare;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.conn.util.InetAddressUtils;

public class Utility {
	/**
	 * Eagerly created shared instance; its instance fields stay null until init is called on it.
	 */
	public static Utility instance = new Utility();
	protected Vibrator mVibrator;
	/**
	 * Maps a handle to the web view created for it; filled by the two web view creators and
	 * emptied per handle by delView.
	 */
	public Map<Integer, View> mViews;
	/**
	 * Teardown action per handle, run by delView; it detaches the wrapper layout from its parent
	 * and destroys the web view.
	 */
	public Map<Integer, Runnable> mViewsReleaseFunc;

	private static int mHandleCount = 0;
	/**
	 * Offset added to the running counter, so handles from newViewHandle start at 4097 and grow by
	 * one per call.
	 */
	private static int mHandleStart = 4096;

	/**
	 * Set by init to the physical screen size in pixels, swapped if needed so that width is the
	 * longer side.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight;

	/**
	 * Design resolution that the script coordinates are expressed in; init scales it to fit the
	 * screen.
	 */
	public static int mViewWidth = AppGame.OutScreenWidth;
	public static int mViewHeight = AppGame.OutScreenHeight;
	/**
	 * Pixel offsets of the scaled design area inside the screen; only one of the two is non-zero
	 * when the aspect ratios differ.
	 */
	public static int mViewLeft = 0;
	public static int mViewTop = 0;
	public static float mViewScale = 1.0f;

	/**
	 * Charge as a fraction, level divided by scale, refreshed by the battery receiver and on
	 * resume; starts at 1.0 until init reads the real value.
	 */
	public static float mBatteryLevel = 1.0f;
	private ImageView mProgress;

	/**
	 * Holds only the inner layout of the most recently created web view; per-handle resizing goes
	 * through each view's own parent instead.
	 */
	private RelativeLayout mInnerlayout;
	public static boolean mIsExiting = false;
	/**
	 * True while the spinner is shown; showLoading and hideLoading use it to ignore repeated
	 * calls.
	 */
	private boolean mProgressShow;

	/**
	 * Request code of the activity started last for a result, with the parameters it needs when
	 * the result comes back.
	 */
	public static int mActivityActionCode = 0;
	public static Map<String, String> mActivityActionValues = new HashMap<String, String>();

	/**
	 * Request codes for the cropped avatar upload flow (uploadImage) and for the feedback picture
	 * flow (choosePicture).
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 1001; //图片获取
	public static final int PHOTO_PICKED_WITHOUT_DATA = 1002;
	private Button mBackButton;
	public static int defaultBrightness = -1;
	/**
	 * Cached by isNetworkAvailable from the last active network it saw; stays at its initial
	 * values if no active network has been seen.
	 */
	public static String mNetworkTypeName = "unknow";
	public static int mNetworkType = 0;
	//支付宝
	public static String lanveriaSchemes = "lanveria://ddz/";
	/**
	 * URL prefixes that shouldOverrideUrlLoading intercepts instead of loading inside the web
	 * view.
	 */
	public static String alipaySchemes = "alipays://";
	private RelativeLayout mBackButtonlayout;



	/**
	 * Must be called once before any layout, loading or battery method, because those read the
	 * fields set here.
	 */
	public void init(AppActivity context) {
		mVibrator = (Vibrator) context
				.getSystemService(AppActivity.VIBRATOR_SERVICE);

		mViews = new HashMap<Integer, View>();
		mViewsReleaseFunc = new HashMap<Integer, Runnable>();

		// 获取屏幕长宽(px)
		Display display = context.getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		// Swapping guarantees landscape dimensions even if the display reports portrait at this
		// moment.
		if (mScreenWidth < mScreenHeight) {
			// 保证宽为长边
			Log.d("Marvin",
					"Marvin: mScreenWidth < mScreenHeight. now switch them");
			int temp = mScreenWidth;
			mScreenWidth = mScreenHeight;
			mScreenHeight = temp;
		}

		// 计算出适中的渲染scale
		float aspect = (float) mScreenWidth / (float) mScreenHeight;
		float view_aspect = (float) mViewWidth / (float) mViewHeight;

		// The scale is chosen so the whole design area fits. Equal aspect ratios scale by height;
		// a wider screen scales by height and centres horizontally; a taller screen scales by
		// width and centres vertically.
		if (aspect == view_aspect) {
			mViewScale = (float) mScreenHeight / (float) mViewHeight;
			mViewLeft = 0;
			mViewTop = 0;
		} else if (aspect > view_aspect) {
			mViewScale = (float) mScreenHeight / (float) mViewHeight;
			mViewTop = 0;
			// Example: a 1280x720 screen with a 960x640 design gives scale 720/640 = 1.125 and
			// left offset (1280 - 1080) / 2 = 100. The int cast happens before the halving, so the
			// division is an integer one.
			mViewLeft = (int) (mScreenWidth - mViewWidth * mViewScale) / 2;
		} else {
			mViewScale = (float) mScreenWidth / (float) mViewWidth;
			// Taller-than-design screens get the vertical letterbox instead, with the same integer
			// halving.
			mViewTop = (int) (mScreenHeight - mViewHeight * mViewScale) / 2;
			mViewLeft = 0;
		}

		// loading animation
		mProgress = (ImageView) AppActivity.mActivity.findViewById(AppGame
				.GetId("progressBar1"));
		// 记录当前loading状态
		mProgressShow = false;

		// umeng的debug调试开启
		MobclickAgent.setDebugMode(true);
		// 向友盟服务器发送更新的在线参数请求
		MobclickAgent.updateOnlineConfig(AppActivity.mActivity);

		// Kept in a static field so that onPause and onResume can unregister and re-register the
		// same receiver object.
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);

				// Example: level 45 with scale 100 gives 0.45. A scale of 0 produces a float
				// infinity or NaN, not an exception.
				mBatteryLevel = (float) level / scale;
			}
		};

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the latest
		// battery intent at once, and that gives the initial value without waiting for a change.
		Intent batteryStatus = AppActivity.mActivity.registerReceiver(mBroadcastReceiver,
				filter);
		int level = batteryStatus.getIntExtra("level", 0);
		int scale = batteryStatus.getIntExtra("scale", 0);

		mBatteryLevel = (float) level / scale;
	}

	/**
	 * Pairs with onPause. It registers the receiver again, reads the current level from the
	 * returned sticky intent, then tells HandMachine the app resumed.
	 */
	public void onResume() {
		// 重新注册广播接收器 ,每当电池变化时系统都会发送Intent.ACTION_BATTERY_CHANGED这个事件
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = AppActivity.mActivity.registerReceiver(
				mBroadcastReceiver, filter);
		int level = batteryStatus.getIntExtra("level", 0);
		int scale = batteryStatus.getIntExtra("scale", 0);
		mBatteryLevel = (float) level / scale;
		// 通知lua层
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_ONRESUME_APP, "");
	}

	public void onPause() {
		// Unregisters the receiver registered in init or onResume; onResume must follow before
		// another onPause.
		AppActivity.mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	private static BroadcastReceiver mBroadcastReceiver;

	// Activity返回结果监听
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is not RESULT_OK is reported as a failed image upload (status 0),
		// whichever request it answers. An OK result is handled only when its request code matches
		// the code stored when the activity was launched.
		if (resultCode != Activity.RESULT_OK) {
			LuaEvent.onImageUploadComplete(0, null, "");
		} else {
			// The stored code can come back from onRestoreInstanceState, so a matching reply still
			// works after the activity was recreated.
			if (requestCode == mActivityActionCode) {
				switch (mActivityActionCode) {
				case PHOTO_PICKED_WITH_DATA:
					if (data != null) {
						String url = mActivityActionValues.get("url");
						String schema = mActivityActionValues.get("data");
						// UploadImage 上传图片类
						UploadImage upload = new UploadImage();
						upload.setCallback(new UploadImage.UploadImageCallback() {
							public void onSuccessed(String url) {
								LuaEvent.onImageUploadComplete(1,
										"upload.png", url);
								UtilTool.showToast("图片上传成功");
							}

							public void onFailed() {
								LuaEvent.onImageUploadComplete(0, null, "");
								UtilTool.showToast("图片上传失败(可能原因:网络卡顿)，请重试");
							}

							public void onBeginUpload() {

							}
						});
						// Hands the returned intent, the upload URL and the schema that
						// uploadImage stored, plus a temporary file path, to UploadImage; the
						// callback reports status 1 with the file name and URL, or status 0.
						upload.uploadPhoto(
								AppActivity.mActivity,
								data,
								schema,
								url,
								AppActivity.mActivity.getImagePath()
										+ "__upload.png");
					} else {
						LuaEvent.onImageUploadComplete(0, null, "");
					}
					break;
				case PHOTO_PICKED_WITHOUT_DATA:
					// A picker may return either an inline bitmap in the "data" extra or only a
					// content URI, so both are handled below.
					Bitmap photo = data.getParcelableExtra("data");
					Bitmap thumbnail = null;
					String img_path = null;
					// 如果返回了图片数据，直接使用
					if (photo != null) {
						// 保存图片
						SDTools.saveBitmap(AppActivity.mActivity,
								AppActivity.mActivity.mImagePath, "feedback",
								photo);
						// The saved inline bitmap is read back from this path to make the
						// thumbnail, and this path is also what the script receives.
						img_path = AppActivity.mActivity.mImagePath + "/"
								+ "feedback.png";
						// 生成缩略图
						thumbnail = getImageThumbnail(img_path, 50, 50);
						// If the saved file cannot be decoded, the full photo itself is used as
						// the thumbnail and is recycled after writing.
						if (thumbnail == null)
							thumbnail = photo;
					} else {
						// 没有通过data返回，则取uri数据
						Uri originalUri = data.getData();
						// With neither a bitmap nor a URI the switch is left without any callback
						// to the script.
						if (originalUri == null)
							break;
						img_path = getRealPathFromURI(originalUri);
						// 生成缩略图
						thumbnail = getImageThumbnail(img_path, 50, 50);
					}
					// 将缩略图存入本地，供显示用
					if (thumbnail != null) {
						try {
							String filePath = AppActivity.mActivity
									.mImagePath + "/" + "feedback_thumbnail.png";
							File f = new File(filePath);

							FileOutputStream fOut = new FileOutputStream(f);

							// The 50x50 thumbnail is written as PNG and recycled. The callback
							// then receives the original image path, not the thumbnail path.
							thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							thumbnail.recycle();
							fOut.flush();
							fOut.close();
							LuaEvent.onChoosePictureComplete(1, img_path);
						} catch (FileNotFoundException e) {
							LuaEvent.onChoosePictureComplete(0, "");
							e.printStackTrace();
						} catch (IOException e) {
							LuaEvent.onChoosePictureComplete(0, "");
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}

			else {
				// A reply whose code does not match the stored one only reports a failed upload
				// when the stored action was the avatar upload.
				switch (mActivityActionCode) {
				case PHOTO_PICKED_WITH_DATA:
					LuaEvent.onImageUploadComplete(0, null, "");
					break;
				default:
					break;
				}
			}
		}
	}

	// 判断指定包是否已安装且版本高于给定版本
	public void isPackageInstalled(String packagename, String versionName) {
		// 判断包是否存在
		boolean isInstalled = false;
		// Reports true only if the package exists and its version is strictly higher than the
		// given one. If either version string is null, being installed is enough.
		try {
			PackageManager pm = AppActivity.mActivity.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packagename, 0);
			// 判断当前版本是否满足给定要求的版本
			if (info != null) {
				isInstalled = true;
				String version = info.versionName;
				if (version != null && versionName != null) {
					String[] arr1 = version.split("\\.");
					String[] arr2 = versionName.split("\\.");
					int i = 0;
					// Finds the first dot-separated part where the two versions differ; i stops
					// there or at the end of the shorter list.
					for (i = 0; i < arr1.length && i < arr2.length; ++i) {
						if (arr1[i].equals(arr2[i]) == false) {
							break;
						}
					}
					// Example: installed "2.10.0" against "2.9" stops at i = 1, and 10 > 9 gives
					// true. Parts are compared as numbers, so "10" beats "9". A non-numeric part
					// throws NumberFormatException and gives false.
					if (i < arr1.length && i < arr2.length) {
						Integer int1 = Integer.valueOf(arr1[i]);
						Integer int2 = Integer.valueOf(arr2[i]);
						if (int1.compareTo(int2) > 0) {
							isInstalled = true;
						} else {
							isInstalled = false;
						}
					} else {
						// All shared parts are equal here, so only extra parts on the installed
						// version count: "1.2.1" against "1.2" is true, while equal versions or
						// "1.2" against "1.2.0" give false.
						if (arr1.length - arr2.length > 0) {
							isInstalled = true;
						} else {
							isInstalled = false;
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException error) {
			// 未安装
			isInstalled = false;
			error.printStackTrace();
		} catch (NumberFormatException error) {
			// 版本号含非数字段，无法判断为更高版本
			isInstalled = false;
		}
		if (isInstalled) {
			LuaEvent.onIsPackageInstalled(true);
		} else {
			LuaEvent.onIsPackageInstalled(false);
		}
	}

	/**
	 * The counter is static and never reset, so handles are unique for the life of the process.
	 */
	public int newViewHandle() {
		mHandleCount++;
		return mHandleCount + mHandleStart;
	}

	/**
	 * Builds a hidden, transparent, JavaScript-enabled web view and places it by padding a
	 * full-screen layout. It registers the view and its teardown under the given handle and
	 * returns that same handle.
	 */
	public int newWebView(final int handle, int x, int y, int width, int height) {

		WebView webview = new WebView(AppActivity.mActivity) {
			// While the GL view exists, the back key is forwarded to it and consumed, so back
			// never navigates inside the web view.
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& AppActivity.mActivity.mGLView != null) {
					AppActivity.mActivity.mGLView.onKeyDown(keyCode, event);
					return true;
				}

				return super.onKeyDown(keyCode, event);
			}
		};

		// Download links are passed to the system as ACTION_VIEW intents; if no activity can
		// handle one, it is silently dropped.
		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 下载链接交给系统处理
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					AppActivity.mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}

		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		mInnerlayout = new RelativeLayout(AppActivity.mActivity);
		mInnerlayout.addView(webview);

		// Design coordinates become pixel padding. With scale 1.125 and left offset 100, x=100,
		// y=50, width=400, height=300 give l=212, t=56, w=450, h=337, right padding
		// 1280-450-212=618 and bottom padding 720-337-56=327.
		int l = (int) ((float) x * mViewScale) + mViewLeft;
		int t = (int) ((float) y * mViewScale) + mViewTop;
		int w = (int) ((float) width * mViewScale);
		int h = (int) ((float) height * mViewScale);
		mInnerlayout.setPadding(l, t, mScreenWidth - w - l, mScreenHeight - h
				- t);

		RelativeLayout layout = new RelativeLayout(AppActivity.mActivity);
		layout.addView(mInnerlayout, lp);
		AppActivity.mActivity.addContentView(layout, lp);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		// Stays invisible until showView is called for its handle, which also lets the loading
		// spinner logic in setWebViewUrl skip hidden views.
		webview.setVisibility(View.INVISIBLE);
		webview.setBackgroundColor(0x00000000);

		mViews.put(handle, webview);
		// Removes the outer layout from whatever holds it and then destroys the web view, so the
		// whole view tree added here goes away.
		mViewsReleaseFunc.put(handle, new Runnable() {
			public void run() {
				((ViewGroup) layout.getParent()).removeView(layout);
				webview.destroy();
			}
		});

		return handle;
	}

	public interface IOkOnUIDo {
		public void okOnUIDo();
	}

	/**
	 * Same as newWebView except that the web view is added to its inner layout with MATCH_PARENT
	 * parameters, so it fills the padded area.
	 */
	public int newFullScreenWebView(final int handle, int x, int y, int width,
			int height) {

		WebView webview = new WebView(AppActivity.mActivity) {
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& AppActivity.mActivity.mGLView != null) {
					AppActivity.mActivity.mGLView.onKeyDown(keyCode, event);
					return true;
				}

				return super.onKeyDown(keyCode, event);
			}
		};

		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 下载链接交给系统处理
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					AppActivity.mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}

		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		mInnerlayout = new RelativeLayout(AppActivity.mActivity);
		mInnerlayout.addView(webview, lp);

		int l = (int) ((float) x * mViewScale) + mViewLeft;
		int t = (int) ((float) y * mViewScale) + mViewTop;
		int w = (int) ((float) width * mViewScale);
		int h = (int) ((float) height * mViewScale);
		mInnerlayout.setPadding(l, t, mScreenWidth - w - l, mScreenHeight - h
				- t);

		RelativeLayout layout = new RelativeLayout(AppActivity.mActivity);
		layout.addView(mInnerlayout, lp);
		AppActivity.mActivity.addContentView(layout, lp);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVisibility(View.INVISIBLE);
		webview.setBackgroundColor(0x00000000);

		mViews.put(handle, webview);
		mViewsReleaseFunc.put(handle, new Runnable() {
			public void run() {
				((ViewGroup) layout.getParent()).removeView(layout);
				webview.destroy();
			}
		});

		return handle;
	}

	/**
	 * Replaces any current back button with a new one at the given design rectangle, scaled and
	 * placed by padding like the web views. A click calls LuaEvent.onBackButtonClick.
	 */
	public void newBackButton(int x, int y, int width, int height) {
		int l = 0;
		int t = 0;
		int w = 0;
		int h = 0;

		// Clears the previous button first so that only one button is live.
		hideBackButton();
		mBackButtonlayout = new RelativeLayout(AppActivity.mActivity);
		l = (int) ((float) x * mViewScale) + mViewLeft;
		t = (int) ((float) y * mViewScale) + mViewTop;
		w = (int) ((float) width * mViewScale);
		h = (int) ((float) height * mViewScale);

		// Padding puts the top-left corner at (l, t), and the remaining space goes to right and
		// bottom.
		mBackButtonlayout.setPadding(l, t, mScreenWidth - w - l, mScreenHeight
				- h - t);

		mBackButton = new Button(AppActivity.mActivity);
		mBackButton.setBackgroundResource(R.drawable.bt_back);
		mBackButton.setWidth(w);
		mBackButton.setHeight(h);

		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LuaEvent.onBackButtonClick();
			}
		});
		if (mBackButtonlayout != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mBackButtonlayout.addView(mBackButton);
			AppActivity.mActivity.addContentView(mBackButtonlayout, lp);
		}

	}

	/**
	 * Removes only the button from its layout; mBackButtonlayout itself stays in the content view
	 * and is replaced on the next newBackButton.
	 */
	public void hideBackButton() {
		if (mBackButton != null && mBackButtonlayout != null) {
			mBackButtonlayout.removeView(mBackButton);
			mBackButton = null;
		}
	}

	/**
	 * Recomputes the padding of the view's own parent (the inner layout made when the view was
	 * created), using the same design-to-screen mapping. Unknown handles are ignored.
	 */
	public void changeWebViewPosAndSize(int handle, int x, int y, int width,
			int height) {
		View view = mViews.get(handle);
		if (view == null) {
			return;
		}
		int l = (int) ((float) x * mViewScale) + mViewLeft;
		int t = (int) ((float) y * mViewScale) + mViewTop;
		int w = (int) ((float) width * mViewScale);
		int h = (int) ((float) height * mViewScale);

		((View) view.getParent()).setPadding(l, t, mScreenWidth - w - l, mScreenHeight - h - t);
	}

	/**
	 * Hides the view, then tears it down with its registered runnable; views without one are
	 * removed from the WindowManager.
	 */
	public void delView(int handle) {
		final View view = mViews.get(handle);
		final Runnable func = mViewsReleaseFunc.get(handle);

		if (view != null) {
			view.setVisibility(View.GONE);

			if (func != null) {
				func.run();
			} else {
				AppActivity.mActivity.getWindowManager().removeView(view);
			}
		}

		// Both entries are dropped even if the handle was unknown, so a repeated delView does
		// nothing.
		mViews.remove(handle);
		mViewsReleaseFunc.remove(handle);
	}

	/**
	 * Installs a fresh WebViewClient on each call, turns on JavaScript, switches off zoom, then
	 * loads the URL. Unknown handles are ignored.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebViewUrl(int handle, String url) {
		final WebView view = (WebView) mViews.get(handle);
		if (view != null) {
			final int hd = handle;
			view.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					LuaEvent.onWebViewDidFinishLoad(hd, 1);
					// The spinner is driven only for visible views, so pages loading in a hidden
					// view do not show or hide the global loading indicator.
					if (view.getVisibility() == View.VISIBLE) {
						LuaEvent.HideLoading();
					}
					view.requestFocus();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					if (view.getVisibility() == View.VISIBLE) {
						LuaEvent.ShowLoading();
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Reports failure (0) for the handle and always hides the spinner, because
					// onPageFinished may still report 1 afterwards.
					LuaEvent.onWebViewDidFinishLoad(hd, 0);
					LuaEvent.HideLoading();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every path returns true, so the web view never follows a link by itself;
					// each URL is either loaded explicitly, handed to another app, or only
					// reported to the script.
					boolean isEnd = false;

					if (url.indexOf(lanveriaSchemes) == 0) {
						LuaEvent.onWebViewShouldStartLoad(hd, url.substring(lanveriaSchemes.length()));
						isEnd = true;
					} else if (url.startsWith(alipaySchemes)) {
						Intent intent = null;
					    try {
					        // Parses the URL as an intent URI. A malformed one is logged and
					        // swallowed by returning true.
					        intent = Intent.parseUri(url, 0);
					    } catch (URISyntaxException e) {
					        e.printStackTrace();
					        return true;
					    }
					    if (intent != null) {
					        intent.addCategory(Intent.CATEGORY_BROWSABLE);
					        // Clearing the explicit component and selector and adding
					        // CATEGORY_BROWSABLE means the intent can only reach activities that
					        // accept browsable links.
					        intent.setComponent(null);
					        intent.setSelector(null);
					        // Starts the activity only if one resolves, so no
					        // ActivityNotFoundException is thrown.
					        if (intent.resolveActivity(AppActivity.mActivity
					                .getPackageManager()) != null) {
					        	AppActivity.mActivity.startActivity(intent);
					        }
					    }
					    isEnd = true;
					} else if (url.indexOf("jump") < 1 && !url.contains("buy=")) {
						view.loadUrl(url);
						LuaEvent.shouldOverrideUrlLoading(hd, url);
						isEnd = true;
					} else {// 返回游戏
						Log.d("Activity Goto",
								"Now  here is Utility shouldOverrideUrlLoading");
						// Only reports the URL to the script and does not load it.
						LuaEvent.shouldOverrideUrlLoading(hd, url);
						isEnd = true;
					}

					return isEnd;
				}
			});
			// A plain WebChromeClient is set so the page gets default chrome handling.
			view.setWebChromeClient(new WebChromeClient());
			view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings setting = view.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setSupportZoom(false);
			setting.setLoadWithOverviewMode(true);
			setting.setBuiltInZoomControls(false);
			setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			
			view.loadUrl(url);
		}
	}

	/**
	 * Returns false for unknown handles as well as for views with no history.
	 */
	public boolean canGoBackWebView(int handle) {
		final WebView view = (WebView) mViews.get(handle);
		if (view != null)
			return view.canGoBack();

		return false;
	}

	public void goBackWebView(int handle) {
		final WebView view = (WebView) mViews.get(handle);
		if (view != null)
			view.goBack();
	}

	/**
	 * Unknown handles are ignored, as in hideView.
	 */
	public void showView(int handle) {
		View view = mViews.get(handle);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hideView(int handle) {
		View view = mViews.get(handle);
		if (view != null)
			view.setVisibility(View.GONE);
	}

	/**
	 * Vibrates for 300 ms; needs init to have fetched the vibrator.
	 */
	public void deviceShake() {
		mVibrator.vibrate(300);
	}

	public boolean isLoading() {
		return mProgressShow;
	}

	/**
	 * Posts to the thread that runOnLuaThreadPost uses. With mask set, touches on the GL view are
	 * blocked until hideLoading.
	 */
	public void showLoading(final boolean mask) {
		AppActivity.mActivity.runOnLuaThreadPost(new Runnable() {
			public void run() {
				Log.d("Utility", "showLoading, mProgressShow = "
						+ mProgressShow);
				// Repeated calls while shown do nothing, so mask from a later call is not applied.
				if (mProgressShow) {
					return;
				}

				if (mask && AppActivity.mActivity.mGLView != null) {
					AppActivity.mActivity.mGLView.setCanTouch(false);
				}

				mProgressShow = true;

				// Turns around the view's centre once every 800 ms and repeats forever (repeat
				// count -1).
				RotateAnimation animation = new RotateAnimation(0f, 359f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

				animation.setDuration(800);
				animation.setRepeatCount(-1);
				// Steps the rotation in twelve jumps. Example: input 0.5 gives floor(6)/12 = 0.5,
				// and input 0.55 gives 6/12 as well, so the image holds for about 67 ms per step.
				animation.setInterpolator(new Interpolator() {
					@Override
					public float getInterpolation(float input) {
						// 分成12格跳动旋转
						return (float) Math.floor(input * 12) / 12;
					}
				});

				mProgress.setAnimation(animation);
				animation.start();
				mProgress.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Touch is re-enabled before the shown check, so this call also unblocks input when no spinner
	 * is showing.
	 */
	public void hideLoading() {
		AppActivity.mActivity.runOnLuaThreadPost(new Runnable() {
			public void run() {
				Log.d("Utility", "hideLoading");
				if (AppActivity.mActivity.mGLView != null) {
					AppActivity.mActivity.mGLView.setCanTouch(true);
				}

				if (!mProgressShow) {
					return;
				}
				mProgressShow = false;

				mProgress.setAnimation(null);

				mProgress.setVisibility(View.GONE);
			}
		});
	}

	public float getBatteryInfo() {
		return mBatteryLevel;
	}

	/**
	 * Notifies HandMachine of the exit before ending the process; killProcess ends it without that
	 * notice.
	 */
	public void exitApp() {
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_EXIT_APP, "");
		AppGame.terminateProcess();
	}

	public void killProcess() {
		AppGame.terminateProcess();
	}

	/**
	 * Opens the URL with ACTION_VIEW. With force set, the process is ended right after starting
	 * the activity.
	 */
	public void updateApp(String url, boolean force) {
		Uri uri = Uri.parse(url);

		if (uri != null) {
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			AppActivity.mActivity.startActivity(it);
		}

		if (force) {
			AppActivity.terminateProcess();
		}
	}

	/**
	 * Restarts the app: a pending launch intent is scheduled and the current process is
	 * terminated.
	 */
	public void rebootApp() {
		Intent it = AppActivity.mActivity.getPackageManager()
				.getLaunchIntentForPackage(
						AppActivity.mActivity.getPackageName());
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent startit = PendingIntent
				.getActivity(AppActivity.mActivity, 0, it,
						PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) AppActivity.mActivity
				.getSystemService(Context.ALARM_SERVICE);
		// The alarm fires 2000 ms from now with RTC, which does not wake the device, so the
		// relaunch can be delayed while it sleeps.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, startit);
		AppActivity.terminateProcess();
	}

	/**
	 * The OK button reports 1 and the cancel button reports 0 through onAlertButtonClick.
	 */
	public void showAlert(String title, String content, String cancelText,
			String okText, boolean autohide) {
		AppActivity.mActivity.showDialog(title, content,

				okText, new Runnable() {
					public void run() {
						LuaEvent.onAlertButtonClick(1);
					}
				}, null, cancelText, new Runnable() {
					public void run() {
						LuaEvent.onAlertButtonClick(0);
					}
				});
	}

	public void hitAlert() {
		AppActivity.mActivity.dismissDialog();
	}

	/**
	 * Shows a dialog with a single button, labelled by the "reboot" string, that restarts the app
	 * through rebootApp.
	 */
	public void popupErrorDialog(String msg) {
		String okText = AppActivity.mActivity.getString(AppGame
				.GetString("reboot"));
		String errorTitleMsg = AppActivity.mActivity.getString(AppGame
				.GetString("error_title"));
		AppActivity.mActivity.showDialog(errorTitleMsg, msg, okText,
				new Runnable() {
					public void run() {
						rebootApp();
					}
				}, null, null, null);
	}

	/**
	 * Opens a chooser for a 256x256 image cropped at 1:1 and returned inline. The URL and schema
	 * are kept in static fields so onActivityResult can start the upload.
	 */
	public void uploadImage(String url, String schema) {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);

		// Stored before launching, because the result arrives in a later call and may follow
		// activity recreation.
		mActivityActionValues.put("url", url);
		mActivityActionValues.put("data", schema);
		mActivityActionCode = PHOTO_PICKED_WITH_DATA;

		String msg = UtilTool.getMsg(AppGame.GetString("selportrait_title"));
		// 取得相片后返回本画面
		AppActivity.mActivity.startActivityForResult(Intent.createChooser(
				intent, msg), PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * 上传dump崩溃日志文件
	 * */
	public void upDumpFile(String url, String schema, String filepath) {

		// Delegates the file upload entirely to UploadFile with the activity, path, schema and
		// URL.
		UploadFile uploadFile = new UploadFile();
		uploadFile.onThreadRun(AppActivity.mActivity, filepath, schema, url);

	}

	/**
	 * time is in seconds. Zero posts a notification now under the given key; any other value
	 * schedules an alarm instead.
	 */
	public void startNotification(String key, String content, int time) {
		// 当前界面的Intent
		Intent it = new Intent(AppActivity.mActivity, AppActivity.mActivity.getClass());
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// With time 0, when equals the current time; the notification opens this activity and
		// cancels itself when tapped.
		if (time == 0) {
			Notification n = new Notification();
			int icon = AppGame.GetDrawable("icon");
			long when = System.currentTimeMillis() + (long) time * 1000;

			n.icon = icon;
			n.tickerText = content;
			n.when = when;
			n.flags |= Notification.FLAG_AUTO_CANCEL;

			PendingIntent pi = PendingIntent.getActivity(AppActivity.mActivity,
					0, it, PendingIntent.FLAG_UPDATE_CURRENT);

			n.setLatestEventInfo(
					AppActivity.mActivity,
					AppActivity.mActivity.getString(AppGame
							.GetString("app_name")), content, pi);

			NotificationManager nm = (NotificationManager) AppActivity.mActivity
					.getSystemService(Activity.NOTIFICATION_SERVICE);
			nm.notify(key, 1, n);
		} else {

			// The alarm goes off 10 seconds after the requested delay: time 60 fires about 70
			// seconds from now.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis() + (long) time * 1000);
			calendar.add(Calendar.SECOND, 10); // 再延后10秒

			// The delayed branch wraps the activity intent as a broadcast PendingIntent with
			// request code 0 and sets it with RTC_WAKEUP.
			PendingIntent pi = PendingIntent.getBroadcast(AppActivity.mActivity,
					0, it, 0);
			AlarmManager am = (AlarmManager) AppActivity.mActivity
					.getSystemService(Activity.ALARM_SERVICE);

			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		}
	}

	// \brief 判断网络是否可用
	public boolean isNetworkAvailable() {
		// Returns true only if an active network exists and is both available and connected; as a
		// side effect it caches that network's type name and type.
		ConnectivityManager mgr = (ConnectivityManager) AppActivity.mActivity
				.getSystemService(AppActivity.CONNECTIVITY_SERVICE);
		if (mgr != null) {
			NetworkInfo netinfo = mgr.getActiveNetworkInfo();
			if (netinfo != null) {
				mNetworkTypeName = netinfo.getTypeName();
				mNetworkType = netinfo.getType();
				netinfo.getSubtypeName();
				if (netinfo.isAvailable() && netinfo.isConnected()) {
					return true;
				}

			}
		}

		return false;
	}

	/*
	 * \brief 设置快捷方式
	 */
	public void addShortcut() {
		// A preference flag limits the install-shortcut broadcast to one send per app data
		// lifetime; clearing app data sends it again.
		final String keepkey = "InstallShortcut";
		SharedPreferences settings = AppActivity.mActivity
				.getSharedPreferences(keepkey, 0);
		boolean addshortcut = settings.getBoolean(keepkey, false);

		if (!addshortcut) {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			// 快捷方式的名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppActivity.mActivity
					.getString(R.string.app_name));

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(
							AppActivity.mActivity, R.drawable.icon));
			// Asks the launcher not to create a second shortcut with the same name.
			shortcut.putExtra("duplicate", false); // 不允许重复创建
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent
					.setClass(AppActivity.mActivity, AppActivity.mActivity.getClass());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
			AppActivity.mActivity.sendBroadcast(shortcut);
			// 记录已安装
			SharedPreferences.Editor e = settings.edit();
			// The flag is written with commit so that it is saved before the method returns.
			e.putBoolean(keepkey, true);
			e.commit();
		}
	}

	/**
	 * Opens the URL with ACTION_VIEW; if no activity can handle it, nothing happens.
	 */
	public void openUrl(String url) {
		try {
			Uri uri = Uri.parse(url);

			if (uri != null) {
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				AppActivity.mActivity.startActivity(it);
			}
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * Reads the system brightness, normally 0 to 255; if the setting is missing, 0xff (full
	 * brightness) is returned.
	 */
	public int getBrightness() {
		ContentResolver contentRes = AppActivity.mActivity.getContentResolver();
		int brightness;

		try {
			brightness = Settings.System.getInt(contentRes,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			brightness = 0xff;
			e.printStackTrace();
		}

		return brightness;
	}

	/**
	 * Forces manual brightness mode, applies the value to this window at once, then stores it as
	 * the system setting and notifies observers of that setting.
	 */
	public void setBrightness(int brightness) {
		ContentResolver contentRes = AppActivity.mActivity.getContentResolver();
		Settings.System.putInt(contentRes,
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		WindowManager.LayoutParams lp = AppActivity.mActivity.getWindow().getAttributes();
		// Maps 0 to 255 onto the window's 0 to 1 range: 128 becomes about 0.502.
		lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
		AppActivity.mActivity.getWindow().setAttributes(lp);
		Uri uri = Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Settings.System.putInt(contentRes, Settings.System.SCREEN_BRIGHTNESS,
				brightness);
		contentRes.notifyChange(uri, null);
	}

	/**
	 * Draws the view into an ARGB_8888 bitmap of its current size and saves it as PNG in the app's
	 * private files directory. A view with zero width or height makes createBitmap throw.
	 */
	public static File screenshot(Activity context, View view) {

		// 产生一个缓存的bitmap
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The name is fixed, so every call overwrites the same file.
		String realName = "screenshot_" + ".png";
		byte[] temp = bitmapToBytes(bitmap);
		if (temp != null) {
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(context.openFileOutput(realName,
						Context.MODE_PRIVATE));
				bos.write(temp, 0, temp.length);
				bos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The File is returned even when writing failed, so callers should check that it exists.
		String filePath = context.getFilesDir().getAbsolutePath() + "/"
				+ realName;
		return new File(filePath);
	}

	/**
	 * Encodes the bitmap as a full-quality PNG in memory; returns null only for a null bitmap.
	 */
	private static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	public static String getPhoneNum() {
		TelephonyManager tm = (TelephonyManager) AppActivity.mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * Walks every interface and address and returns the first non-loopback address whose text form
	 * is IPv4. Returns null if there is none or if listing interfaces fails.
	 */
	public static String GetIPAddress() {
		try {
			List<NetworkInterface> nilist = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			Iterator<NetworkInterface> iterator = nilist.iterator();
			while (iterator.hasNext()) {
				NetworkInterface ni = iterator.next();
				List<InetAddress> ialist = Collections.list(ni
						.getInetAddresses());
				Iterator<InetAddress> iter_netAdr = ialist.iterator();
				while (iter_netAdr.hasNext()) {
					InetAddress address = iter_netAdr.next();
					if (!address.isLoopbackAddress()) {
						String ipv4 = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipv4))
							return ipv4;
					}
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}

	/**
	 * Zips a single file next to itself and returns the archive path, or "" on failure.
	 */
	public static String zipFile(final String filepath) {
		String[] endFilePathArr = filepath.split(",");
		// Only the last comma-separated path is zipped. Example: "d/a.log,d/b.dmp" produces
		// d/b.zip holding one entry named "b.dmp".
		String endFilePath = endFilePathArr[endFilePathArr.length - 1];
		File f = new File(endFilePath);
		String fileName = "";
		// Without a dot in the path, fileName stays empty and the archive path becomes ".zip".
		int dotIndex = endFilePath.lastIndexOf(".");
		if (dotIndex != -1) {
			fileName = endFilePath.substring(0, dotIndex);
		}
		String zipFilePath = fileName + ".zip";
		BufferedInputStream bis = null;
		ZipOutputStream zos = null;
		try {
			FileInputStream fis = new FileInputStream(f);
			bis = new BufferedInputStream(fis);
			byte[] buf = new byte[1024];
			FileOutputStream fos = new FileOutputStream(zipFilePath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			zos = new ZipOutputStream(bos);
			ZipEntry ze = new ZipEntry(f.getName());
			zos.putNextEntry(ze);
			while (true) {
				int len = bis.read(buf);
				if (len == -1) {
					break;
				}
				zos.write(buf, 0, len);
				zos.flush();
			}
			bis.close();
			zos.close();
		} catch (Exception e) {
			// A half-written archive is deleted and the empty-string result tells the caller it
			// failed.
			new File(zipFilePath).delete();
			zipFilePath = "";
		} finally {
			// Closing again here covers the exception path; the streams already closed on success
			// are closed a second time without effect.
			try {
				if (bis != null) {
					bis.close();
				}
				if (zos != null) {
					zos.close();
				}
			} catch (IOException e) {
			}
		}
		return zipFilePath;
	}

	/**
	 * Resolves a picked image URI to a file path: the DATA column of the first row when the
	 * resolver returns a cursor, otherwise the URI's own path.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = null;
		try {
			cursor = AppActivity.mActivity.getContentResolver().query(
					contentURI, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = "";
		// A null cursor, including one left null because the query threw, falls back to the path
		// part of the URI.
		if (cursor == null) { // 非媒体库来源，直接取路径
			result = contentURI.getPath();
		} else {
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			// If the cursor has no rows or no DATA column, the result stays "".
			if (cursor.moveToFirst() && idx >= 0) {
				result = cursor.getString(idx);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Decodes the image at a reduced sample size and then centre-crops it to exactly width x
	 * height.
	 */
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		// 显示原图片大小并压缩
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置为ture只获取图像的大小信息
		options.inJustDecodeBounds = true;
		// The first decode reads only the dimensions into options and returns no pixels.
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		// The smaller of the two ratios is used so that the decoded image still covers the target.
		// Example: 1000x800 to 50x50 gives ratios 20 and 16, so the sample size is 16.
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		// Images smaller than the target give a ratio of 0, which is raised to 1 so they are
		// decoded at full size.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为false
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// An unreadable file returns null, and the caller then falls back or skips the thumbnail.
		if (bitmap == null)
			return null;
		// 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Same sampling and cropping as getImageThumbnail, but it reads a drawable resource and does
	 * no null check on the decoded bitmap.
	 */
	private Bitmap getImageResThumbnail(int res, int width, int height) {
		Bitmap bitmap = null;
		// 显示原图片大小并压缩
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置为ture只获取图像的大小信息
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), res,
				options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为false
		bitmap = BitmapFactory.decodeResource(AppActivity.mActivity
				.getResources(), res, options);
		// 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	//选择图片
	public void choosePicture() {
		// Opens a chooser for any image without cropping; onActivityResult then saves a thumbnail
		// and reports the path.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("return-data", true);

		// Stored so the reply is routed to the feedback-picture branch of onActivityResult.
		mActivityActionCode = PHOTO_PICKED_WITHOUT_DATA;
		String msg = UtilTool
				.getMsg(AppGame.GetString("select_feedback_pic"));
		AppActivity.mActivity.startActivityForResult(
				Intent.createChooser(intent, msg), PHOTO_PICKED_WITHOUT_DATA);
	}

	//发送图片
	public void sendFeedbackPicture(String url, String schema, String data,
			String filePath) {
		// Hands the picture to UploadImage and reports status 1 with the returned URL, or status 0
		// with "".
		UploadImage upload = new UploadImage();
		upload.setCallback(new UploadImage.UploadImageCallback() {
			public void onSuccessed(String url) {
				LuaEvent.onSendFeedbackPicComplete(1, url);
			}

			public void onFailed() {
				LuaEvent.onSendFeedbackPicComplete(0, "");
			}

			public void onBeginUpload() {

			}
		});
		upload.sendFeedbackPicture(AppActivity.mActivity, url, schema, data,
				filePath);
	}

	
	/**
	 * Saves the pending request code and any stored parameters so a result arriving after
	 * recreation still matches in onActivityResult.
	 */
	public void onSaveInstanceState(Bundle outState) {  
        // 保存当前的requestCode及参数
        outState.putInt("mActivityActionCode", mActivityActionCode);  
        if(mActivityActionValues.get("url") != null){
        	outState.putString("mActivityActionValues.url", mActivityActionValues.get("url"));
        }
        if(mActivityActionValues.get("data") != null){
        	outState.putString("mActivityActionValues.data", mActivityActionValues.get("data"));
        }
     }

	/**
	 * Restores only the values that were saved; absent keys leave the current map entries in
	 * place.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {  
		// Becomes 0 if the key is missing, which matches neither request code.
		mActivityActionCode = savedInstanceState.getInt("mActivityActionCode");
	    String url = savedInstanceState.getString("mActivityActionValues.url");
	    String data = savedInstanceState.getString("mActivityActionValues.data");
	    if(url != null){
	    	mActivityActionValues.put("url", url);
	    }
	    if(data != null)
	    {
	    	mActivityActionValues.put("data", data);
	    }
	}
	
	/**
	 * Packs title, link, summary, image and fixed share options into a Bundle and passes it to
	 * QQConnect.
	 */
	public void shareToQQ(String title, String summary, String goToURL, String imageurl){
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", goToURL);
		params.putString("summary", summary);
		params.putString("imageUrl", imageurl);
		params.putString("appName", "星河四人斗地主");
		params.putInt("req_type", 1);
		params.putInt("cflag", 0x00);
		QQConnect.instance().doShareToQQ(params);
	}
	/**
	 * Uses the title for both title and summary, with a fixed target URL.
	 */
	public void shareToQzone(String title, String imageurl){
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", "http://ddz.example/");
		params.putString("summary", title);
        params.putString("imageUrl", imageurl);   //设置空间分享图片
        params.putString("appName", "星河斗地主");    //设置空间分享应用名称
        params.putInt("req_type", 1);      //设置空间分享类型 为图文类型 固定参数
        params.putInt("cflag", 0x01);
		QQConnect.instance().doShareToQzone(params);
	}
	
	/**
	 * Packs the given fields into a Bundle and lets WXShare build and send the share.
	 */
	public void shareToWeixin(String appid,int type,String title,String text,String imgPath,String webpageUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("appid",appid);
		
		bundle.putInt("type", type);
		bundle.putString("text", text);
		bundle.putString("title", title);
		bundle.putString("imgPath", imgPath);
		bundle.putString("webpageUrl", webpageUrl);
		
		WXShare.instance().shareToWeixin(bundle);
	}
	/**
	 * Same bundle as shareToWeixin but sent through the timeline share method.
	 */
	public void shareToWeixinTimeline(String appid,int type,String title,String text,String imgPath,String webpageUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("appid",appid);
		bundle.putInt("type", type);
		bundle.putString("title", title);
		bundle.putString("text", text);
		bundle.putString("imgPath", imgPath);
		bundle.putString("webpageUrl", webpageUrl);
		WXShare.instance().shareToWeixinTimeline(bundle);
	}
	
	public void shareToWeibo(String text,String imgPath) {
	}

	/**
	 * Unzips on a new background thread after creating the destination directory. It reports the
	 * source path with 1 or 0 from that thread.
	 */
	public void unzipFile(final String srcPath, final String destPath) {
		new Thread(new Runnable() {
			public void run() {
				File destDir = new File(destPath);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				boolean ret = ZipUtil.Unzip(srcPath, destPath);
				LuaEvent.onUnzipFileComplete(srcPath, ret ? 1 : 0);
			}
		}).start();
	}

	// 下载完成后弹出安装界面并发出通知
	public static void updateReplaceVersion(Context context, String uriString) {
		// Builds an install intent for the downloaded APK, posts a notification that repeats its
		// alert until handled and launches the installer right away.
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.parse("file://" + uriString),
				"application/vnd.android.package-archive");
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		Notification noti = new Notification(icon, "下载完成", when);
		// Assignment replaces any default flags, so only FLAG_INSISTENT is set.
		noti.flags = Notification.FLAG_INSISTENT;
		// Takes the text after the last slash and URL-decodes it for display: ".../my%20app.apk"
		// shows as "my app.apk".
		String fileName = uriString.substring(uriString.lastIndexOf("/") + 1);
		fileName = URLDecoder.decode(fileName);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				installIntent, 0);
		noti.setLatestEventInfo(context, "下载完成", fileName, contentIntent);
		((NotificationManager) AppActivity.mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, noti);
		// Starts the installer directly too; the notification stays for reopening it later.
		context.startActivity(installIntent);
	}

	/**
	 * Calls payResponseCallback in the page of the given handle by loading a javascript: URL;
	 * unknown handles are ignored.
	 */
	public void webviewPayResponseCallback(int handle, String result,
			String orderid, String msg) {
		WebView view = (WebView) mViews.get(handle);
		// Each argument is escaped and wrapped in double quotes. Example: result ok"1 becomes
		// "ok\"1" inside the call.
		String callbackString = "javascript:payResponseCallback(\""
				+ escapeJsString(result) + "\", \"" + escapeJsString(orderid)
				+ "\", \"" + escapeJsString(msg) + "\")";
		if (view != null) {
			view.loadUrl(callbackString);
		}
	}

	// 转义后可安全放入JS双引号字符串
	private static String escapeJsString(String value) {
		// A null value becomes the text null, so it reaches the page as the string "null", not as
		// JS null.
		if (value == null) {
			return "null";
		}
		// Backslashes must be doubled first; if quotes were escaped first, their added backslashes
		// would be doubled too, turning a"b into a\\"b and ending the string early.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Launches the app with the fixed package name if it has a launch intent; otherwise does
	 * nothing.
	 */
	public void goBackToAlipayApp() {
		Intent intent = AppActivity.mActivity.getPackageManager()
				.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
		if (intent != null) {
			AppActivity.mActivity.startActivity(intent);
		}
	}
}
