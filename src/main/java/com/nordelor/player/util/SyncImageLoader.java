/*
 * Loads per-media images on one worker thread and hands them to listeners through a Handler bound
 * to the thread that built the loader. Callers queue requests with loadImage. The worker takes
 * them in order, waits while loading is locked, and filters by list position once the first-load
 * phase ends. It then checks a soft-reference cache before reading from the database. lock,
 * unlock, release and restore switch loading off and on, and setLoadLimit sets the position range.
 */
package com.nordelor.player.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.nordelor.player.util.db.MediaInfoDao;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 异步加载图片
 */
public class SyncImageLoader {

	private static final String	TAG					= "SyncImageLoader";

	class LoadItem {
		/** 媒体id */
		public long						id;

		/** 加载完成的回调 */
		public OnImageLoadListener		listener;

		/** 列表中的位置 */
		public int						pos;

	}

	public interface OnImageLoadListener {
		/**
		 * 加载图片出错时回调
		 * 
		 * @param id
		 */
		public void onError(Long id);

		/**
		 * 当异步获取图片完成后，会调用这个接口，把图片传回来
		 * 
		 * @param imageDrawable
		 */
		public void onImageLoad(Long id, Drawable imageDrawable);
	}

	boolean						firstLoad		= true;
	/**
	 * Maps media id to a SoftReference, so drawables can be reclaimed under memory pressure; a
	 * cleared reference falls through to a database read.
	 */
	private HashMap				imageCache;

	final Handler				handler			= new Handler();

	Object						lock			= new Object();

	boolean						mAllowLoad		= true;

	DBUtil						mDbUtil			= null;

	LinkedBlockingQueue			mDownLoadBlockingQueue;

	private int					mStartLoadLimit	= 0;

	private int					mStopLoadLimit	= 0;

	private String				path			= null;
																

	public SyncImageLoader(final DBUtil dbUtil) {
		mDownLoadBlockingQueue = new LinkedBlockingQueue<LoadItem>();
		imageCache = new HashMap();
		mDbUtil = dbUtil;
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						LoadItem loadItem = null;
						try {
							// An interrupt leaves loadItem null, and that item is skipped.
							loadItem = (LoadItem) mDownLoadBlockingQueue.take();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						synchronized (lock) {
							// Waits until unlock sets the flag and notifies; lock and release only
							// clear the flag, so an item already taken can wait here.
							while (mAllowLoad == false) {
								lock.wait();
							}
						}
						Log.d(TAG, "start to load image");
						// firstLoad is cleared by lock and release, and unlock does not set it
						// again. Items taken after that load only if their list position lies
						// within the limits given by setLoadLimit.
						if (mAllowLoad && loadItem != null && (firstLoad
								|| (loadItem.pos >= mStartLoadLimit && loadItem.pos <= mStopLoadLimit))) {
							loadImage(mDbUtil, loadItem.id, loadItem.listener);
						}
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取保存图片的目录
	 * 
	 * @return
	 */
	private String getImagePath() {
		StringBuilder sb = new StringBuilder(String.valueOf(CoolTools.getSDPath()));
		sb.append("/cool/image/");
		return sb.toString();
	}

	private void loadImage(DBUtil dbUtil, final long id, final OnImageLoadListener listener) {
		if (imageCache.containsKey(id)) {
			SoftReference softReference = (SoftReference) imageCache.get(id);
			final Drawable drawable = (Drawable)softReference.get();
			if (drawable != null) {
				handler.post(new Runnable() {
					public void run() {
						if (mAllowLoad) {
							listener.onImageLoad(id, drawable);
						}
					}
				});
				return;
			}
		}
		try {
			final Drawable drawable = loadImageFromDatabase(id, dbUtil);
			if (drawable != null) {
				imageCache.put(id, new SoftReference<Drawable>(drawable));
			}
			// A null drawable is not cached but is still posted to the listener.
			handler.post(new Runnable() {
				public void run() {
					if (mAllowLoad) {
						listener.onImageLoad(id, drawable);
					}
				}
			});
		} catch (Exception e) {
			// Unlike onImageLoad, onError is posted even when loading has since been locked.
			handler.post(new Runnable() {
				public void run() {
					listener.onError(id);
				}
			});
			e.printStackTrace();
		}
	}

	public static Drawable loadImageFromDatabase(long mediaId, DBUtil dbUtil) {
		return MediaInfoDao.getDrawableFromDatabase(mediaId, dbUtil);
	}

	public void loadImage(long mediaId, int position, OnImageLoadListener listener) {
		LoadItem loadItem = new LoadItem();
		loadItem.id = mediaId;
		loadItem.pos = position;
		loadItem.listener = listener;
		try {
			mDownLoadBlockingQueue.put(loadItem);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	/**
	 * Acts like lock and also drops every queued request.
	 */
	public void release() {
		mAllowLoad = false;
		firstLoad = false;
		if (mDownLoadBlockingQueue != null) {
			mDownLoadBlockingQueue.clear();
		}
	}

	/**
	 * Sets the flag without notifying, so a worker already in lock.wait stays there until unlock
	 * is called.
	 */
	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed range is ignored and the old limits stay; for example, setLoadLimit(10, 3)
		// changes nothing.
		if (startLoadLimit <= stopLoadLimit) {
			mStartLoadLimit = startLoadLimit;
			mStopLoadLimit = stopLoadLimit;
		}
	}

	public void unlock() {
		synchronized (lock) {
			mAllowLoad = true;
			lock.notifyAll();
		}
	}
}
