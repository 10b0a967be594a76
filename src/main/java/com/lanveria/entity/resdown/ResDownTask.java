/*
 * Downloads one zip over HTTP into a temporary file on a background thread, then unzips it into
 * the activity's image path and deletes the file. setDownInfo must be called before execute.
 * downLoad streams the file in 1 KB chunks, publishes percent progress and calls itself again on
 * IOException. Only a pass that reaches 100 percent sets isDownloadDone, which gates the unzip
 * step.
 */
package com.lanveria.entity.resdown;

import android.os.AsyncTask;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.made.AppActivity;
import com.lanveria.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResDownTask extends AsyncTask<Integer, Integer, Integer>{

	private HttpURLConnection conn=null;
	private String tempPath=null;
	private String uri=null;
	private String folderPath;
	/**
	 * Bytes written so far, and the start of the Range header; reset to 0 at the start of each
	 * attempt, so a retry starts from the beginning.
	 */
	private int offset;
	private static final int RECON=5;
	/**
	 * Retry counter, reset on every execution of doInBackground.
	 */
	private int recon=0;
	private boolean isDownloadDone=false;
	InputStream is;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		recon=0;
		isDownloadDone=false;
		downLoad();
		if (isDownloadDone) {
			// Extraction targets getImagePath, not folderPath; the zip is deleted afterwards.
			ZipUtil.Unzip(tempPath, AppActivity.mActivity.getImagePath());
			SDTools.isFolderEmpty(folderPath);
			SDTools.deleteFile(tempPath);
		}
		return null;
	}
	
	/**
	 * 设置下载信息
     * @param uri 下载资源路径 zip、jar等
     * @param dpath 存放在sd卡中的路径
     * @param rpath 解压缩后文件夹存放的路径
     */
	public void setDownInfo(String uri,String dpath,String rpath){
		this.uri=uri;
		this.tempPath=dpath;
		this.folderPath=rpath;
	}
	
	/**
	 * @Description: 下载资源包 (isDownloadDone 初值为false，下载完毕后为true)
	 */
	private void downLoad(){
		RandomAccessFile randomFile = null;
		try {
			try {
				int rate = 0;
				offset = 0;
				conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(6 * 1000);
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
				conn.setDoInput(true);
				// getContentLength gives -1 when the size is unknown, and rate is then 100 after
				// each chunk. With 2048 bytes, the first chunk gives 1024*100/2048 = 50; the 100L
				// keeps the product from overflowing an int on large files.
				int fileLenth = conn.getContentLength();
				conn.connect();
				is = conn.getInputStream();
				File file = new File(tempPath);
				if (!file.exists()) {
					file.createNewFile();
				}
				randomFile = new RandomAccessFile(file,
						"rw");
				randomFile.seek(offset);
				byte[] buffer = new byte[1024];
				int length = 0;
				while (-1 != (length = is.read(buffer, 0, 1024))) {
					randomFile.write(buffer, 0, length);
					offset += length;
					rate = fileLenth > 0 ? (int) (offset * 100L / fileLenth) : 100;
					this.publishProgress(rate);
				}
				// A stream that ends short of a known length leaves rate below 100, so nothing is
				// unzipped.
				if (100<=rate) {
					isDownloadDone=true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("LANVERIA", "reconnect...");
				// Post-increment against RECON 5 allows retries while recon is 0 to 4, so at most
				// five extra attempts.
				if (recon++<RECON) {
					downLoad();					
				} 
			}
		} finally {
			conn.disconnect();
			try {
				if (is!=null) {
					is.close();
				}
				if (randomFile!=null) {
					randomFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			offset = 0;
		}
	}
}
