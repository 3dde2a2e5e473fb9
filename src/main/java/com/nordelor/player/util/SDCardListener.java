/*
 * Watches one or more directory trees and keeps a media table in step with them. startWatching
 * starts one background thread per root path. Each thread walks its tree with a stack, registers a
 * SingleFileObserver for every directory it reaches, stores files the database does not yet hold,
 * and posts progress and per-type messages to the Handler. Every SingleFileObserver forwards its
 * events with a full path to this object's onEvent, which updates the table for moves, creations
 * and deletions and broadcasts a refresh. The exit and wait flags, set from other threads, stop or
 * pause the walks; after stopWatching drops the observer list, no new observer is added.
 */
package com.nordelor.player.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;

import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.util.db.MediaInfoDao;

import java.io.File;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * sd卡文件监听
 */
public class SDCardListener extends FileObserver implements Runnable {

	/** 刷新媒体库总广播 */
	public static final String	SD_CARD_LISTENER_REFRESH_MEDIA	= "SD_CARD_REFRESH_MEDIA";

	/** SD卡空间不足广播 */
	public static final String	SD_CARD_LISTENER_NO_ENOUGH_SPACE	= "SD_CARD_NO_ENOUGH_SPACE";

	public static final String	TAG								= "SDCardListener";

	/** 媒体文件过滤器 */
	private static MediaFilter	mMediaFilter					= new MediaFilter();

	private MediaInfoDao		mediaInfoDao;

	private int					audioNum						= 0;

	/**
	 * Once set from outside, each walk stops at its next directory or file and reports the scan as
	 * incomplete.
	 */
	private volatile boolean	exitFlag						= false;

	private boolean				isBackground;

	/**
	 * Starts true and is only ever cleared. A thread that is stopped, finds the observer list
	 * dropped, or fails while posting a file clears it, and each thread's finish message carries
	 * its value at that moment.
	 */
	private AtomicBoolean		isCreatePic						= new AtomicBoolean(true);

	private AtomicInteger		threadCount						= new AtomicInteger(0);

	/** 监视的目录 */
	String[]					mPath;

	/** 接收扫描消息的Handler */
	private Handler				mHandler;

	/** list中，每个元素是一个SingleFileObserver。list用来管理一个所有的目录监听 */
	List						mObservers;

	/** 上下文 */
	private Context				mContext;

	/**
	 * Static, so the row loaded on a MOVED_FROM is shared by every instance and observer, and the
	 * next MOVED_TO from any watched directory receives it.
	 */
	private static MediaInfo	reManeMediaInfo;

	private int					videoNum						= 0;

	/**
	 * While true, walks sleep in one-second steps before taking the next directory; a directory
	 * already listed still finishes its files.
	 */
	private volatile boolean	waitFlag						= false;

	/**
	 * 构造函数，初始化相关的变量
	 * 
	 * @param context
	 *            上下文
	 * @param path
	 *            监听的目录（绝对路径）
	 * @param handler
	 *            接收扫描消息的Handler
	 * @param isBackground
	 *            后台扫描时不发送正在扫描的文件
	 */
	public SDCardListener(Context context, String[] path, Handler handler, boolean isBackground) {
		// The base observer gets an empty path; startWatching is overridden, so the per-directory
		// children do the watching instead.
		super("");
		mContext = context;
		mPath = path;
		mHandler = handler;
		this.isBackground = isBackground;
		// Scan threads and directory events add observers while stopWatching (main thread) walks the list.
		mObservers = new CopyOnWriteArrayList();
		initDb();
	}

	private void initDb() {
		mediaInfoDao = new MediaInfoDao(DBUtil.getInstance(mContext));
	}

	/**
	 * Builds a row from the file's path, name, parent folder and modification time, stores it, and
	 * writes the returned row id back. For type 9 nothing is stored and null is returned, so the
	 * caller posts no per-type message.
	 */
	private MediaInfo saveFile(File file, int fileType) {
		MediaInfo savedInfo = null;
		// 类型9的文件不入库
		if (fileType != 9) {
			savedInfo = new MediaInfo();
			savedInfo.setPath(file.getPath());
			savedInfo.setName(file.getName());
			savedInfo.setFolder(file.getParentFile().getPath());
			savedInfo.setFileCreateTime(file.lastModified());
			savedInfo.setType(fileType);
			long id = mediaInfoDao.save(savedInfo);
			savedInfo.setId(id);
		}
		return savedInfo;
	}

	/**
	 * 遍历目录，为每个目录添加监听，并把新的媒体文件存入数据库
	 * 
	 * @param path
	 */
	private void scanDirectory(String path) {
		// Depth-first walk with an explicit stack, so deep trees do not grow the call stack; the
		// directory pushed last is visited first.
		Stack<String> dirs = new Stack<String>();
		dirs.push(path);
		while (!dirs.isEmpty()) {
			// Breaking here leaves the completion flag cleared, so the finish message reports an
			// incomplete scan.
			if (exitFlag) {
				isCreatePic.set(false);
				break;
			}

			// continue without popping, so the same directory is retried each second until the
			// flag drops or exit is set.
			if (waitFlag) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}

			String dir = dirs.pop();
			if (dir == null) {
				continue;
			}
			File dirFile = new File(dir);
			if (dirFile == null || !dirFile.exists()) {
				continue;
			}

			// Shares its lock with stopWatching and the directory branch of onEvent, so no
			// observer is added once the list is null; a null list ends the walk.
			synchronized (this) {
				if (mObservers == null) {
					isCreatePic.set(false);
					break;
				}

				SingleFileObserver sfo = new SingleFileObserver(dir);
				sfo.startWatching();
				mObservers.add(sfo);
			}
			// Only entries accepted by the shared MediaFilter are listed; a null result skips the
			// directory.
			File[] files = dirFile.listFiles(mMediaFilter);
			if (files == null) continue;
			for (File file : files) {
				if (exitFlag) {
					isCreatePic.set(false);
					return;
				}
				if (!isBackground) {
					// 通知正在扫描的文件
					sendMessageToLocalFile(24, file.getPath());
				}
				int fileType = FileUtility.getFileType(file.getName());
				if (file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..")) {

					dirs.push(file.getPath());

				} else if (mediaInfoDao.load(file.getPath()) == null) {

					MediaInfo savedInfo = saveFile(file, fileType);

					if (mHandler != null && savedInfo != null) {

						try {
							// Any exception while posting ends this walk at once and clears the
							// completion flag.
							syncFile(fileType, savedInfo);
						} catch (Exception ex) {
							isCreatePic.set(false);
							return;
						}
					}
				}

				// A 20 ms pause after each entry throttles the walk; for example, 500 entries add
				// at least ten seconds.
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void scanFinish(boolean isCreate) {
		// 通知扫描结束
		sendMessageToLocalFile(25, isCreate);
	}

	private void sendBroadcast() {
		sendBroadcast(SD_CARD_LISTENER_REFRESH_MEDIA);
	}

	private void sendBroadcast(String broadcaseName) {
		sendBroadcast(broadcaseName, null);
	}

	/**
	 * A null action sends nothing; the optional bundle is added to the intent as extras.
	 */
	private void sendBroadcast(String broadcaseName, Bundle bundle) {
		if (broadcaseName != null) {
			Intent intent = new Intent(broadcaseName);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Without a Handler, messages are dropped but the database is still updated.
	 */
	private void sendMessageToLocalFile(int msg, Object obj) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage(msg, obj);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 按文件类型通知新发现的文件，消息号与文件类型相同
	 */
	private void syncFile(int fileType, MediaInfo info) {
		// Types other than 1, 2 and 3 post nothing.
		if (fileType == 1) {
			sendMessageToLocalFile(1, info);
		} else if (fileType == 2) {
			sendMessageToLocalFile(2, info);
		} else if (fileType == 3) {
			sendMessageToLocalFile(3, info);
		}
	}

	public boolean isExitFlag() {
		return exitFlag;
	}

	public boolean isWaitFlag() {
		return waitFlag;
	}

	/**
	 * 监听到了目录更新
	 */
	@Override
	public void onEvent(int event, String path) {
		File file = new File(path);
		boolean needUpdate = false;
		int fileType = FileUtility.getFileType(file.getName());
		// The raw event value is matched, so a file case fires only when the bits equal that
		// constant exactly; directory events carry the extra flag and reach the cases further
		// down.
		switch (event) {
			case FileObserver.MOVED_FROM: // 文件被移出，记录下来用于重命名
				reManeMediaInfo = mediaInfoDao.load(path, false);
				break;
			case FileObserver.MOVED_TO: // 文件移入，更新重命名的记录
				if (reManeMediaInfo != null) {
					// Only path and name are rewritten; folder and type keep their old values.
					reManeMediaInfo.setPath(path);
					reManeMediaInfo.setName(path.substring(path.lastIndexOf("/") + 1));
					mediaInfoDao.update(reManeMediaInfo);
					reManeMediaInfo = null;
					sendBroadcast();
				}
				break;
			case FileObserver.CREATE: // 新建文件
				if (fileType != 9) {
					// An existing row for the path is refreshed in place instead of being stored
					// twice.
					MediaInfo mediaInfo = mediaInfoDao.load(path);
					if (mediaInfo == null) {
						mediaInfo = new MediaInfo();
					} else {
						needUpdate = true;
					}
					mediaInfo.setPath(file.getPath());
					mediaInfo.setName(file.getName());
					mediaInfo.setFolder(file.getParentFile().getPath());
					mediaInfo.setFileCreateTime(file.lastModified());
					mediaInfo.setType(FileUtility.getFileType(file.getName()));
					if (needUpdate) {
						mediaInfoDao.update(mediaInfo);
					} else {
						mediaInfoDao.save(mediaInfo);
					}
					sendBroadcast();
				}
				break;
			case FileObserver.DELETE: // delete a file.
				if (fileType != 9) {
					mediaInfoDao.deleteByPath(path);
					sendBroadcast();
				}
				break;
			// 0x40000000 为目录标志：目录移入或新建目录时加入监听
			case FileObserver.MOVED_TO | 0x40000000:
			case FileObserver.CREATE | 0x40000000:
				synchronized (this) {
					if (mObservers == null) {
						break;
					}
					// Only an observer is added; the contents already inside the new directory are
					// not walked here.
					SingleFileObserver sfo = new SingleFileObserver(path);
					sfo.startWatching();
					mObservers.add(sfo);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void run() {
		// Only launches the scan threads and returns without waiting for them.
		startWatching();
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	public void setWaitFlag(boolean waitFlag) {
		this.waitFlag = waitFlag;
	}

	/**
	 * 开始监听,并且根据path，添加所有所有子目录到监听中
	 */
	@Override
	public void startWatching() {
		// Each root gets its own thread, started in its constructor, so roots are walked
		// concurrently and each posts its own finish message.
		for (String path : mPath) {
			new ScanDirectoryThread(path);
		}
	}

	/**
	 * 关闭监听
	 */
	@Override
	public synchronized void stopWatching() {
		// After this the list stays null, so any later walk stops at its first directory.
		if (mObservers != null) {
			for (SingleFileObserver sfo : (List<SingleFileObserver>) mObservers) {
				sfo.stopWatching();
			}
			mObservers.clear();
			mObservers = null;
		}
	}

	/**
	 * 同时只能监听一个路径，多个路径用多个监听者
	 */
	class SingleFileObserver extends FileObserver {

		String	mPath;

		public SingleFileObserver(String path) {
			this(path, FileObserver.ALL_EVENTS);
			mPath = path;
		}

		public SingleFileObserver(String path, int mask) {
			super(path, mask);
			mPath = path;
		}


		@Override
		public void onEvent(int event, String path) {
			// The event path is relative to the watched directory; for example, mPath
			// /sdcard/Music and a.mp3 give /sdcard/Music/a.mp3.
			String newPath = mPath + "/" + path;
			SDCardListener.this.onEvent(event, newPath);
		}
	}

	class ScanDirectoryThread extends Thread {
		private String	mRootPath;

		public ScanDirectoryThread(String path) {
			mRootPath = path;
			// The thread starts in the constructor, so creating the object is enough to launch the
			// walk.
			start();
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			scanDirectory(mRootPath);
			// The finish message is sent once per root, with the shared flag that another thread
			// may already have cleared.
			threadCount.addAndGet(1);
			scanFinish(isCreatePic.get());
		}
	}
}
