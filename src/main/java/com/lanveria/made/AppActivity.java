/*
 * Hosts the game. onCreate publishes the activity in mActivity, creates the main-looper handler
 * and runs the subclass hook onBeforeInitGL. It then stacks the game view, the main layout and a
 * start-screen image, shows a loading dialog, picks the image folder, and initialises Utility,
 * AppBitmap and LuaEvent. Handler messages 3 and 7 remove the start screen and the loading dialog,
 * two others arm or cancel a delayed exit, and all the rest go to onHandleMessage. Lifecycle and
 * key events are passed on to Utility, LuaEvent and the subclass hooks.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.lanveria.doubleddz_mm.BuildConfig;
import com.lanveria.doubleddz_mm.R;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's activity: it owns the main-thread handler, the Lua thread, the game view and the
 * native bridge to the Lua engine. AppGame fills in the hooks.
 */
public abstract class AppActivity extends Activity {

	/**
	 * Set in onCreate and read by the static helpers of the other classes. It is null before the
	 * first onCreate.
	 */
	public static AppActivity mActivity;
	/**
	 * Screen density from the display metrics, e.g. 2.0 when one dp is two pixels.
	 */
	public static float dim;
	private static Handler mHandler;

	/**
	 * A single thread, so work given to runOnLuaThread runs one item at a time, in the order it
	 * was given.
	 */
	private final ExecutorService mLuaThread = Executors.newSingleThreadExecutor();
	/**
	 * Ends with a file separator so callers append names directly. It stays null when external
	 * storage is not mounted.
	 */
	public String mImagePath;
	public GameView mGLView;
	public Timer mTimer;
	private ImageView mStartScreen;
	private Dialog mLoadDialog;
	private Dialog mDialog;

	// The engine's bridge: named dictionaries and Lua calls.
	public static native void dict_set_string(String dict, String key, String value);
	public static native void dict_set_int(String dict, String key, int value);
	public static native void dict_set_double(String dict, String key, double value);
	public static native String dict_get_string(String dict, String key);
	public static native int dict_get_int(String dict, String key, int defaultValue);
	public static native double dict_get_double(String dict, String key, double defaultValue);
	public static native void call_lua(String name);
	public static native void setBackgroundMusicVolume(float volume);
	public static native void setEffectsVolume(float volume);

	protected abstract void onBeforeInitGL();
	protected abstract void onHandleMessage(Message msg);
	protected abstract boolean onHandleKeyDown(int keycode, KeyEvent event);
	protected abstract void showDialog(String title, String message);

	/** The game view; the engine's renderer draws into it. */
	public static class GameView extends GLSurfaceView {
		private boolean mCanTouch = true;

		public GameView(Context context) {
			super(context);
			setFocusableInTouchMode(true);
		}

		public void setCanTouch(boolean canTouch) {
			mCanTouch = canTouch;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// With touch off, the event is dropped and reported as not handled.
			return mCanTouch && super.dispatchTouchEvent(event);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Keys reaching the view go to the activity, so onHandleKeyDown sees them.
			return mActivity.onKeyDown(keyCode, event);
		}
	}

	public static Handler getHandler() {
		return mHandler;
	}

	public void runOnLuaThread(Runnable runnable) {
		mLuaThread.execute(runnable);
	}

	public void runOnLuaThreadPost(Runnable runnable) {
		// Runs on the UI thread, not on the Lua executor.
		runOnUiThread(runnable);
	}

	public String getImagePath() {
		return mImagePath;
	}

	public static boolean isDebug() {
		return BuildConfig.DEBUG;
	}

	public static String getCpuType() {
		return Build.CPU_ABI;
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so the hooks and inits below can reach the activity statically.
		mActivity = this;
		if (isDebug()) {
			Log.init(this, 1);
		}
		// Bound to the main looper, so messages sent from any thread are handled on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handle(msg);
			}
		};
		dim = getResources().getDisplayMetrics().density;
		onBeforeInitGL();

		mGLView = new GameView(this);
		// The game view goes in first, so the layout and then the start screen lie over it. The
		// start screen covers it until message 3.
		setContentView(mGLView);
		addContentView(getLayoutInflater().inflate(R.layout.main, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mStartScreen = new ImageView(this);
		mStartScreen.setImageResource(R.drawable.icon);
		addContentView(mStartScreen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Stays up until message 7.
		mLoadDialog = ProgressDialog.show(this, null, null);

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File images = new File(Environment.getExternalStorageDirectory(), getPackageName() + "/images");
			images.mkdirs();
			mImagePath = images.getAbsolutePath() + File.separator;
		} else {
			showDialog(getString(R.string.noticeTitle), getString(R.string.no_sdcard));
		}

		Utility.instance.init(this);
		AppBitmap.setContext(this);
		LuaEvent.init();
	}

	private void handle(Message msg) {
		switch (msg.what) {
		case 3:
			if (mStartScreen != null) {
				((ViewGroup) mStartScreen.getParent()).removeView(mStartScreen);
				mStartScreen = null;
			}
			break;
		case 7:
			mLoadDialog.dismiss();
			break;
		case HandMachine.HANDLER_START_NOTIFICATION_EXITAPP:
			// The earlier timer is cancelled, so at most one exit is pending. The delay is the
			// "time" extra, in milliseconds.
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer fires on its own thread, so the notification and the exit are
					// posted to the main handler.
					mHandler.post(new Runnable() {
						public void run() {
							Utility.instance.startNotification(getString(R.string.exitAppTitle),
									getString(R.string.exitAppMessage), 0);
							Utility.instance.exitApp();
						}
					});
				}
			}, msg.getData().getLong("time"));
			break;
		case HandMachine.HANDLER_CANCEL_NOTIFICATION_EXITAPP:
			if (mTimer != null) {
				mTimer.cancel();
			}
			break;
		default:
			onHandleMessage(msg);
			break;
		}
	}

	public void showDialog(String title, String content, String okText, final Runnable okRunnable,
			Runnable unused, String cancelText, final Runnable cancelRunnable) {
		// Each button is added only when its text is not null. Its runnable must then be non-null,
		// because the click calls it directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(content);
		if (okText != null) {
			builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					okRunnable.run();
				}
			});
		}
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cancelRunnable.run();
				}
			});
		}
		// Only the latest dialog is kept, so dismissDialog closes that one.
		mDialog = builder.create();
		mDialog.show();
	}

	public void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The subclass hook goes first. When it returns true, the default handling is skipped.
		return onHandleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Utility hears the pause before Lua does.
		Utility.instance.onPause();
		LuaEvent.resignActive();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utility.instance.onResume();
		LuaEvent.becomeActive();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utility.instance.onSaveInstanceState(outState);
		LuaEvent.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Utility.instance.onRestoreInstanceState(savedInstanceState);
	}
}
