/*
 * Starts background downloads of three zip resource packages (animation, expression, sound) to
 * external storage. Each start method first checks that the card exists and picks a task, then
 * builds the URL and paths through genUriByKind and genPathByKind. It hands them to the task with
 * setDownInfo before calling execute. The uri, dpath and rpath fields are scratch values that
 * every start call overwrites.
 */
package com.lanveria.entity.resdown;

import android.os.AsyncTask;

import com.lanveria.entity.common.SDTools;

import java.io.File;

public class ManageResDown{
	/**
	 * Kind codes for the two gen methods; any other value makes them return null.
	 */
	private static final int ANIMATION=1;
	private static final int EXPRESSION=2;
	private static final int SOUND=3;
	
	private String dpath=null;
	private String rpath=null;
	private String uri=null;
	private ResDownTask aniDownTask=null;
	private ResDownTask expDownTask=null;
	private ResDownTask soundDownTask=null;
	
	/**
	 * Root folder for extracted packages; each start method appends a package name to form the
	 * task's folderPath.
	 */
	public static final String RESOURCE_PATH=SDTools.getSDCardRoot()+File.separator+"lanveria_lordland_res"+File.separator;
	private static String commonuri="http://res.example/mobile/downloadpackage/";
	
	private static String animation="animation";
	private static String expression="expression";
	private static String sound="sound";
	private static String appendix=".zip";
	
	
	
	/**
	 * @Description: 开始表情动画下载（excute在主线程中执行）
	 */
	public void startDownAnimation(){
		if (SDTools.isSDCardExist()) {
			// An AsyncTask can be executed only once, so a task that is running or finished is
			// replaced, while one that never started is reused.
			if (aniDownTask==null || aniDownTask.getStatus()!=AsyncTask.Status.PENDING) {
				aniDownTask=new ResDownTask();
			}
			uri=genUriByKind(ANIMATION);
			dpath=genPathByKind(ANIMATION);
			rpath=RESOURCE_PATH+animation;
			aniDownTask.setDownInfo(uri, dpath,rpath);
			// Per the doc comment, this must run on the main thread; ResDownTask ignores the 0
			// argument.
			aniDownTask.execute(0);
		} 
	}
	
	/**
	 * @Description: 开始表情下载（excute在主线程中执行）
	 */
	public void startDownExpression(){
		if (SDTools.isSDCardExist()) {
			if (expDownTask==null || expDownTask.getStatus()!=AsyncTask.Status.PENDING) {
				expDownTask=new ResDownTask();
			}
			uri=genUriByKind(EXPRESSION);
			dpath=genPathByKind(EXPRESSION);
			rpath=RESOURCE_PATH+expression;
			expDownTask.setDownInfo(uri, dpath,rpath);
			expDownTask.execute(0);
		} 
	}
	
	/**
	 * @Description: 开始音效下载（excute在主线程中执行）
	 */
	public void startDownSound(){
		if (SDTools.isSDCardExist()) {
			if (soundDownTask==null || soundDownTask.getStatus()!=AsyncTask.Status.PENDING) {
				soundDownTask=new ResDownTask();
			}
			uri=genUriByKind(SOUND);
			dpath=genPathByKind(SOUND);
			rpath=RESOURCE_PATH+sound;
			soundDownTask.setDownInfo(uri, dpath,rpath);
			soundDownTask.execute(0);
		}
	}
	
	
	public void deleteDownRes(){
	}
	
	/**
	 * @Description: 根据资源包类型分别生成相应的uri
	 * @Return: uri
	 */
	private String genUriByKind(int kind){
		String uri = null;
		switch (kind) {
		case ANIMATION:
			uri=commonuri+animation+appendix;
			break;
		case EXPRESSION:
			uri=commonuri+expression+appendix;
			break;
		case SOUND:
			uri=commonuri+sound+appendix;
			break;
		default:
			break;
		}
		return uri;
	}
	
	/**
	 * @Description: 根据资源包类型分别生成相应的存放路径（sd卡中）
	 * @Return: filePath
	 */
	private String genPathByKind(int kind){
		String filePath = null;
		switch (kind) {
		case ANIMATION:
			filePath=SDTools.getSDCardRoot()+File.separator+animation+appendix;
			break;
		case EXPRESSION:
			filePath=SDTools.getSDCardRoot()+File.separator+expression+appendix;
			break;
		case SOUND:
			filePath=SDTools.getSDCardRoot()+File.separator+sound+appendix;
			break;
		default:
			break;
		}
		return filePath;
	}
}
