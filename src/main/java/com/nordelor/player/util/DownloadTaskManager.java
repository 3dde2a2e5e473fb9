/*
 * Wraps a native peer-to-peer download library behind one process-wide instance, whose static
 * block loads the shared libraries before any native method can run. init must succeed before
 * createTask, queryTaskList and queryTask return real results; a failed init sets INIT_ERROE, and
 * those methods then return an empty string or null without calling native code. Task queries have
 * native calls fill NetTaskInfo objects, which are then converted into MediaInfo records whose
 * path is a local HTTP URL built from the decoded hash. The native side reports errors through
 * postEventFromNative, which stores the code in errortype and, once setContext has run, broadcasts
 * an Intent. VIP methods pass straight through to native account and acceleration calls, except
 * that getVipUserInfor polls while the library keeps returning -6.
 */
package com.nordelor.player.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.entity.VipAccInfor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadTaskManager{
	private final static String TAG = "DownloadTaskManager";

	/* Return codes of the native network library. */
	public final static int E_NET_OK = 0;								
	public final static int E_NET_FALSE = -1;				
	public final static int E_NET_DISK_NOT_ENOUGH = -13;	//没有足够磁盘空间
	/**
	 * Returned by qnet_queryTaskInfo when the supplied array is too small; queryTaskList then
	 * retries with a larger array sized from the count the call reports.
	 */
	public final static int E_NET_BUFFER_NOT_ENOUGH = -15;	//返回的buffer不够，需要更多buffer	
	
	/**
	 * Static counters, one slot each for the names "0001" to "0004"; only
	 * queryTaskTotalDownloadLen changes them, and they are shared by every caller.
	 */
	public static int[] lens = new int[4];
	
	public native int qnet_init(String strConfigPath);
	public native void qnet_uninit();
	
	public native String qnet_getConfigPath();
	public native int qnet_setDownloadPos(String strHash, long startpos, int nStrategy);
	public native int qnet_setFileIndexPosition(String strHash, long pos);
	public native int qnet_queryBitInfo(String strHash, TaskBitInfor taskBit);
	
	public native int qnet_createTask(String strInputUrl, byte [] pszHash, int nType);
	/**
	 * The native call fills the preallocated array entries and writes the task count into
	 * pNumValue[0].
	 */
	public native int qnet_queryTaskInfo(NetTaskInfo [] pTaskInfo, int [] pNumValue);
	public native int qnet_queryTaskByHash(String strHash, NetTaskInfo pTaskInfo);
	public native int qnet_deleteTask(String strHash);
	public native int qnet_runTask(String strHash);
	public native int qnet_pauseTask(String strHash);
	public native int qnet_setDefaultDownPath(String strDirName);
	public native int qnet_setRateLimit(int nwKBps);
	public native int qnet_setSmallFile(boolean bSmallFile);
	public native int qnet_setNetworkStatus(boolean bValid);
	public native int qnet_setUploadStatus(boolean bUpload);
	public native String qnet_decodeHash(String strHash);
	public native String qnet_httpHashToCoolHash(String strHash);
	
	//数据缓存服务器接口
	public native int qnet_cacheServerAdd(String strPeerId);
	public native int qnet_cacheServerClear();
	public native int qnet_cacheServerSetOnceReqNum(int num);
	
	//VIP加速接口
	public native int qnet_vipUserLogin(String strUserName, String strPassword, String strInfo);
	public native int qnet_vipLogout();
	public native int qnet_vipGetUserInfo(CoolUserInfor coolUserInfor);
	public native int qnet_setVipTaskAccelerate(String strHash, boolean bAccFlag);
	public native int qnet_getVipGlobalAccelerateInfo(VipAccInfor accInfor);
	
	public native int qnet_isAccHash(String strInputUrl);
	
	public static final int MAX_TASK_NUM = 10;
	/**
	 * Created eagerly when the class loads; the private constructor makes getInstance the only way
	 * to reach it.
	 */
	private static DownloadTaskManager downloadTaskManager = new DownloadTaskManager();
	/**
	 * Set when qnet_init returns a nonzero code, after which createTask, queryTaskList and both
	 * queryTask overloads skip their native calls.
	 */
	private static boolean INIT_ERROE = false;
	private static boolean m_haveINitSucc = false;
	private Handler mHandler = null;
	private Context mContext;

	/* load native library */
	static {
		// The C++ runtime library is loaded before the JNI library, and INIT_ERROE starts false
		// once both have loaded.
		System.loadLibrary("stlport_shared"); 
		System.loadLibrary("coolnet_jni");	
		INIT_ERROE = false;		
	}
	
	/**
	 * Overwritten on every postEventFromNative call, so it holds only the arg1 of the most recent
	 * event.
	 */
	public static int errortype = 0;//native层传来的P2P错误码
	
	private DownloadTaskManager() {
	}

	public static DownloadTaskManager getInstance() {
		return downloadTaskManager;
	}
	
	/**
	 * Once a failure has set INIT_ERROE, a later successful call sets m_haveINitSucc but leaves
	 * INIT_ERROE true.
	 */
	public void init(String strDir) {
		Log.e(TAG, "native_net_init() start.. ");
		
		/* Init P2P.so */
		int code = qnet_init(strDir);
		if (code != E_NET_OK) {
			INIT_ERROE = true;
			Log.e(TAG, "native_net_init() error! code = " + code);
		} else {
			Log.e(TAG, "native_net_init() finish, return code = " + code);
			m_haveINitSucc = true;
		}
	}
	
	public void uninit() {
		Log.e(TAG, "native_net_uninit() call! m_haveINitSucc:" + m_haveINitSucc + "initial_error: " + INIT_ERROE);
		// Resets the Java-side flags only when init succeeded and no error was recorded; otherwise
		// both flags keep their values.
		if (m_haveINitSucc && !INIT_ERROE) {
			m_haveINitSucc = false;
			INIT_ERROE = false;
		}
	}
	
	public int setDefaultDownPath(String path) {
		return qnet_setDefaultDownPath(path);
	}
	
	public String createTask(String strInputUrl, int nType) {
		Log.e(TAG, "createTask.. hash = " + strInputUrl );
		
		String strTaskHash = "";
		if (INIT_ERROE) {
			return "";
		}
		
		// The native call writes the task hash into this 40-byte buffer, which is then turned into
		// a String with the default charset; on any failure the method returns "", so callers test
		// for an empty result.
		byte [] pszHash = new byte[20*2];
		int code = qnet_createTask(strInputUrl, pszHash, nType);

		if (code == E_NET_OK) {
			strTaskHash = new String(pszHash);
		}

		return strTaskHash;
	}

	public int deleteTask(String strHash) {
		Log.d(TAG, "deleteTask.. hash = " + strHash);
		return qnet_deleteTask(strHash);
	}

	public int runTask(String strHash) {
		Log.d(TAG, "runTask.. hash = " + strHash);
		return qnet_runTask(strHash);
	}
	
	public int pauseTask(String strHash) {
		Log.d(TAG, "pauseTask.. hash = " + strHash);
		return qnet_pauseTask(strHash);
	}

	public List queryTaskList() {
		if (INIT_ERROE)
			return null;

		// Entries are created up front so the native call has objects to fill; an entry it never
		// fills keeps a null hash and is skipped below.
		NetTaskInfo[] pTaskInfo = new NetTaskInfo[MAX_TASK_NUM];
		for (int i = 0; i < MAX_TASK_NUM; i++) {
			pTaskInfo[i] = new NetTaskInfo();
		}
		
		int[] num = new int[1];
		int err = qnet_queryTaskInfo(pTaskInfo, num);
		
		Log.d(TAG, "err=" + err);
		// If, for example, 13 tasks exist, the first call returns -15 with num[0] = 13, and the
		// retry passes 17 slots. If the retry still returns -15, the list comes back empty.
		if (err == E_NET_BUFFER_NOT_ENOUGH && num[0] > 0) {
			Log.d(TAG, "buffer not enough!!! num[0]=" + num[0]);
			pTaskInfo = new NetTaskInfo[num[0] + 4];
			for (int i = 0; i < num[0] + 4; i++) {
				pTaskInfo[i] = new NetTaskInfo();
			}
			err = qnet_queryTaskInfo(pTaskInfo, num);
		}
		
		// Besides E_NET_FALSE, any other nonzero code also ends with an empty list, because
		// entries are only collected when err is 0.
		if (err == E_NET_FALSE)
			return new ArrayList(0);

		List<MediaInfo> list = new ArrayList();
		if (err == 0) {
			for (NetTaskInfo info : pTaskInfo) {
				if (info.hash != null) {
					list.add(NetTaskInfo2MediaInfo(info));
					Log.d(TAG, "info: " + info.toString());
				}
			}
		}
		return list;
	}

	public MediaInfo queryTask(String strHash) {
		if (INIT_ERROE)
			return null;
		NetTaskInfo pTaskInfo = new NetTaskInfo();
		// The native return code is ignored; if the entry's hash stays null, the conversion
		// returns null.
		qnet_queryTaskByHash(strHash, pTaskInfo);
		return NetTaskInfo2MediaInfo(pTaskInfo);
	}
	
	public MediaInfo queryTask(MediaInfo info) {
		if (INIT_ERROE)
			return null;
		NetTaskInfo pTaskInfo = new NetTaskInfo();
		qnet_queryTaskByHash(info.getHash(), pTaskInfo);
		// The caller's MediaInfo is updated in place and returned, or null comes back if the task
		// has no hash.
		return NetTaskInfo2MediaInfo(pTaskInfo, info);
	}
	
	public int setDownloadPos(String strHash, long startpos) {
		// The strategy argument is fixed at 1.
		return qnet_setDownloadPos(strHash, startpos, 1);
	}
	
	public int setFileIndexPosition(String strHash, long startPos) {
		return qnet_setFileIndexPosition(strHash, startPos);
	}
	
	public int queryRunningTaskCount() {
		List<MediaInfo> lstTasks = queryTaskList();
		if (lstTasks == null || lstTasks.size() == 0) {
			return 0;
		}

		// Returns 0 after an init error or when there are no tasks; otherwise it counts through
		// getDownloadingTaskCount.
		return getDownloadingTaskCount(lstTasks);
	}
	
	public void stopAllTask() {
		List taskList = queryTaskList();
		if (taskList != null) {
			for (MediaInfo info : (List<MediaInfo>) taskList) { // 停止下载中的任务
				// Download status 1 is treated as downloading, the same test
				// getDownloadingTaskCount uses.
				if (1 == info.getDownloadStatus())
					getInstance().pauseTask(info.getHash());
			}
		}
	}
	
	public void release() {
		release(true);
	}
	
	public void release(boolean isStopTask) {
		// With false, nothing happens: tasks keep running and the flags are untouched.
		if (isStopTask) {
			stopAllTask();
			uninit();
		}
	}

	/**
	 * Each known name advances its counter by a fixed step (10, 4, 2 or 1) while the counter is at
	 * or below its ceiling. For "0002", a counter at 100 becomes 104 and is returned, and every
	 * later call returns 0. Unknown names always return 0.
	 */
	public static long queryTaskTotalDownloadLen(String name){
		long nlen = 0;
		
		if("0001".equals(name)){
			if(lens[0] <= 10240000){
				lens[0] = lens[0] + 10;	
				nlen = lens[0];
			}
		}else if("0002".equals(name)){
			if(lens[1] <= 100){
				lens[1] = lens[1] + 4;				
				nlen = lens[1];
			}
		}else if("0003".equals(name)){
			if(lens[2] <= 100){
				lens[2] = lens[2] + 2;				
				nlen = lens[2];				
			}
		}else if("0004".equals(name)){
			if(lens[3] <= 100){
				lens[3] = lens[3] + 1;						
				nlen = lens[3];	
			}
		}
		
		return nlen;
	}
	
	public int setRateLimit(int kb) {
		return qnet_setRateLimit(kb);
	}
	
	public int setSmallFile(boolean boo) {
		return qnet_setSmallFile(boo);
	}
	
	public int setNetworkStatus(boolean boo) {
		return qnet_setNetworkStatus(boo);
	}
	
	public int setUploadStatus(boolean boo){
		return qnet_setUploadStatus(boo);
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// 工具方法
	// ///////////////////////////////////////////////////////////////////////
	public static String formartCoolUrl(String hash, long downSize, String title) {
		// Path segments appear in the order size, hash, title, and the title is inserted without
		// URL encoding.
		return "http://127.0.0.1:18688/" + downSize + "/" + hash + "/" + title;
	}

	public static MediaInfo NetTaskInfo2MediaInfo(NetTaskInfo info) {
		return NetTaskInfo2MediaInfo(info, null);
	}

	public static MediaInfo NetTaskInfo2MediaInfo(NetTaskInfo info, MediaInfo mediaInfo) {
		// A null hash yields null whether or not a MediaInfo was passed in.
		if (info.hash == null)
			return null;

		if (mediaInfo == null) {
			mediaInfo = new MediaInfo();
		}

		// 设置hash
		mediaInfo.setHash(info.hash == null ? null : new String(info.hash));

		String coolHash = mediaInfo.getHash();
		// Only the URL uses the natively decoded hash; the stored hash stays in its raw form.
		coolHash = getInstance().qnet_decodeHash(coolHash);
		String szFileName = info.szFileName;
		
		// Cuts at the first "|" only when it is not at index 0. For example, "/sdcard/a.mp4|x"
		// becomes "/sdcard/a.mp4" and the name "a.mp4", while setDownloadPath below still keeps
		// the full string with the suffix.
		if(szFileName.indexOf("|")>0){//去掉"|"之后的部分
			szFileName = szFileName.substring(0, szFileName.indexOf("|"));
		}
		
		String name = szFileName.substring(szFileName.lastIndexOf("/") + 1);
		mediaInfo.setPath(formartCoolUrl(coolHash, info.filelen, name));
		mediaInfo.setDownloadPath(info.szFileName);
		mediaInfo.setName(name);
		mediaInfo.setSize(info.filelen);
		mediaInfo.setSizeValue(CoolTools.parseFileSizeF(mediaInfo.getSize()));
		mediaInfo.setDownloadSize(info.totaldownload);
		mediaInfo.setDownloadSizeValue(CoolTools.parseFileSizeF(mediaInfo.getDownloadSize()));
		
		mediaInfo.setType(1);
		mediaInfo.setDownloadStatus(info.status);
		mediaInfo.setDownloadRate(info.downloadrate);
		mediaInfo.setDownloadRateValue(CoolTools.parseDowloadRate(info.downloadrate));
		// createTime is passed to Date, which reads it as milliseconds since the epoch.
		mediaInfo.setCreateDate(new Date(info.createTime));
		mediaInfo.setVipAccDownload(info.vipAccDownload);
		mediaInfo.setVipAccTotalDownload(info.vipAccTotalDownload);
		mediaInfo.setVipAccDownloadSpeed(info.vipAccDownloadSpeed);
		mediaInfo.setVipAccDownloadSpeedValue(CoolTools.parseDowloadRate(info.vipAccDownloadSpeed));
		mediaInfo.setVipAccStatus(info.vipAccStatus);
		mediaInfo.setVipAccExistFlag(info.vipAccExistFlag);

		return mediaInfo;
	}

	/**
	 * 得到正在下载的任务的总数量
	 */
	public int getDownloadingTaskCount(List<MediaInfo> mediaInfos) {
		if (mediaInfos == null) {
			return 0;
		}

		int downloadingCount = 0; // 正在下载的任务的总数量
		for (MediaInfo mediaInfo : mediaInfos) {
			// A task counts when its status is 1 and it is not finished: size 100 with 40
			// downloaded counts, 100 of 100 does not, and size 0 always counts.
			if (mediaInfo != null && mediaInfo.getDownloadStatus() == 1
					&& ((mediaInfo.getSize() > mediaInfo.getDownloadSize()) || mediaInfo.getSize() == 0)) {
				downloadingCount++;	
			}
		}

		return downloadingCount;
	}
	
	public void postEventFromNative(int what, int arg1, int arg2) {
		Log.e(TAG, "postEventFromNative called from P2P ,P2P Error arg1:" + arg1);
		// The native error code is stored whatever the event type, but only what == 3 with a
		// context already set leads to a broadcast.
		errortype = arg1;
		Log.e(TAG, "postEventFromNative P2P Error errortype:" + errortype + " what = " + what
				+ " arg1 = " + arg1 + " arg2 = " + arg2);
		if(null != mContext)
		{
			if(what == 3)
			{
				Intent intent = new Intent("COOLPLAYER.P2P_ERROR_ACTION");
				// Receivers read the event type, the first code and the second code from these
				// three extras.
				intent.putExtra("ERROR_TYPE", what);
				intent.putExtra("ERROR_CODE", arg1);
				intent.putExtra("ERROR_CODE2", arg2);
				mContext.sendBroadcast(intent);
			}
		}

	}
	
	public void setContext(Context context)
	{
		mContext = context;
	}

	/**
	 * 1 when a network is available, 0 when it is not or no context has been set.
	 */
	public int checkNetWork() {
		if (mContext != null && CoolTools.isNetworkAvailable(mContext)) {
			return 1;
		}
		return 0;
	}

    
    
    ////////////////////////////////////////////////////////////////////////
    ////VIP加速接口///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
	public boolean vipUserLogout(){
		boolean isLogout = false;
		int code = qnet_vipLogout();
		// Returns true only when the native call returns 0; any other code is treated as not
		// logged out.
		if(0 == code){
			isLogout = true;
		}
		return isLogout;
	}
	
	public int vipUserLogin(String name, String pwd, String info){
		return qnet_vipUserLogin(name, pwd, info);
	}
	
	public int getVipUserInfor(CoolUserInfor coolUserInfor){
		int code = qnet_vipGetUserInfo(coolUserInfor);
		// 返回-6时每200ms重试一次，最多45次
		if(code == -6){
			// Waits at most about 9 seconds (45 × 200 ms). An interrupt is printed and the loop
			// carries on, and if every retry still gets -6, that -6 is returned.
			for(int i = 45; i > 0; i-- ){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				code = qnet_vipGetUserInfo(coolUserInfor);
				if(code != -6){
					return code;
				}
			}
		}
		return code;
	}
	
	public int setVipTaskAccelerate(String hash, boolean boo){
		return qnet_setVipTaskAccelerate(hash, boo);
	}
	
	public VipAccInfor getVipGlobalAccelerateInfo(){
		VipAccInfor vipAccInfor = new VipAccInfor();
		int nError = qnet_getVipGlobalAccelerateInfo(vipAccInfor);
		// Any nonzero native code gives null, so callers never see a partly filled object.
		if(E_NET_OK != nError){
			return null;
		}
		return vipAccInfor;
	}

	public TaskBitInfor queryBitInfo(String strHash)
	{
		TaskBitInfor taskBit = new TaskBitInfor();
		int nReturn = qnet_queryBitInfo(strHash, taskBit);
		// Only E_NET_FALSE gives null; other error codes still return the object in whatever state
		// the native call left it.
		if(nReturn == E_NET_FALSE)
		{
			return null;
		}
		return taskBit;
	}
	
	public void searchAccHash(String url){
		// The native return value is discarded, so callers cannot learn the result.
		qnet_isAccHash(url);
		return ;
	}
	
	
}
