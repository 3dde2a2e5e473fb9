/*
 * Schedules download tasks by keeping three queues of task hashes (running, waiting and paused) in
 * step with the task rows returned by the DownloadTaskManager singleton, and it caps the running
 * queue at mMaxDownloadTaskNum. Calls such as runTask, pauseTask, deleteTask,
 * setMaxDownloadTaskNum and queryTaskList move hashes between the queues and issue the matching
 * run or pause call to the manager. Whenever a slot frees, the head of the waiting queue is
 * started and inserted at the position getIndex derives from the row statuses, so queue order
 * follows row order. A fixed-rate timer detects finished tasks, promotes waiting ones, can stop
 * the service, and after login polls the user status to broadcast offline or forced-logout
 * intents. hashMap remembers which hashes had acceleration requested, so recoverAccState can turn
 * it back on each time one of those tasks is started again.
 */
package com.nordelor.player.util;

import android.content.Intent;

import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.entity.VipAccInfor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 此類用於任務調度器 
 *
 */
public class DownloadTaskScheduleManager {

	String TAG = DownloadTaskScheduleManager.class.getSimpleName();
	
	/**
	 * Slot limit, 1 by default, set by the second constructor or setMaxDownloadTaskNum. Most start
	 * paths compare downloadingTask.size() to it before running a task.
	 */
	private int mMaxDownloadTaskNum = 1;
	/**
	 * Read once by queryTaskList, which clears it after using it to fill slots from the waiting
	 * queue.
	 */
	private boolean mPlayingStatus = false;
	
	// download status codes: 1 downloading, 2 paused, 5 waiting, 6 finished
	List waitingDownloadTask = Collections.synchronizedList(new ArrayList<Object>());
	/**
	 * Holds the String hashes that own a slot; the waiting list above holds hashes queued for one
	 * in the order they will be started. In downloadingTask the last element is the one that
	 * runTask, setMaxDownloadTaskNum and queryTaskList give up first when a slot is needed or the
	 * limit shrinks.
	 */
	@SuppressWarnings("unchecked")
	List downloadingTask = Collections.synchronizedList(new ArrayList<Object>());
	
	/**
	 * Hashes paused by pauseTask. queryTaskList clears it on every call, and every start path
	 * removes the started hash, so it only holds pauses made since the last list query.
	 */
	@SuppressWarnings("unchecked")
	List pauseTask = Collections.synchronizedList(new ArrayList<Object>());
	/**
	 * Maps a hash to true for each task whose acceleration was requested; every put stores true.
	 * It is guarded by synchronizing on the map itself because recoverAccState also runs on the
	 * timer thread.
	 */
	private HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
	
	private volatile boolean mStopScedule = false;
	
	/**
	 * Returns how many rows with the given status come before the row for hash, or -1 when no row
	 * has that hash. For example, with rows A(1), B(5), C(1), D, getIndex(D, 1, rows) is 2 and
	 * getIndex(X, 1, rows) is -1. Callers use the result as an insertion position, putting -1 at
	 * the front and anything past the end at the end.
	 */
	final int getIndex(String hash, int status, List<?> rowsData) {
		int indexDownloading = 0;
		boolean findItem = false;
		
		// Unchecked cast: each element must be a MediaInfo with a non-null hash, or this throws.
		for(MediaInfo mediaInfo : (List<MediaInfo>)rowsData) {
			// Stops at the target before the count step, so the target's own row is never counted.
			if(mediaInfo.getHash().equals(hash)) {
				findItem = true;
				break;
			}
			if(mediaInfo != null && mediaInfo.getDownloadStatus() == status
					&& !mediaInfo.getHash().equals(hash)) {
				indexDownloading++;
			}
		}
		
		if(!findItem) {
			indexDownloading = -1;
		}
		
		return indexDownloading;
	}
	
	/**
	 * Hash passed to setPlayingHash; it is kept alone in the running queue at that point.
	 */
	private String mPlayingTaskHash = null;
	/**
	 * Read by the timer thread, hence volatile; once set, the timer stops the service when a
	 * finished task leaves both queues empty.
	 */
	volatile boolean mExitWhenAllTaskFinished = false;
	/**
	 * Only the most recent Timer from startTaskSchedule is held here, so stopTaskSchedule can
	 * cancel only that one.
	 */
	private Timer timer = null;
	/**
	 * Return codes from getVipUserInfor that the timer turns into force-logout and offline
	 * broadcasts.
	 */
	public static final int USER_STATUS_INVALID_SESSION_ID = -9;
	public static final int USER_STATUS_OFF_LINE = -10;
	/**
	 * Used to send broadcasts and to stop itself; set through setP2pService.
	 */
	CoolService p2pService = null; 
	
	/**
	 * When true and the user is logged in, createTask and runTask try to enable acceleration for
	 * the task they start.
	 */
	private boolean mAutoAccWhenDownload = false;
	
	/**
	 * Linear search for the first row whose hash equals hash; returns null when none matches. hash
	 * must be non-null, while rows with a null hash are simply skipped.
	 */
	private MediaInfo getMediaInfo(String hash, List<?> rowsData) {
		MediaInfo result = null;
		for(Object tmpObj : rowsData) {
			MediaInfo mediaInfo = (MediaInfo)tmpObj;
			if(hash.equals(mediaInfo.getHash())) {
				result = mediaInfo;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Walks the running queue and returns the first hash whose live row is incomplete, or null if
	 * none is.
	 */
	private String getUnfinshedDownloadingTaskHash() {
		String resultHash = null;

		if(downloadingTask.size() != 0) {
			for(Object object : downloadingTask) {
				String hash = (String)object;
				if(hash != null) {
					MediaInfo mi = DownloadTaskManager.getInstance().queryTask(hash);
					if(mi != null) {
						// A size of 0 counts as unfinished because the total length is not known
						// yet.
						if((mi.getSize() > mi.getDownloadSize()) || (mi.getSize() == 0)) {
							resultHash = mi.getHash();
							break;
						}
					}
				}
			}
		}
		return resultHash;
	}
	
	/**
	 * Pops the head of the waiting queue, which is the next task to start, or returns null when
	 * the queue is empty.
	 */
	final String getWaitingTaskHashAndRemove() {
		String resultHash = null;
		
		if(waitingDownloadTask.size() != 0) {
			Object object = waitingDownloadTask.remove(0);
			resultHash = (String)object;
		}
		
		return resultHash;
	}
	
	@SuppressWarnings("unused")
	private boolean isLastDownloadingTask(String hash, List<?> rowsData) {
		boolean result = false;
		String lastHash = null;
		
		if(downloadingTask.contains(hash)) {
			lastHash = (String)downloadingTask.get(downloadingTask.size() -1);
			MediaInfo mediaInfo = getMediaInfo(hash, rowsData);
			if(mediaInfo != null) {
				if(hash.equals(lastHash) 
						&& mediaInfo.getDownloadStatus() != 1) {
					result = true;
				} else if(hash.equals(lastHash) 
						&& mediaInfo.getDownloadStatus() == 1
						 && downloadingTask.size() >= 2) {
					String lastSecondHash = (String)downloadingTask.get(downloadingTask.size() -2);
					if(hash.equals(lastSecondHash)) {
						result = true;
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Called for each queried row. A complete row (downloaded bytes at least its size, size
	 * non-zero) is removed from all three queues, marked 6, loses its acceleration state, and, if
	 * a slot is free, the head of the waiting queue is started. The same object is returned
	 * modified; incomplete rows and null pass through unchanged.
	 */
	private MediaInfo manageTask(MediaInfo mediaInfo) {
		
		if(mediaInfo != null) {
			String key = mediaInfo.getHash();
			Log.i("manageTask", "name = " + mediaInfo.getName() + "  DownloadSize = "
									+ mediaInfo.getDownloadSize() + "  Size = " + mediaInfo.getSize());
			// The size check keeps rows of unknown length (0 >= 0) from being treated as finished.
			if((mediaInfo.getDownloadSize() >= mediaInfo.getSize())
					&& (mediaInfo.getSize() != 0)) {	
				
				if(downloadingTask.contains(key)) {
					downloadingTask.remove(key);
				}
				
				if(waitingDownloadTask.contains(key)) {
					waitingDownloadTask.remove(key);
				}
				
				if(pauseTask.contains(key))  {
					pauseTask.remove(key);
				}
				mediaInfo.setDownloadStatus(6);
				mediaInfo.setVipAccStatus((byte)0);
				synchronized(hashMap) { hashMap.remove(key); }

				// Returns right after starting one waiting task, so each finished row promotes at
				// most one task.
				if(downloadingTask.size() < mMaxDownloadTaskNum) {
					if(waitingDownloadTask.size() > 0) {
						String hashToRun = getWaitingTaskHashAndRemove();
						if(hashToRun != null) {
							if(!downloadingTask.contains(hashToRun)) {
								// The rows are read before runTask, so getIndex sees the statuses
								// from before this start.
								List<?> rowsData = DownloadTaskManager.getInstance().queryTaskList();
								DownloadTaskManager.getInstance().runTask(hashToRun);
								recoverAccState(hashToRun);
								
								// Example: rows A(1), B(5), C(1) and hashToRun C give index 1, so
								// C goes right after A. A hash with no row goes to the front.
								int indexDownloading = getIndex(hashToRun, 1, rowsData);
								if(indexDownloading < 0){
									downloadingTask.add(0, hashToRun);
								} else if(indexDownloading > downloadingTask.size()) {
									downloadingTask.add(hashToRun);
								} else {
									downloadingTask.add(indexDownloading, hashToRun);
								}
								
							}  else {
								// Already in the running queue, so it is only restarted and its
								// acceleration restored.
								DownloadTaskManager.getInstance().runTask(hashToRun);
								recoverAccState(hashToRun);
							}
							
							waitingDownloadTask.remove(hashToRun);
							pauseTask.remove(hashToRun);
							return mediaInfo;
						}
					}
				}
				
				if(hashMap.containsKey(key)) {
					mediaInfo.setVipAccStatus((byte)1);
				} 
				
				if(waitingDownloadTask.contains(key) 
						&& !downloadingTask.contains(key)) {
					mediaInfo.setDownloadStatus(5);
				}
			}
		}
		
		return mediaInfo;
	}
	
	/**
	 * Rebuilds the queue from text shaped like "hash,status;hash,status". It keeps the first part
	 * of each two-part entry whose text ends with the status digits. For example, "a,1;b,5" with
	 * status 1 yields [a]. The queue is cleared first, so an empty string leaves it empty.
	 */
	private void recover(List tmpQueue, final int status, String queueString) {
		String str = status + "";
		String[] result = queueString.split(";");
		tmpQueue.clear();
		for(int i=0; i<result.length; i++) {
			String str3 = result[i];
			if(str3 == null) {
				break;
			}
			if(str3.endsWith(str)) {
				String[] arr = str3.split(",");
				if(arr.length == 2) {
					tmpQueue.add(arr[0]);
				}
			} 
		}
	}
	
	/**
	 * Rebuilds the queue from the hashes of rows with the given status, in row order, skipping
	 * null rows. A null rowsData leaves the queue untouched rather than cleared.
	 */
	private void recover(List tmpQueue, final int status, List<?> rowsData) {
		if(rowsData == null) {
			return;
		}
		
		tmpQueue.clear();
		for(Object object : rowsData) {
			MediaInfo mediaInfo  = (MediaInfo)object;
			if(mediaInfo != null) {
				if(mediaInfo.getDownloadStatus() == status) {
					tmpQueue.add(mediaInfo.getHash());
				}
			}
		}

	}
	
	/**
	 * Re-enables acceleration for a task being started again, but only when the map holds true for
	 * it and getVipUserInfor reports isVip == 1. A missing entry or a non-VIP user leaves
	 * acceleration off and keeps any entry. The map lock is held across the manager calls.
	 */
	final void recoverAccState(String hash) {
		synchronized(hashMap) {
		Boolean bState = hashMap.get(hash);
		if(bState != null) {
			if(bState.booleanValue()) {
				CoolUserInfor coolUserInfor = new CoolUserInfor();
				DownloadTaskManager.getInstance().getVipUserInfor(coolUserInfor);
				if(coolUserInfor.isVip == 1) {
					DownloadTaskManager.getInstance().setVipTaskAccelerate(hash, true);
					hashMap.put(hash, true);
				}
			}
		}
		}
	}
	
	/**
	 * Sets the status on every row in the given list whose hash matches. Callers do this so that
	 * later getIndex calls on the same list count the changed row.
	 */
	private void setTaskStatus(String hash, int status, List<?> rowsData) {
		if(hash == null || rowsData == null) {
			return;
		}
		
		for(Object tmpObj : rowsData) {
			MediaInfo mediaInfo = (MediaInfo)tmpObj;
			if(hash.equals(mediaInfo.getHash())) {
				mediaInfo.setDownloadStatus(status);
			}
		}
	}
	
	
    /**
     * Leaves the default limit of one slot and the non-playing state.
     */
    public DownloadTaskScheduleManager() {
		super();
	}

	public DownloadTaskScheduleManager(int maxDownloadTaskNum, 
										boolean isPlayingStatus) {
		super();
		this.mMaxDownloadTaskNum = maxDownloadTaskNum;
		this.mPlayingStatus = isPlayingStatus;
	}

	public String createTask(String fileName, int groupId) {
		String hash = "";
		
		if(fileName == null) {
			return hash;
		}
		
		String taskString = fileName.replace("cool://","").replace("|", ";");
		String arr[] = taskString.split(";");
		if(arr.length < 2) {
			return hash;
		} else {
			long persentage = Long.parseLong(arr[0]);
			if(persentage == 0)
				return hash;
		}

		// For a task that already exists, hash stays "", so nothing is run and "" is returned.
		if(!isTaskExist(arr[1])) {
			hash = DownloadTaskManager.getInstance().createTask(fileName, groupId);
		}
		
		if(hash != null && hash.length() != 0) {
			// Scheduling uses the second field, not the value the manager returned.
			runTask(arr[1]);
			
			if(mAutoAccWhenDownload && mIsUserLogin) {
				CoolUserInfor coolUserInfor = new CoolUserInfor();
				DownloadTaskManager.getInstance().getVipUserInfor(coolUserInfor);
				if(coolUserInfor.isVip == 1) {
					DownloadTaskManager.getInstance().setVipTaskAccelerate(arr[1], true);
					synchronized(hashMap) { hashMap.put(arr[1], true); }
				}
			}

		} else {
			hash = "";
		}
		
		return hash;
	}

	/**
	 * Removes the hash from every queue, deletes it through the manager and drops its acceleration
	 * entry. If it held a slot, exactly one waiting task takes that slot. Returns the manager's
	 * delete result.
	 */
	public int deleteTask(String hash) {
		
		int result = 0;
		if(waitingDownloadTask.contains(hash)) {
			waitingDownloadTask.remove(hash);
		}
		
		result = DownloadTaskManager.getInstance().deleteTask(hash);
		synchronized(hashMap) { hashMap.remove(hash); }
		
		if(downloadingTask.contains(hash)) {

			downloadingTask.remove(hash);
			
			if(waitingDownloadTask.size() > 0) {
				String removeHash = (String)waitingDownloadTask.remove(0);
				DownloadTaskManager.getInstance().runTask(removeHash);
				recoverAccState(removeHash);
				
				List<?> rowsData = DownloadTaskManager.getInstance().queryTaskList();
				// Here the rows are read after runTask; -1 puts the new task at the front and an
				// index past the end appends it.
				int indexDownloading = getIndex(removeHash, 1, rowsData);
				
				if(indexDownloading < 0){
					downloadingTask.add(0, removeHash);
				} else if(indexDownloading > downloadingTask.size()) {
					downloadingTask.add(removeHash);
				} else {
					downloadingTask.add(indexDownloading, removeHash);
				}
			}
			
		}
		
		if(pauseTask.contains(hash)) {
			pauseTask.remove(hash);
		}
		
		return result;
	}
	
	public int getDownloadingTaskCount() {
		return downloadingTask.size();
	}

	public int getMaxDownloadTaskNum() {
		return mMaxDownloadTaskNum;
	}

	public boolean isPlayingStatus() {
		return mPlayingStatus;
	}

	/**
	 * A task exists when the manager returns a non-null row for its hash.
	 */
	public boolean isTaskExist(String hash) {
		boolean result = false;
		if(DownloadTaskManager.getInstance().queryTask(hash) != null) {
			result = true; 
		}
		
		return result;
	}
	
    
	/**
	 * Records the hash as paused and takes it out of the running and waiting queues. If it held a
	 * slot and work is waiting, the head of the waiting queue starts in its place. Acceleration is
	 * switched off and its entry dropped in every case, so a later resume does not restore it.
	 * Returns the manager's pause result.
	 */
	public int pauseTask(final String hash) {
		int result = 0;

		Log.i(TAG, "\n");
		Log.i(TAG, "pauseTask method start @@@@@@@@@@@@@@@@@@@@@@ ");
		Log.i(TAG, "pauseTask method pause hash = " + hash);
		
		if(!pauseTask.contains(hash)) {
			pauseTask.add(hash);
		}
		
		boolean existDownloadingTask = downloadingTask.remove(hash);
		boolean existWaitingTask = waitingDownloadTask.remove(hash);
		
		if(existDownloadingTask) {
			if(waitingDownloadTask.size() != 0) {
				List<?> rowDatas = DownloadTaskManager.getInstance().queryTaskList();
				// Marking the row 2 before getIndex keeps the paused task from being counted as
				// running when the replacement is placed.
				setTaskStatus(hash, 2, rowDatas);

				String runningHash = (String)waitingDownloadTask.remove(0);
				if(runningHash != null) {
					int runningIndex = getIndex(runningHash, 1, rowDatas);
					DownloadTaskManager.getInstance().runTask(runningHash);
					recoverAccState(runningHash);
					Log.i(TAG, "pauseTask method run task hashToRun = " + runningHash 
							+ " runningIndex = " + runningIndex);
					
					if(!downloadingTask.contains(runningHash)) {
						if(runningIndex < 0) {
							downloadingTask.add(0, runningHash);
						} else if(runningIndex > downloadingTask.size()) {
							downloadingTask.add(runningHash);
						} else {
							downloadingTask.add(runningIndex, runningHash);
						}
					}
					
					pauseTask.remove(runningHash);
					
				}
			}
		} 
		
		// A paused hash found in the waiting queue is only logged; it has already been removed
		// above.
		if(existWaitingTask) {
			Log.i(TAG, "pauseTask method there is something wrong hash = " + hash 
					+ " in the waiting queue !");
		}
		
		Log.i(TAG, "pauseTask method end downloadingTask = " + downloadingTask);
		Log.i(TAG, "pauseTask method end waitingDownloadTask = " + waitingDownloadTask);
		Log.i(TAG, "pauseTask method end pauseTask = " + pauseTask);
		Log.i(TAG, "pauseTask method end ^^^^^");
		
		DownloadTaskManager.getInstance().setVipTaskAccelerate(hash, false);
		synchronized(hashMap) { hashMap.remove(hash); }
		
		result = DownloadTaskManager.getInstance().pauseTask(hash);
		
		return result;
	}

	/**
	 * Starts waiting tasks from the front, up to the slot limit or the queue length, whichever is
	 * smaller, and appends them to the running queue. The waiting queue is only read here, and the
	 * current running count is not checked against the limit.
	 */
	public void playStatusToDonwloadingStatus() {
		
		if(waitingDownloadTask.size() == 0) {
			return;
		}

		if(waitingDownloadTask.size() > mMaxDownloadTaskNum) {
			for(int i=0; i<mMaxDownloadTaskNum; i++) {
				Object obj = waitingDownloadTask.get(i);
				String hash = (String)obj;
				DownloadTaskManager.getInstance().runTask(hash);
				recoverAccState(hash);
				downloadingTask.add(hash);
			}

		} else {
			for(Object obj: waitingDownloadTask) {
				String hash = (String)obj;
				DownloadTaskManager.getInstance().runTask(hash);
				recoverAccState(hash);
				downloadingTask.add(hash);
			}
		}
	}

	/**
	 * Looks up the row, then lets manageTask mark it finished and promote a waiting task if
	 * needed.
	 */
	public MediaInfo queryTask(MediaInfo mediaInfo) {
		MediaInfo result = null;
		
		result = DownloadTaskManager.getInstance().queryTask(mediaInfo);
		
		return manageTask(result);
	}

	/**
	 * Any exception from the lookup or from manageTask makes this return null.
	 */
	public MediaInfo queryTask(String hash) {
		MediaInfo result = null;
		
		try {
			result = DownloadTaskManager.getInstance().queryTask(hash);
			result = manageTask(result);
		} catch(Exception e) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Reconciles the queues with the manager's current rows and returns that row list, each row
	 * passed through manageTask. The rowsData argument only seeds empty queues, and the play or
	 * limit rules below then fill or trim the slots.
	 */
	public List<?> queryTaskList(String sortString, List<?> rowsData) {
		
		List<?> realRowsData = DownloadTaskManager.getInstance().queryTaskList();
		
		Log.i(TAG, "begin queryTaskList ****** downloadingTask = " + downloadingTask);
		Log.i(TAG, "begin queryTaskList ****** waitingDownloadTask = " + waitingDownloadTask);
		Log.i(TAG, "begin queryTaskList ****** pauseTask = " + pauseTask);
		Log.i(TAG, "begin queryTaskList ****** sorString = " + sortString
				+ " mMaxDownloadTaskNum = " + mMaxDownloadTaskNum);
		
		//恢復上次的任務狀態
		if(rowsData != null &&  rowsData.size() != 0) {
			// Seeding happens only when all three queues are empty, taking running hashes from
			// status 1 and waiting hashes from status 5 in the caller's rows.
			if((downloadingTask.size() == 0) && (waitingDownloadTask.size() == 0) && pauseTask.size() == 0) {
				recover(downloadingTask, 1, rowsData);
				recover(waitingDownloadTask, 5, rowsData);
			}
		}

		pauseTask.clear();
		
		//播放狀態 多個任務下載
		if(mPlayingStatus) { 	
			mPlayingStatus = false;

			if(waitingDownloadTask.size() != 0) {
				ArrayList<String> tmpQueue = new ArrayList<String>(downloadingTask);
				
				synchronized(waitingDownloadTask) {
				for(Object obj:waitingDownloadTask) {
					String hash = (String)obj;
					if(tmpQueue.size() < mMaxDownloadTaskNum && hash != null) {
						tmpQueue.add(hash);
					}
				}
				}
				
				for(String hash: tmpQueue) {
					setTaskStatus(hash, 1, realRowsData);
				}
				
				downloadingTask.clear();
				
				for(Object tmpObject : realRowsData) {
					MediaInfo tmpMediaInfo = (MediaInfo)tmpObject;
					if(tmpMediaInfo != null && tmpMediaInfo.getDownloadStatus() == 1) {
						downloadingTask.add(tmpMediaInfo.getHash());
						
						DownloadTaskManager.getInstance().runTask(tmpMediaInfo.getHash());
						recoverAccState(tmpMediaInfo.getHash());
						waitingDownloadTask.remove(tmpMediaInfo.getHash());
						pauseTask.remove(tmpMediaInfo.getHash());
					}
				}
				
			}
		} else {
			// Over the limit, the trailing extra running hashes are appended after the current
			// waiting list, and all of them are set to 5. The waiting queue is then rebuilt in row
			// order from rows at status 5, each one paused. Example: limit 1 and running [A, B, C]
			// leaves [A] and moves C and B.
			if(downloadingTask.size() > mMaxDownloadTaskNum) {
				List<String> moveTmpQueue = new ArrayList<String>(waitingDownloadTask);
				
				while(downloadingTask.size() > mMaxDownloadTaskNum) {
					int index = downloadingTask.size() - 1;
					String newHash = (String)downloadingTask.remove(index);
					if(newHash != null) {
						moveTmpQueue.add(newHash);
					}
				}
			
				for(String hash: moveTmpQueue) {
					setTaskStatus(hash, 5, realRowsData);
					pauseTask.remove(hash);
					downloadingTask.remove(hash);
				}
				
				waitingDownloadTask.clear();
				for(Object tmpObject : realRowsData) {
					MediaInfo tmpMediaInfo = (MediaInfo)tmpObject;
					if(tmpMediaInfo != null && tmpMediaInfo.getDownloadStatus() == 5) {
						waitingDownloadTask.add(tmpMediaInfo.getHash());
						DownloadTaskManager.getInstance().pauseTask(tmpMediaInfo.getHash());
					}
				}

			} else if(downloadingTask.size() < mMaxDownloadTaskNum) {
				if(waitingDownloadTask.size() > 0) {
					int validDownloadingCount = mMaxDownloadTaskNum - downloadingTask.size();
					int count = waitingDownloadTask.size();
					count = Math.min(count, validDownloadingCount);

					for(int i=0; i<count; i++) {
						Object removeHashObject = waitingDownloadTask.remove(0);
						String removeHash = (String)removeHashObject;
						DownloadTaskManager.getInstance().runTask(removeHash);
						recoverAccState(removeHash);
						
						int indexDownloading = getIndex(removeHash, 1, realRowsData);					
						
						// Setting the row to 1 after computing its index makes the next task in
						// this loop count it when it is placed.
						setTaskStatus(removeHash, 1, realRowsData);
						
						if(!downloadingTask.contains(removeHash)) {
							if(indexDownloading < 0){
								downloadingTask.add(0, removeHash);
							} else if(indexDownloading > downloadingTask.size()) {
								downloadingTask.add(removeHash);
							} else {
								downloadingTask.add(indexDownloading, removeHash);
							}
						}
						
						pauseTask.remove(removeHash);
					}
					
				}
			}
		}
		
		Log.i(TAG, "queryTaskList $$$$$$ downloadingTask = " + downloadingTask);
		Log.i(TAG, "queryTaskList $$$$$$ waitingDownloadTask = " + waitingDownloadTask);
		Log.i(TAG, "queryTaskList $$$$$$ pauseTask = " + pauseTask);
		synchronized(hashMap) { Log.i(TAG, "queryTaskList $$$$$$ acc task hashMap = " + hashMap); }
		
		// The rows are changed in place, so the returned list carries the statuses manageTask set,
		// and finished tasks have left the queues.
		for(Object object : realRowsData) {
			MediaInfo tmpMediaInfo = (MediaInfo)object;
			tmpMediaInfo = manageTask(tmpMediaInfo);
		}
		
		Log.i(TAG, "queryTaskList ****** downloadingTask = " + downloadingTask);
		Log.i(TAG, "queryTaskList ****** waitingDownloadTask = " + waitingDownloadTask);
		Log.i(TAG, "queryTaskList ****** pauseTask = " + pauseTask);
		
		return realRowsData;
	}

	/**
	 * Reverses the running queue in place by taking the last element and inserting it at i. [A, B,
	 * C] becomes [C, A, B] and then [C, B, A]. The last step re-inserts A where it was.
	 */
	public void reverseRunningQueue() {
		if(downloadingTask.size() < 2) {
			return;
		}

		final int count = downloadingTask.size();
		for(int i=0; i<count; i++) {
			Object obj = downloadingTask.remove(count - 1);
			String hash = (String)obj;
			downloadingTask.add(i, hash);
		}
	}

	/**
	 * Same in-place reversal as reverseRunningQueue, applied to the waiting queue.
	 */
	public void reverseWaitQueue() {
		if(waitingDownloadTask.size() < 2) {
			return;
		}

		final int count = waitingDownloadTask.size();
		for(int i=0; i<count; i++) {
			Object obj = waitingDownloadTask.remove(count - 1);
			String hash = (String)obj;
			waitingDownloadTask.add(i, hash);
		}
		
	}

	/**
	 * Starts the task if a slot is free. If no slot is free and the task is already waiting, the
	 * last running task is pre-empted. Otherwise the task is queued at its waiting position.
	 * Returns the manager's run result, or -1 when the task was only queued.
	 */
	public int runTask(String hash) {
		
		int result = -1;			
		
		List<?> rowsData =DownloadTaskManager.getInstance().queryTaskList();
		
		// Marks each waiting hash's row 5 in this local list so that getIndex(hash, 5) places
		// tasks by waiting-queue membership. Each waiting hash must be non-null.
		synchronized(waitingDownloadTask) {
		for(Object object2 : waitingDownloadTask) {
			String waitingHash = (String)object2;
			for(Object object : rowsData) {
				MediaInfo tmpMediaInfo = (MediaInfo)object;
				if(waitingHash.equals(tmpMediaInfo.getHash())) {
					tmpMediaInfo.setDownloadStatus(5);
				}
			}
		}
		}
		
		Log.i(TAG, "runTask method start ##########################################################################################");
		for(Object object : rowsData) {
			MediaInfo tmpMediaInfoQuery = (MediaInfo)object;
			Log.i(TAG, "query result hash = " + tmpMediaInfoQuery.getHash() +
					", status = " + tmpMediaInfoQuery.getDownloadStatus() + 
					", speed = " + tmpMediaInfoQuery.getDownloadRateValue());
		}
		
		int indexDownloading = getIndex(hash, 1, rowsData);
		int indexWaiting = getIndex(hash, 5, rowsData);
		
		Log.i(TAG, "runTask start hash = " + hash + ", indexWaiting = " + indexWaiting
				+ ", indexDownloading = " + indexDownloading);
		
		if(downloadingTask.size() < mMaxDownloadTaskNum) {
			result = DownloadTaskManager.getInstance().runTask(hash);
			recoverAccState(hash);
			
			if(!downloadingTask.contains(hash)) {
				if(indexDownloading < 0) {
					downloadingTask.add(0, hash);
				} else if(indexDownloading > downloadingTask.size()) {
					downloadingTask.add(hash);
				} else {
					downloadingTask.add(indexDownloading, hash);
				}
			}
			
			Log.i(TAG, "runTask method run task hash = " + hash 
					+ ", indexWaiting = " + indexWaiting
					+ ", indexDownloading = " + indexDownloading);
			waitingDownloadTask.remove(hash);
			pauseTask.remove(hash);
			
		} else {
			// Asking to run a task that is already waiting swaps it with the last running one.
			// Example: limit 1, running [A], waiting [B], runTask(B) pauses A into the waiting
			// queue and runs B.
			if((downloadingTask.size() >= mMaxDownloadTaskNum) 
					&& (waitingDownloadTask.contains(hash))) {
				String pauseHash = null;
				if(downloadingTask.size() > 0) {
					pauseHash = (String)downloadingTask.get(downloadingTask.size() - 1);
				}
				
				if(pauseHash != null) {
					// Row statuses were set from the waiting queue above, so A's index counts the
					// waiting rows listed before it.
					int pauseIndexWating = getIndex(pauseHash, 5, rowsData);
					Log.i(TAG, "runTask method pause task hash = " + pauseHash 
							+ " waiting index = " + pauseIndexWating);
					
					DownloadTaskManager.getInstance().pauseTask(pauseHash);					
					Log.i(TAG, "runTask method pause task hash = " + pauseHash);
					
					if(!waitingDownloadTask.contains(pauseHash)) {
						if(pauseIndexWating < 0) {
							waitingDownloadTask.add(0, pauseHash);
						} else if(pauseIndexWating > waitingDownloadTask.size()) {
							waitingDownloadTask.add(pauseHash);
						} else {
							waitingDownloadTask.add(pauseIndexWating, pauseHash);
						}							
					}
					
					pauseTask.remove(pauseHash);
					downloadingTask.remove(pauseHash);
					
				}
				
				result = DownloadTaskManager.getInstance().runTask(hash);
				recoverAccState(hash);
				
				if(!downloadingTask.contains(hash)) {
					if(indexDownloading < 0) {
						downloadingTask.add(0, hash);
					} else if(indexDownloading > downloadingTask.size()) {
						downloadingTask.add(hash);
					} else {
						downloadingTask.add(indexDownloading, hash);
					}
				}
				Log.i(TAG, "runTask method run task hash = " + hash 
						+ ", indexWaiting = " + indexWaiting
						+ ", indexDownloading = " + indexDownloading);
				waitingDownloadTask.remove(hash);
				
			} 
			
			// After a swap the hash is in the running queue, so it reaches this branch and is run
			// a second time. A hash not running goes into the waiting queue at its derived index.
			if(downloadingTask.contains(hash)) {
				Log.i(TAG, "runTask method  hash = " + hash + "in downloading queue !");
				result = DownloadTaskManager.getInstance().runTask(hash);
				recoverAccState(hash);
			} else if(indexWaiting < 0) {
				waitingDownloadTask.add(0, hash);
			} else if(indexWaiting > waitingDownloadTask.size()) {
				waitingDownloadTask.add(hash);
			} else {
				waitingDownloadTask.add(indexWaiting, hash);
			}
				
			Log.i(TAG, "Run task in wait state hash = " + hash 
					+ ", indexWaiting = " + indexWaiting
					+ ", indexDownloading = " + indexDownloading);
		}

		pauseTask.remove(hash);
		
		Log.i(TAG, "runTask method end downloadingTask = " + downloadingTask);
		Log.i(TAG, "runTask method end waitingDownloadTask = " + waitingDownloadTask);
		Log.i(TAG, "runTask method end pauseTask = " + pauseTask);
		Log.i(TAG, "runTask method end ********************************************************************************************");
		
		// Auto acceleration needs the flag, a login, a non-null global info with availableAccCount
		// above 0, and isVip == 1.
		if(mAutoAccWhenDownload && mIsUserLogin) {
			VipAccInfor vipAccInfor = DownloadTaskManager.getInstance().getVipGlobalAccelerateInfo();
			CoolUserInfor coolUserInfor = new CoolUserInfor();
			DownloadTaskManager.getInstance().getVipUserInfor(coolUserInfor);
			
			if(vipAccInfor != null && vipAccInfor.availableAccCount > 0
						&& coolUserInfor.isVip == 1 ) {
				DownloadTaskManager.getInstance().setVipTaskAccelerate(hash, true);
				synchronized(hashMap) { hashMap.put(hash, true); }
			}
		} 
			
		return result;
	}

	public void setAutoAccWhenDowload(boolean bAuto) {
		mAutoAccWhenDownload = bAuto;
		
	}
	
	private boolean mAutoAccWhenPlayOnline = false;
	public void setAutoAccWhenPlayOnline(boolean bAuto) {
		mAutoAccWhenPlayOnline = bAuto;
		
	}

	/**
	 * Read by the timer thread; see mExitWhenAllTaskFinished.
	 */
	public void setExitWhenAllTaskFinished(boolean exitNow) {
		mExitWhenAllTaskFinished = exitNow;
	}

	private boolean mIsUserLogin = false;
	/**
	 * Login only sets the flag used by createTask and runTask. Logout turns acceleration off for
	 * every row at status 1 and drops those entries from the map.
	 */
	public void setIsUserLogin(boolean login) {
		mIsUserLogin = login;
		
		if(!mIsUserLogin) {
			//close all running task acce
			List<?> rowsData = DownloadTaskManager.getInstance().queryTaskList();
			for(Object object : rowsData) {
				MediaInfo mediaInfo = (MediaInfo)object;
				if(mediaInfo != null 
						&& mediaInfo.getDownloadStatus() == 1) {
					DownloadTaskManager.getInstance().setVipTaskAccelerate(mediaInfo.getHash(), false);
					synchronized(hashMap) { hashMap.remove(mediaInfo.getHash()); }
				}
			}
		}
	}

	/**
	 * Shrinking pauses the trailing extra running tasks and inserts each into the waiting queue at
	 * its derived index. Growing starts waiting heads until the slots are full or nothing is
	 * waiting. Example: going from limit 3 to 1 with running [A, B, C] builds moveTmpQueue [B, C],
	 * so B is queued before C.
	 */
	public void setMaxDownloadTaskNum(int max) {
		Log.i(TAG, "begin setMaxDownloadTaskNum ****** downloadingTask = " + downloadingTask);
		Log.i(TAG, "begin setMaxDownloadTaskNum ****** waitingDownloadTask = " + waitingDownloadTask);
		Log.i(TAG, "begin setMaxDownloadTaskNum ****** pauseTask = " + pauseTask);
		Log.i(TAG, "begin setMaxDownloadTaskNum ****** premax number = " + mMaxDownloadTaskNum 
				+ " current max number = " + max);
		
		mMaxDownloadTaskNum = max;
		List rowsData = DownloadTaskManager.getInstance().queryTaskList();
		int waitingIndex  = DownloadTaskManager.getInstance().getDownloadingTaskCount(rowsData);
		
		List<String> moveTmpQueue = new ArrayList<String>();
		if(downloadingTask.size() > mMaxDownloadTaskNum) {
			while(downloadingTask.size() > mMaxDownloadTaskNum) {
				int index = downloadingTask.size() - 1;
				String newHash = (String)downloadingTask.remove(index);
				moveTmpQueue.add(0, newHash);
			}
			
			for(String hash:moveTmpQueue) {
				DownloadTaskManager.getInstance().pauseTask(hash);
				Log.i(TAG, "*** setMaxDownloadTaskNum ****** pauseTask hash = " + hash);
				if(!waitingDownloadTask.contains(hash)) {
					// The index is computed before the row is set to 5, and B is set first, so C's
					// index counts B when B's row comes before C's.
					waitingIndex = getIndex(hash, 5, rowsData);
					setTaskStatus(hash, 5, rowsData);
					
					if(waitingIndex < 0) {
						waitingDownloadTask.add(0, hash);
					} else if(waitingIndex > waitingDownloadTask.size()) {
						waitingDownloadTask.add(hash);
					} else {
						waitingDownloadTask.add(waitingIndex, hash);
					}
				}
				
				downloadingTask.remove(hash);
				pauseTask.remove(hash);
			}
		}
		
		if(max > downloadingTask.size()) {
			if(waitingDownloadTask.size() > 0) {
				while(max > downloadingTask.size() && waitingDownloadTask.size() > 0) {
					String hashToRun = (String)waitingDownloadTask.remove(0);
					int indexDownloading = getIndex(hashToRun, 1, rowsData);
					
					setTaskStatus(hashToRun, 1, rowsData);
					DownloadTaskManager.getInstance().runTask(hashToRun);
					recoverAccState(hashToRun);
					Log.i(TAG, "*** setMaxDownloadTaskNum ****** runTask hash = " + hashToRun);
					if(!downloadingTask.contains(hashToRun)) {
						if(indexDownloading < 0) {
							downloadingTask.add(0, hashToRun);
						} else if(indexDownloading > downloadingTask.size()) {
							downloadingTask.add(hashToRun);
						} else {
							downloadingTask.add(indexDownloading, hashToRun);
						}
					}
					
					waitingDownloadTask.remove(hashToRun);
					pauseTask.remove(hashToRun);
				}
			}
		} 
		
		Log.i(TAG, "end setMaxDownloadTaskNum ****** downloadingTask = " + downloadingTask);
		Log.i(TAG, "end setMaxDownloadTaskNum ****** waitingDownloadTask = " + waitingDownloadTask);
		Log.i(TAG, "end setMaxDownloadTaskNum ****** pauseTask = " + pauseTask);
		
	}
	
	/**
	 * Called when the player starts and when the network comes back. Empty queues are rebuilt from
	 * the manager's rows, then the slot limit is applied again, which starts waiting tasks in free
	 * slots.
	 */
	public void playerStarted() {
		List<?> rowsData = DownloadTaskManager.getInstance().queryTaskList();
		if(rowsData == null) {
			return;
		}
		
		// Unlike queryTaskList, the paused list is not checked before seeding the running and
		// waiting queues.
		if((downloadingTask.size() == 0) && (waitingDownloadTask.size() == 0)) {
			recover(downloadingTask, 1, rowsData);
			recover(waitingDownloadTask, 5, rowsData);
		}
		
		// Re-applying the unchanged limit trims any surplus and fills any free slots.
		setMaxDownloadTaskNum(mMaxDownloadTaskNum);
	}
	
	public void setP2pService(CoolService p2pService) {
		this.p2pService = p2pService; 
	}

	/**
	 * Makes the playing hash the only running task. The other running tasks are paused and moved
	 * to the front of the waiting queue in their existing order. Example: running [A, B] with
	 * playing P gives waiting [A, B, ...] and running [P].
	 */
	public void setPlayingHash(String hash) {
		mPlayingTaskHash = hash;
		
		Log.i(TAG, "setPlayingHash start -----------------------------------------------");
		Log.i(TAG, "setPlayingHash mPlayingTaskHash = " + mPlayingTaskHash);
		Log.i(TAG, "downloadingTask = " + downloadingTask);
		Log.i(TAG, "waitingDownloadTask = " + waitingDownloadTask);
		Log.i(TAG, "pauseTask = " + pauseTask);

		downloadingTask.remove(mPlayingTaskHash);
		waitingDownloadTask.remove(mPlayingTaskHash);
		pauseTask.remove(mPlayingTaskHash);
		
		//remove elems from downloadingTask to waitingDownloadTask
		List<String> tmpWaitingDownloadQueue = new ArrayList<String>(downloadingTask);	
		while(tmpWaitingDownloadQueue.size() > 0) {
			String removeHash = tmpWaitingDownloadQueue.remove(tmpWaitingDownloadQueue.size() - 1);
			// Removing the hash first keeps the waiting queue free of duplicates when it is
			// re-inserted at the front.
			waitingDownloadTask.remove(removeHash);
			waitingDownloadTask.add(0, removeHash);
			DownloadTaskManager.getInstance().pauseTask(removeHash);
			Log.i(TAG, "##### setPlayingHash  waitingDownloadTask add hash = " + removeHash);
		}
	
		downloadingTask.clear();
		
		//add playing task hash to downloadingTask
		if(!downloadingTask.contains(mPlayingTaskHash)) {
			// The running queue was just cleared, so the playing hash becomes its only entry and
			// is run.
			downloadingTask.add(0, mPlayingTaskHash);
			DownloadTaskManager.getInstance().runTask(mPlayingTaskHash);
			recoverAccState(mPlayingTaskHash);
			
		}
		
		Log.i(TAG, "**** downloadingTask = " + downloadingTask);
		Log.i(TAG, "**** waitingDownloadTask = " + waitingDownloadTask);
		Log.i(TAG, "**** pauseTask = " + pauseTask);
		Log.i(TAG, "setPlayingHash end -----------------------------------------------");
	}

	/**
	 * Consumed once by the next queryTaskList call.
	 */
	public void setPlayingStatus(boolean isPlaying) {
		mPlayingStatus = isPlaying;
	}
	
	/**
	 * Changes the sort key used by MediaInfo and reverses both queues in place.
	 */
	public void setSortName(String name) {
		MediaInfo.sortName = name;
		reverseWaitQueue();
		reverseRunningQueue();
	}
	
    /**
     * Turning acceleration off removes the entry and returns the manager's result. Turning it on
     * first reads the user info: any non-zero isVip sends the user_event 2 broadcast and returns
     * -1.
     */
    public int setVipTaskAccelerate(String Hash, boolean bIsAccelerate) {
    	int result = -1;
    	
    	Log.i(TAG, "setVipTaskAccelerate hash = " + Hash + "  bIsAccelerate = " + bIsAccelerate);
    	Log.i(TAG, "setVipTaskAccelerate waitingDownloadTask = " + waitingDownloadTask);
    	
    	if(!bIsAccelerate) {
    		synchronized(hashMap) { hashMap.remove(Hash); }
    		result = DownloadTaskManager.getInstance().setVipTaskAccelerate(Hash, false);
    	} else {
    		CoolUserInfor coolUserInfor = new CoolUserInfor();
    		DownloadTaskManager.getInstance().getVipUserInfor(coolUserInfor);
    		
    		if(coolUserInfor.isVip != 0) {
    			Intent intent = new Intent("com.nordelor.vip.envent.action");
				intent.putExtra("user_event", 2);
				p2pService.sendBroadcast(intent);
    			
    		} else if(coolUserInfor.isVip == 2) {
    			Intent intent = new Intent("com.nordelor.vip.envent.action");
				intent.putExtra("user_event", 3);
				p2pService.sendBroadcast(intent);
    			
    		} else {
		    	// The task is run if it is not already waiting and its entry is recorded, but only
		    	// when the global info is non-null with availableAccCount at or below 0 and the
		    	// service is set.
		    	VipAccInfor vipGlobalAccelerateInfo = DownloadTaskManager.getInstance().getVipGlobalAccelerateInfo();
		    	if(vipGlobalAccelerateInfo != null && (vipGlobalAccelerateInfo.availableAccCount <= 0) 
		    							&& p2pService != null) {
		    		if(bIsAccelerate) {
		    			if(!waitingDownloadTask.contains(Hash)) {
		    				runTask(Hash);
		    			} 
		    			synchronized(hashMap) { hashMap.put(Hash, bIsAccelerate); }
		    		} else {
		    			synchronized(hashMap) { hashMap.remove(Hash); }
		    		}
		    		
		    		result = DownloadTaskManager.getInstance().setVipTaskAccelerate(Hash, bIsAccelerate);
		    	}
    		}
    		
    	}

    	return result;
    }
    
    /**
     * Runs the scheduling task at once and then every 6000 ms. Because the timer field is replaced
     * on each call, stopTaskSchedule must be called before starting again, or the earlier timer
     * cannot be cancelled.
     */
    public void startTaskSchedule() {

    	mStopScedule = false;

    	final long finalDelay = 3 * 2 * 1000;
    	timer = new Timer();
    	timer.scheduleAtFixedRate(new TimerTask(){
    		
    		// These fields belong to the timer task and are used only on its thread. The snapshot
    		// lets the loop change downloadingTask while iterating.
    		ArrayList<String> downloadingSnapshot = new ArrayList<String>();
    		CoolUserInfor mUserInfo = new CoolUserInfor();
    		
    		@Override
    		public void run() {

				downloadingSnapshot.clear();
				downloadingSnapshot.addAll(downloadingTask);

				for(String hash : downloadingSnapshot) {
					MediaInfo mediaInfo = null;
					if(hash != null) {
						mediaInfo = DownloadTaskManager.getInstance().queryTask(hash);
						// Uses the same finished test as manageTask; rows of unknown size are
						// skipped.
						if((mediaInfo != null) && (mediaInfo.getDownloadSize() >= mediaInfo.getSize())
								&& (mediaInfo.getSize() != 0)) {
							Log.i(TAG, "timer run task finished  hash = " + hash  
									+ " downloadingTask = " + String.valueOf(downloadingTask)
									+ " waitingDownloadTask = " + String.valueOf(waitingDownloadTask));
							if(downloadingTask.contains(hash)) {
								downloadingTask.remove(hash);
							}
							
							if(waitingDownloadTask.contains(hash)) {
								waitingDownloadTask.remove(hash);
							}
							
							if(pauseTask.contains(hash))  {
								pauseTask.remove(hash);
							}
							
							// One waiting task is promoted for each finished task, without a check
							// against the slot limit.
							String hashToRun = getWaitingTaskHashAndRemove();
							if(hashToRun != null) {
								List<?> rowsData = DownloadTaskManager.getInstance().queryTaskList();
								DownloadTaskManager.getInstance().runTask(hashToRun);
								recoverAccState(hashToRun);
								
								int indexDownloading = getIndex(hashToRun, 1, rowsData);
								
								if(!downloadingTask.contains(hashToRun)) {
									if(indexDownloading < 0){
										downloadingTask.add(0, hashToRun);
									} else if(indexDownloading > downloadingTask.size()) {
										downloadingTask.add(hashToRun);
									} else {
										downloadingTask.add(indexDownloading, hashToRun);
									}
								} else {
									waitingDownloadTask.remove(hashToRun);
									pauseTask.remove(hashToRun);
								}
							}

							// With the exit flag set, the service stops once no task is
							// downloading or waiting.
							if(mExitWhenAllTaskFinished && p2pService != null
									&& downloadingTask.isEmpty() && waitingDownloadTask.isEmpty()) {
								p2pService.stopSelf();
							}
						}
					}
				}
				
				// Polling is enabled by vipUserLogin and disabled by vipUserLogout.
				if(mStartQueryUserStatus) {
					int result = DownloadTaskManager.getInstance().getVipUserInfor(mUserInfo);
					boolean isOff = false;
					boolean isInvalidSessionId = false;
					
					if(result == USER_STATUS_OFF_LINE) {
						isOff = true;
					}
					
					if(result == USER_STATUS_INVALID_SESSION_ID) {
						isInvalidSessionId = true;
					}
					
					if(isOff && p2pService != null) {
						Intent intent = new Intent("com.nordelor.player.vip.offline");
						intent.putExtra("OFFLINE", true);
						p2pService.sendBroadcast(intent);
					}
					
					if(isInvalidSessionId && p2pService != null) {
						Intent intent = new Intent("com.nordelor.player.vip.force_logout");
						intent.putExtra("FORCE_LOGOUT", true);
						p2pService.sendBroadcast(intent);
					}
				}
			}
    		
    	}, 0, finalDelay);
    	
    }
    
	
	/**
	 * Turns acceleration off for every recorded hash, then empties the map, all under its lock.
	 */
	public void stopAllTaskAccelerate() {
		synchronized(hashMap) {
		Set<String> keySet = hashMap.keySet();
		for(String key : keySet) {
			DownloadTaskManager.getInstance().setVipTaskAccelerate(key, false);
			
		}
		
		hashMap.clear();
		}
	}

	/**
	 * Timer.cancel lets a run in progress finish and drops all later runs.
	 */
	public void stopTaskSchedule() {
		mStopScedule = true;
		
		if(timer != null) { 
			timer.cancel();
		}
		timer = null;
	}

	/**
	 * Volatile because the timer thread reads it.
	 */
	volatile boolean mStartQueryUserStatus = false;
	
	/**
	 * Enables status polling before the manager login returns; the manager's return code is passed
	 * through.
	 */
	public int vipUserLogin(String userName, String password, String url) {
		mStartQueryUserStatus = true;
		return DownloadTaskManager.getInstance().vipUserLogin(userName, password, url);
	}

	/**
	 * Stops polling and clears all acceleration before the manager logout.
	 */
	public boolean vipUserLogout() {
		mStartQueryUserStatus = false;
		stopAllTaskAccelerate();
		return DownloadTaskManager.getInstance().vipUserLogout();
	}
}
