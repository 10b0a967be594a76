package com.lanveria.entity.images;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.php.PHPPost;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadImage2 {
	public static final String TAG = DownLoadImage2.class.getSimpleName(); 
	private static DownLoadImage2 sInstance = null;
    /**
     * Lazy singleton with no locking, so it should only be obtained from one thread.
     */
    public static DownLoadImage2 getInstance() {
        if (sInstance == null) {
            sInstance = new DownLoadImage2();
        }
        return sInstance;
    }
    private Queue<String>                 mDataQueue;
    private Queue<ImageInfo>              mCallbackQueue;

    /**
     * -1 means no download task is running. 0 marks a task as started but not yet executing, so a
     * second addData does not start another one.
     */
    private long                          mCurrentDownloadThreadId;

    private DownloadImageTask             mDownloadImageTask;
    private DownLoadImage2(){
    	mDataQueue = new ConcurrentLinkedQueue<String>();
    	mCallbackQueue = new ConcurrentLinkedQueue<DownLoadImage2.ImageInfo>();
    	mCurrentDownloadThreadId = -1;
    	mDownloadImageTask = null;
    }
    
    private String imageName = "";
	private String imageUrl;
	
	private String strImagPath = AppActivity.mActivity.getImagePath();
	
	/**
	 * Takes JSON holding imgName and imgUrl. If the image is already saved, Lua is told at once;
	 * otherwise the raw JSON is queued. A JSON error still queues the data.
	 */
	public void addData(String data){
		boolean isExists = false;
		try {
			JSONObject jsonResult = new JSONObject(data);
			String imageName = jsonResult.getString("imgName");
			String imageUrl = jsonResult.getString("imgUrl");
			isExists = SDTools.isExist(AppActivity.mActivity, strImagPath, imageName);
			if (isExists) {
				sendImageName(imageUrl, imageName, true);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// make sure AsyncTask can be loaded before queuing the download
				try {
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return;
				}
				mDataQueue.add(data);
				if (mCurrentDownloadThreadId == -1) {
					mCurrentDownloadThreadId = 0;
					try {
						mDownloadImageTask = new DownloadImageTask();
						mDownloadImageTask.execute();
					} catch (NoClassDefFoundError e) {
						e.printStackTrace();
					}
				}
	}
    private class DownloadImageTask extends AsyncTask<Void, Integer, Void> {
    	
    	@Override
    	protected void onPreExecute() {
    		mCurrentDownloadThreadId = Thread.currentThread().getId();
    		super.onPreExecute();
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			// A single task drains the queue until it is empty, downloading one image at a time.
			// If loading a bitmap fails, Lua is told with no path for that entry.
			while (true) {
				String loadData = mDataQueue.poll();
				if (loadData == null) {
					return null;
				}
				try {
					JSONObject jsonResult = new JSONObject(loadData);
					// These fields are shared with the task, so a bad JSON entry is skipped rather
					// than loading with the previous entry's name and URL.
					imageName = jsonResult.getString("imgName");
					imageUrl = jsonResult.getString("imgUrl");
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				Bitmap bitmap = PHPPost.loadPic(imageUrl);
				if (bitmap != null) {
					boolean ret = SDTools.saveBitmap(AppActivity.mActivity, strImagPath, imageName, bitmap);
					bitmap.recycle();
					sendImageName(imageUrl, imageName, ret);
				} else {
					sendImageName(imageUrl, imageName, false);
				}
			}
		}
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		super.onProgressUpdate(values);
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		// Resetting to -1 lets the next addData start a new task. Data queued after the final
    		// poll but before this reset gets a new task here.
    		mCurrentDownloadThreadId = -1;
    		if (!mDataQueue.isEmpty()) {
    			mCurrentDownloadThreadId = 0;
    			mDownloadImageTask = new DownloadImageTask();
    			mDownloadImageTask.execute();
    		}

    		super.onPostExecute(result);
    	}
    }
    
    private class ImageInfo{
    	private String mUrl;
    	private String mName;
    	private boolean mSuccess;

    	public ImageInfo(String url,String name, boolean bsuccess){
    		mUrl = url;
    		mName = name;
    		mSuccess = bsuccess;
    	}

    	public String getUrl() {
			return mUrl;
		}
		
		public String getName() {
			return mName;
		}
		
		public boolean getSuccess() {
			return mSuccess;
		}
		
    }
    
    /**
     * Posts to the Lua thread. On success the name gets ".png" appended; on failure the name
     * passed is null.
     */
    public void sendImageName(final String url,final String name, final boolean savesucess) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (savesucess) {
					LuaEvent.onImageDownloadComplete(url, name + ".png");
				}else {
					LuaEvent.onImageDownloadComplete(url, null);
				}
			}
		});
	}
}
