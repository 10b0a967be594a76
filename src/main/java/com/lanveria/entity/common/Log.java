package com.lanveria.entity.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Log
 */
public class Log {
	
	private static int num;
	
	public static String LOG_PATH = "log";
	/**
	 * log文件名
	 */
	private final static String		LOG_FILE			= "log";
	/**
	 * log 文件名后缀
	 */
	private final static String		LOG_FILE_EXT		= ".txt";
	/**
	 * 文件名后缀分隔符
	 */
	private final static String		DOT					= ".";
	/**
	 * log分隔符
	 */
	private final static String		LOG_STRIP			= " ";
	private static boolean			bSDCard				= false;
	private static String			fullPath			= null;
	private static ArrayList<String>	mWriteQueue		= new ArrayList<String>();
	private static ArrayList<Runnable>	mEventQueue		= new ArrayList<Runnable>();
	private static Object				mSync			= new Object();
	private static int					sequence		= 0;
	private static int					debug_level		= 4;
	/**
	 * LOG级别：全部
	 */
	public static final int			LOG_LEVEL_ALL		= 31;					// 全部
	/**
	 * LOG级别：VERBOSE
	 */
	public static final int			LOG_LEVEL_VERBOSE	= 1;					// 00001
	/**
	 * LOG级别：DEBUG
	 */
	public static final int			LOG_LEVEL_DEBUG		= 8;					// 01000
	/**
	 * LOG级别：INFO
	 */
	public static final int			LOG_LEVEL_INFO		= 4;					// 00100
	/**
	 * LOG级别：WARNING
	 */
	public static final int			LOG_LEVEL_WARNING	= 16;					// 10000
	/**
	 * LOG级别：ERROR
	 */
	public static final int			LOG_LEVEL_ERROR		= 2;					// 00010
	private static SimpleDateFormat	dformat				= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	
	/**
	 * create file txt
	 * 
	 * @param path
	 */
	private static void createFile(String path) {
		// Any IOException from creating or writing the file is swallowed, so a failed setup leaves
		// no trace.
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		
		FileOutputStream os = null;
		try {
			// Opened in append mode, so each init adds another separator line to an existing file
			// instead of truncating it.
			os = new FileOutputStream(file, true);
			String info = "=============================================\n";
			os.write(info.getBytes());
			os.flush();
		} catch (IOException e) {
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static String getLogPath(String package_path) {
		return ((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + package_path)
				+ File.separator + LOG_PATH);
	}
	
	/*
	 * 测试是否挂在了SD卡
	 * @return 是则true，否则为false
	 */
	public static boolean testSDCard() {
		bSDCard = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			bSDCard = true;
		}
		return bSDCard;
	}
	
	/**
	 * log初始化
	 * @param context application
	 * @param _num 0:不生成log,其他则生成;
	 *  
	 */
	public static void init(Context context, int _num) {
		// Every level bit is set at once, so any non-zero _num enables all five levels; only 0
		// turns logging fully off.
		debug_level = LOG_LEVEL_INFO | LOG_LEVEL_DEBUG | LOG_LEVEL_ERROR | LOG_LEVEL_VERBOSE
				| LOG_LEVEL_WARNING;
		// With debug_level 0 every output method's bit test fails, so nothing is logged and no
		// file or folder is created.
		if (_num == 0) {
			debug_level = 0;
		}
		if (debug_level == 0) {
			return;
		}
		sequence = 0;
		// num bounds the log_type overloads: they only print when -1 <= log_type < num, so with
		// num 3 the types -1, 0, 1 and 2 pass.
		num = _num;
		// 当前没有外挂的SD卡
		if (!testSDCard()) {
			fullPath = getLogPath(context.getApplicationContext().getPackageName()) + File.separator
					+ LOG_FILE;
			return;
		}
		// 创建文件夹
		fullPath = getLogPath(context.getApplicationContext().getPackageName());
		File path = new File(fullPath);
		// mkdirs also creates the package folder under external storage when it is missing.
		path.mkdirs();
		// Example: for package "a.b" fullPath becomes <external storage>/a.b/log/log.txt.
		fullPath += (File.separator + LOG_FILE + LOG_FILE_EXT);
		createFile(fullPath);
		
		// One extra file per log type: with num 2 this creates log.txt.0 and log.txt.1 next to
		// log.txt, each starting with a separator line.
		for (int i = 0; i < num; i++) {
			createFile(fullPath + DOT + i);
		}
	}
	
	/**
	 * 对log进行格式处理
	 * @param notes:具体的log
	 * @return 格式处理之后的log
	 */
	public static synchronized String catInfo(String notes) {
		StringBuilder sb = new StringBuilder();
		// sequence++ is synchronized on Log, so calls from several threads get distinct seq
		// numbers; %08d pads it to 8 digits, e.g. 42 prints as 00000042.
		sb.append(String.format("[seq=%08d] [ThreadID=%04d]", sequence++, Thread.currentThread()
				.getId()));
		sb.append(LOG_STRIP).append(notes);
		return sb.toString();
	}
	
	/**
	 * 对error的log进行格式处理
	 * @param info:具体的log
	 * @return 格式处理之后的log
	 */
	public static synchronized String catInfoE(String info, Throwable t) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("[seq=%08d] [ThreadID=%04d]", sequence++, Thread.currentThread()
				.getId()));
		// The Throwable passed from the e overloads is created inside the logger, so its stack
		// trace shows the call path into Log rather than a real error.
		sb.append(LOG_STRIP).append(info).append(LOG_STRIP).append(Debug.genStackTrace(t));
		return sb.toString();
	}
	
	/**
	 * System.out.println集中输出内容
	 * @param info 需要打印的信息
	 */
	public static void i(Object info) {
		if (info == null) {
			return;
		}
		// Levels are bit flags tested with &, so each level is enabled independently of the others
		// rather than by threshold.
		if ((debug_level & LOG_LEVEL_INFO) != 0) {
			info = catInfo(info);
			android.util.Log.i("sysout", info.toString());
		}
	}
	
	/**
	 * V输出
	 * @param obj 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void v(Object obj, String notes) {
		if ((debug_level & LOG_LEVEL_VERBOSE) != 0) {
			notes = catInfo(notes);
			// The tag is the runtime class name of obj, so obj must not be null or this throws
			// NullPointerException.
			android.util.Log.v(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * E输出
	 * @param obj 打印类的类名
	 */
	public static void e(Object obj) {
		if ((debug_level & LOG_LEVEL_ERROR) != 0) {
			// Logs an empty message; only the tag carries information.
			android.util.Log.e(obj.getClass().getName(), "");
		}
	}
	
	/**
	 * E输出
	 * @param obj 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void e(Object obj, String notes) {
		if ((debug_level & LOG_LEVEL_ERROR) != 0) {
			notes = catInfoE(notes, new Throwable());
			android.util.Log.e(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * I输出
	 * @param obj 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void i(Object obj, String notes) {
		if ((debug_level & LOG_LEVEL_INFO) != 0) {
			notes = catInfo(notes);
			android.util.Log.i(obj.getClass().getName(), notes);
		}
		
	}
	
	/**
	 * D输出
	 * @param obj 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void d(Object obj, String notes) {
		if ((debug_level & LOG_LEVEL_DEBUG) != 0) {
			notes = catInfo(notes);
			android.util.Log.d(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * W输出
	 * @param obj 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void w(Object obj, String notes) {
		if ((debug_level & LOG_LEVEL_WARNING) != 0) {
			notes = catInfo(notes);
			android.util.Log.w(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * V输出
	 * @param log_type log划分类别
	 * @param obj 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void v(int log_type, Object obj, String notes) {
		// log_type -1 is accepted as well as 0..num-1; when num is 0 only -1 passes.
		if (((debug_level & LOG_LEVEL_VERBOSE) != 0) && log_type >= -1 && log_type < num) {
			notes = catInfo(notes);
			android.util.Log.v(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * E输出
	 * @param log_type log划分类别
	 * @param obj  打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void e(int log_type, Object obj, String notes) {
		if (((debug_level & LOG_LEVEL_ERROR) != 0) && log_type >= -1 && log_type < num) {
			notes = catInfoE(notes, new Throwable());
			android.util.Log.e(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * I输出
	 * @param log_type log划分类别
	 * @param obj 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void i(int log_type, Object obj, String notes) {
		if ((debug_level & LOG_LEVEL_INFO) != 0 && log_type >= -1 && log_type < num) {
			notes = catInfo(notes);
			android.util.Log.i(obj.getClass().getName(), notes);
		}
		
	}
	
	/**
	 * D输出
	 * @param log_type log划分类别
	 * @param obj 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void d(int log_type, Object obj, String notes) {
		if (((debug_level & LOG_LEVEL_DEBUG) != 0) && log_type >= -1 && log_type < num) {
			notes = catInfo(notes);
			android.util.Log.d(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * W输出
	 * @param log_type log划分类别
	 * @param obj 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void w(int log_type, Object obj, String notes) {
		if (((debug_level & LOG_LEVEL_WARNING) != 0) && log_type >= -1 && log_type < num) {
			notes = catInfo(notes);
			android.util.Log.w(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * E输出
	 * @param obj 打印类的类名
	 * @param e 抛出的错误
	 */
	public static void e(Object obj, Exception e) {
		if ((debug_level & LOG_LEVEL_ERROR) != 0) {
			String notes = Debug.genStackTrace(e);
			notes = catInfo(notes);
			android.util.Log.e(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * E输出
	 * @param log_type log划分类别
	 * @param obj 打印类的类名
	 * @param e 抛出的错误
	 */
	public static void e(int log_type, Object obj, Exception e) {
		if (((debug_level & LOG_LEVEL_ERROR) != 0) && log_type >= -1 && log_type < num) {
			String notes = Debug.genStackTrace(e);
			notes = catInfo(notes);
			android.util.Log.e(obj.getClass().getName(), notes);
		}
	}
	
	/**
	 * V输出
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void v(String name, String notes) {
		if ((debug_level & LOG_LEVEL_VERBOSE) != 0) {
			android.util.Log.v(name, catInfo(notes));
		}
	}
	
	/**
	 * E输出
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void e(String name, String notes) {
		if ((debug_level & LOG_LEVEL_ERROR) != 0) {
			android.util.Log.e(name, catInfoE(notes, new Throwable()));
		}
	}
	
	/**
	 * I输出
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void i(String name, String notes) {
		if ((debug_level & LOG_LEVEL_INFO) != 0) {
			android.util.Log.i(name, catInfo(notes));
		}
		
	}
	
	/**
	 * D输出
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void d(String name, String notes) {
		if ((debug_level & LOG_LEVEL_DEBUG) != 0) {
			android.util.Log.d(name, catInfo(notes));
		}
	}
	
	/**
	 * W输出
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void w(String name, String notes) {
		if ((debug_level & LOG_LEVEL_WARNING) != 0) {
			android.util.Log.w(name, catInfo(notes));
		}
	}
	
	/**
	 * V输出
	 * @param log_type log划分类别
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void v(int log_type, String name, String notes) {
		if ((debug_level & LOG_LEVEL_VERBOSE) != 0 && log_type >= -1 && log_type < num) {
			android.util.Log.v(name, catInfo(notes));
		}
	}
	
	/**
	 * E输出
	 * @param log_type log划分类别
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void e(int log_type, String name, String notes) {
		if ((debug_level & LOG_LEVEL_ERROR) != 0 && log_type >= -1 && log_type < num) {
			android.util.Log.e(name, catInfoE(notes, new Throwable()));
		}
	}
	
	/**
	 * I输出
	 * @param log_type log划分类别
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void i(int log_type, String name, String notes) {
		if ((debug_level & LOG_LEVEL_INFO) != 0 && log_type >= -1 && log_type < num) {
			android.util.Log.i(name, catInfo(notes));
		}
		
	}
	
	/**
	 * D输出
	 * @param log_type log划分类别
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void d(int log_type, String name, String notes) {
		if ((debug_level & LOG_LEVEL_DEBUG) != 0 && log_type >= -1 && log_type < num) {
			android.util.Log.d(name, catInfo(notes));
		}
	}
	
	/**
	 * W输出
	 * @param log_type log划分类别
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void w(int log_type, String name, String notes) {
		if ((debug_level & LOG_LEVEL_WARNING) != 0 && log_type >= -1 && log_type < num) {
			android.util.Log.w(name, catInfo(notes));
		}
	}
	
	/**
	 * V输出
	 * @param name 打印类的类名
	 * @param e 抛出的错误
	 */
	public static void v(String name, Exception e) {
		if ((debug_level & LOG_LEVEL_VERBOSE) != 0) {
			String notes = Debug.genStackTrace(e);
			notes = catInfo(notes);
			
			android.util.Log.v(name, notes);
		}
	}
	
	/**
	 * E输出
	 * @param name 打印类的类名
	 * @param e 抛出的错误
	 */
	public static void e(String name, Exception e) {
		if ((debug_level & LOG_LEVEL_ERROR) != 0) {
			String notes = Debug.genStackTrace(e);
			notes = catInfo(notes);
			
			android.util.Log.e(name, notes);
		}
	}
	
	/**
	 * I输出
	 * @param name 打印类的类名
	 * @param e 抛出的错误
	 */
	public static void i(String name, Exception e) {
		if ((debug_level & LOG_LEVEL_INFO) != 0) {
			String notes = Debug.genStackTrace(e);
			notes = catInfo(notes);
			
			android.util.Log.i(name, notes);
		}
	}
	
	/**
	 * D输出
	 * @param name 打印类的类名
	 * @param e 抛出的错误
	 */
	public static void d(String name, Exception e) {
		if ((debug_level & LOG_LEVEL_DEBUG) != 0) {
			String notes = Debug.genStackTrace(e);
			notes = catInfo(notes);
			
			android.util.Log.d(name, notes);
		}
	}
	
	/**
	 * W输出
	 * @param name 打印类的类名
	 * @param e 抛出的错误
	 */
	public static void w(String name, Exception e) {
		if ((debug_level & LOG_LEVEL_WARNING) != 0) {
			String notes = Debug.genStackTrace(e);
			notes = catInfo(notes);
			
			android.util.Log.w(name, notes);
		}
	}
	
	/**
	 * E输出
	 * @param log_type log类型
	 * @param name 打印类的类名
	 * @param e 抛出的错误
	 */
	public static void e(int log_type, String name, Exception e) {
		if ((debug_level & LOG_LEVEL_ERROR) != 0 && log_type >= -1 && log_type < num) {
			String notes = Debug.genStackTrace(e);
			notes = catInfo(notes);
			
			android.util.Log.e(name, notes);
		}
	}
	
	/**
	 * log缓存输出
	 * @param name 打印类的类名
	 * @param notes 需要打印的信息
	 */
	public static void f(String name, String notes) {
		if ((debug_level & LOG_LEVEL_WARNING) != 0) {
			// The formatted string is discarded, so this only advances sequence and writes
			// nothing.
			catInfo(notes);
		}
	}
	
	/**
	 * log格式化输出
	 * @param objects 一系列的打印信息
	 * @return log信息
	 */
	public static synchronized String catInfo(Object... objects) {
		// Each argument is followed by a space, so the result has a trailing space; null arguments
		// print as "null".
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("[seq=%08d] [ThreadID=%04d]", sequence++, Thread.currentThread()
				.getId()));
		buf.append(LOG_STRIP);
		for (Object obj : objects) {
			buf.append(String.valueOf(obj)).append(LOG_STRIP);
		}
		return buf.toString();
	}
	
	/**
	 * V输出
	 * @param obj 打印类的类名
	 * @param objects 一系列的打印信息
	 */
	public static void v(Object obj, Object... objects) {
		if ((debug_level & LOG_LEVEL_VERBOSE) != 0) {
			String infos = catInfo(objects);
			android.util.Log.v(obj.getClass().getName(), infos);
		}
	}
	
	/**
	 * E输出
	 * @param obj 打印类的类名
	 * @param objects 一系列的打印信息
	 */
	public static void e(Object obj, Object... objects) {
		if ((debug_level & LOG_LEVEL_ERROR) != 0) {
			String infos = catInfo(objects);
			android.util.Log.e(obj.getClass().getName(), infos);
		}
	}
	
	/**
	 * I输出
	 * @param obj 打印类的类名
	 * @param objects 一系列的打印信息
	 */
	public static void i(Object obj, Object... objects) {
		if ((debug_level & LOG_LEVEL_INFO) != 0) {
			String infos = catInfo(objects);
			android.util.Log.i(obj.getClass().getName(), infos);
		}
		
	}
	
	/**
	 * D输出
	 * @param obj 打印类的类名
	 * @param objects 一系列的打印信息
	 */
	public static void d(Object obj, Object... objects) {
		if ((debug_level & LOG_LEVEL_DEBUG) != 0) {
			String infos = catInfo(objects);
			android.util.Log.d(obj.getClass().getName(), infos);
		}
	}
	
	/**
	 * W输出
	 * @param obj 打印类的类名
	 * @param objects 一系列的打印信息
	 */
	public static void w(Object obj, Object... objects) {
		if ((debug_level & LOG_LEVEL_WARNING) != 0) {
			String infos = catInfo(objects);
			android.util.Log.w(obj.getClass().getName(), infos);
		}
		
	}
	
	/**
	 * 缓存数据
	 * @param runnable 需要缓存的信息
	 */
	private static void queueEvent(Runnable runnable) {
		// notifyAll wakes the writer thread waiting on mSync; adding without holding mSync would
		// race with its removals.
		synchronized (mSync) {
			mEventQueue.add(runnable);
			mSync.notifyAll();
		}
	}
	
	/**
	 * 创建线程处理log缓存数据
	 */
	@SuppressWarnings("unused")
	private static void createWriteThread() {
		// The loop never ends and the thread is not a daemon, so once started it keeps running for
		// the life of the process.
		final Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (true) {
					synchronized (mSync) {
						try {
							// A notify sent before the thread reaches wait is lost, so queued
							// items wait until the next notify.
							mSync.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					boolean isEmpty = false;
					synchronized (mSync) {
						isEmpty = mEventQueue.isEmpty();
					}
					// Events are taken one at a time under the lock but run outside it, so a
					// running event can queue more work without deadlocking.
					while (!isEmpty) {
						Runnable nextEvent = null;
						synchronized (mSync) {
							if (!mEventQueue.isEmpty()) {
								nextEvent = mEventQueue.remove(0);
							} else {
								nextEvent = null;
							}
						}
						if (nextEvent == null) {
							break;
						}
						nextEvent.run();
					}
					// The write queue is drained only after the event queue, so lines added by
					// events in this round are written in the same round.
					FileOutputStream os = null;
					synchronized (mSync) {
						isEmpty = mWriteQueue.isEmpty();
					}
					if (!isEmpty) {
						try {
							java.io.File file = new File(fullPath);
							// The file is reopened in append mode for every batch and closed in
							// finally, so no handle is held between wake-ups.
							os = new FileOutputStream(file, true);
							while (true) {
								String str = null;
								synchronized (mSync) {
									if (!mWriteQueue.isEmpty()) {
										str = mWriteQueue.remove(0);
									} else {
										str = null;
										// break leaves the while(true) from inside the
										// synchronized block, releasing the lock, once the queue
										// is empty.
										break;
									}
								}
								os.write(str.getBytes());
								os.write('\n');
							}
							os.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (os != null) {
								try {
									os.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
			}
		});
		
		thread.start();
	}
	
}
