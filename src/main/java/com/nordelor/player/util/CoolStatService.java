/*
 * Reports app usage statistics to a remote host as HTTP GET query strings. Callers send intents
 * whose "type" and "data" extras reach onHandleIntent on the IntentService worker thread. With a
 * network, formatUrl builds an immediate report, postStat sends it, and sendDelayStat then flushes
 * any counters stored earlier. Without a network, saveStat adds the event to counters and use time
 * in SharedPreferences. onCreate must run before any of this, because it opens the shared
 * preferences and resolves the user id, version code and channel that every URL embeds.
 */
package com.nordelor.player.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nordelor.player.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CoolStatService extends IntentService {

    public static final String TAG = "CoolStatService";
    
    /**
     * Connect and socket timeout in milliseconds for the outer postStat.
     */
    private final int NETWORK_DELAY = 2000;
    /**
     * Pause in milliseconds between two queued posts in PostStatThread.run.
     */
    private final int SLEEP_SLIENCE = 100;
    
    public static final boolean STAT_SWITCH = true;

    private static final String APP_USER_ID 						= "app_user_id";
    /**
     * Resolved against CoolTools.getSDPath(); holds the user id as its first line, so it can
     * outlive the app's preferences.
     */
    private static final String APP_USER_ID_SD_PATH					= "/cool/CoolInfo.ini"; 
    private static final String APP_STAT_LOCAL_PLAY_COUNT 			= "stat_local_play_count";
    private static final String APP_STAT_PREFERENCE 				= "stat_preference";
    private static final String APP_STAT_START_COUNT    			= "stat_start_count";   
    private static final String APP_STAT_END_COUNT 					= "stat_end_count";
    private static final String APP_STAT_TOTAL_USE_TIME 			= "app_total_time";
    private static final String APP_STAT_INSTALL_POSTED 			= "stat_install_posted";
    private static final String APP_STAT_LOCAL_FOLDER				= "CoolStat";
    private static final String APP_STAT_LOCAL_FILE_PATH			= "/CoolStatInfo.dat";
    private static final String APP_STAT_SEND_DELAY					= "stat_send_delay";
    
    private static final String STAT_TYPE 							= "t";           // 请求的类型
    private static final String STAT_UID    						= "uid";         // 用户ID
    private static final String STAT_VERSION        				= "sv";          // 程序版本
    private static final String STAT_CHANNEL						= "su";          // 渠道
    private static final String STAT_USE_TIME						= "tl";          // “使用时长”（分钟）
    private static final String STAT_COUNT							= "c";
    /**
     * String codes sent as the "t" query value. The *_POST codes go with immediate reports and the
     * *_DELAY codes with batched counters flushed later.
     */
    private static final String STAT_TYPE_LOCAL_PLAY_DELAY			= "50";
    private static final String STAT_TYPE_INSTALLED_DELAY 			= "10";
    private static final String STAT_TYPE_START_USE_DELAY 			= "20";
    private static final String STAT_TYPE_END_USE_DELAY   			= "30";
    private static final String STAT_TYPE_NET_PLAY_DELAY  			= "40";
    private static final String STAT_TYPE_INSTALLED_POST  			= "1";      //安装后第一次启动
    private static final String STAT_TYPE_START_USE_POST  			= "2";      //开始使用
    private static final String STAT_TYPE_END_USE_POST    			= "3";      //结束使用
    private static final String STAT_TYPE_NET_PLAY_POST   			= "4";      //网上播放
    private static final String STAT_TYPE_LOCAL_PLAY_POST 			= "5";      //本地播放
    
    private static final String STAT_PLAY_HASH		                = "ph";      //播放的hash
    private static final String STAT_TIME_STAMP						= "ut";      //时间戳
    
	/**
	 * Int codes carried in the intent's "type" extra and switched on by formatUrl and saveStat.
	 * STAT_TYPE_SEND_DELAY only asks for a flush of stored counters.
	 */
	public static final int STAT_TYPE_INSTALLED						= 0x0101;
	public static final int STAT_TYPE_START_USE						= 0x0102;
	public static final int STAT_TYPE_END_USE						= 0x0103;
	public static final int STAT_TYPE_NET_PLAY						= 0x0104;
	public static final int STAT_TYPE_LOCAL_PLAY					= 0x0105;
	public static final int STAT_TYPE_SEND_DELAY					= 0x0106;
    
	private static final String STAT_HOST               			= "mstat.stat-server.example/a";

    private String mUserId;
    private String mVersion;
    private String mChannel;
    
    /**
     * Static, so every instance in the process shares the one SharedPreferences handle that
     * onCreate opens. Each getter and setter below needs it to be non-null.
     */
    private static SharedPreferences mStatPreferences;
    
    /**
     * Set by onHandleIntent when an end-of-use event arrives, and read in onDestroy.
     */
    private boolean mKillProcess = false;
    
    public CoolStatService() {
        super(TAG);
    }

    /**
     * Uses find(), so any run of 32 characters from the class passes, and the '|' inside the
     * brackets is a literal member of the class. A dash-free lowercase UUID from formatUUID
     * passes; uppercase or dashed forms fail.
     */
    private boolean checkID(String uuid) {
        if (uuid != null) {
            Pattern pattern = Pattern.compile("[0-9|a-f]{32}");
            Matcher matcher = pattern.matcher(uuid);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    private boolean checkSDcardExist() {
        String sdPath = CoolTools.getSDPath();
        if (sdPath != null) {
            File sdFile = new File(sdPath);
            if (sdFile != null && sdFile.exists()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Removes the same file that getStatFromLocal reads, inside the private directory returned by
     * getDir.
     */
    private void deleteLocalStat() {
    	File folder = getDir(APP_STAT_LOCAL_FOLDER, Context.MODE_APPEND);
    	File file = new File(folder.getPath() + APP_STAT_LOCAL_FILE_PATH);
    	if(file != null) {
    		file.delete();
    	}
    }

    /**
     * Turns a 36-character random UUID such as "xxxxxxxx-xxxx-..." into 32 lowercase hex
     * characters, the form checkID accepts. Null passes through unchanged.
     */
    private String formatUUID(String uuid) {
        if (uuid != null) {
            uuid = uuid.replaceAll("-", "");
            uuid = uuid.toLowerCase();
        }
        return uuid;
    }
    
    private String formatUrl(int type, boolean delay, Object data) {

        StringBuilder url = new StringBuilder();
        url.append("http://");
        url.append(STAT_HOST).append("/?");
        String reqData = "";

        switch(type) {
        case STAT_TYPE_INSTALLED:
            if(delay) {
            	reqData = STAT_TYPE_INSTALLED_POST;
            }
            else {
            	reqData = STAT_TYPE_INSTALLED_DELAY;
            }
            url.append(STAT_TYPE).append("=").append(reqData).append("&");
            url.append(STAT_UID).append("=").append(mUserId).append("&");
            url.append(STAT_VERSION).append("=").append(mVersion).append("&");
            url.append(STAT_CHANNEL).append("=").append(mChannel);
            break;

        case STAT_TYPE_START_USE:
        	if(delay) {
            	reqData = STAT_TYPE_START_USE_POST;
            }
            else {
            	reqData = STAT_TYPE_START_USE_DELAY;
            }
            url.append(STAT_TYPE).append("=").append(reqData).append("&");
            url.append(STAT_UID).append("=").append(mUserId).append("&");
            url.append(STAT_VERSION).append("=").append(mVersion).append("&");
            url.append(STAT_CHANNEL).append("=").append(mChannel);
            if(!delay) {
            	url.append("&").append(STAT_COUNT).append("=").append(data);
            }
            break;

        // With delay true, data must be a millisecond count as text; Long.parseLong of a null data
        // gives "null" and throws NumberFormatException. With delay false, the use time comes from
        // the accumulated preference instead.
        case STAT_TYPE_END_USE:
        	long useTime;
        	if(delay) {
        		reqData = STAT_TYPE_END_USE_POST;
        		useTime = Long.parseLong(String.valueOf(data));
        		Log.i("stat time", "end use time: " + useTime);
        	}
            else {
            	reqData = STAT_TYPE_END_USE_DELAY;
            	useTime = getLongFromPreference(APP_STAT_TOTAL_USE_TIME);
            	Log.i("stat time", "end use time: " + useTime);
            }

            // Use time is sent in minutes, rounded half up: 89000 ms gives (89+30)/60 = 1, and
            // 90000 ms gives (90+30)/60 = 2.
            url.append(STAT_TYPE).append("=").append(reqData).append("&");
            url.append(STAT_UID).append("=").append(mUserId).append("&");
            if(!delay) {
            	url.append(STAT_COUNT).append("=").append(data).append("&");
            }
            // 使用时长最好到半分钟才不足一分钟进一
            url.append(STAT_USE_TIME).append("=").append((useTime/1000+30)/60);
            break;

        // Net play has no deferred form, so the delay flag does not change its code, and data is
        // sent as the "ph" value.
        case STAT_TYPE_NET_PLAY:
        	reqData = STAT_TYPE_NET_PLAY_POST;
            url.append(STAT_TYPE).append("=").append(reqData).append("&");
            url.append(STAT_UID).append("=").append(mUserId).append("&");
            url.append(STAT_PLAY_HASH).append("=").append(data);
            break;

        case STAT_TYPE_LOCAL_PLAY:
        	if(delay) {
        		reqData = STAT_TYPE_LOCAL_PLAY_POST;
        	}
        	else {
        		reqData = STAT_TYPE_LOCAL_PLAY_DELAY;
        	}
            url.append(STAT_TYPE).append("=").append(reqData).append("&");
            url.append(STAT_UID).append("=").append(mUserId);
            if(!delay) {
            	url.append("&").append(STAT_COUNT).append("=").append(data);
            }
            break;

        default:
            break;
        }

        return url.toString();
    }

    private boolean getBooleanFromPreference(String key) {
        return mStatPreferences.getBoolean(key, false);
    }

    private String getChannel() {
    	return getResources().getString(R.string.app_channel);
    }

    private String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    private int getIntFromPreference(String key) {
        return mStatPreferences.getInt(key, 0);
    }
    
    private long getLongFromPreference(String key) {
        return mStatPreferences.getLong(key, 0);
    }
    
    /**
     * Returns each line of the local stat file in order. The list is created before the file is
     * opened, so a missing file yields an empty list rather than null.
     */
    private ArrayList getStatFromLocal() {
    	ArrayList values = null;
    	File folder = getDir(APP_STAT_LOCAL_FOLDER, Context.MODE_APPEND);
    	File file = new File(folder.getPath() + APP_STAT_LOCAL_FILE_PATH);
    	if(file != null) {
    		values = new ArrayList();
    		try {
    			String value = null;
				BufferedReader br = new BufferedReader(new FileReader(file));
				while(true) {
					try {
						value = br.readLine();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(value == null) {
						break;
					}
					values.add(value);
				}
				if(br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	return values;
    }
    
    private String getStringFromPreference(String key) {
        return mStatPreferences.getString(key, null);
    }

    /**
     * Looks up the id in three places in order: preferences, then the SD file, then a new UUID. A
     * fresh id is written to the SD file, and any id not already in preferences is stored there.
     * When preferences already hold one, the SD copy is rewritten each time, which recreates the
     * file if it was removed.
     */
    private String getStatUserId() {
        String uid = getStringFromPreference(APP_USER_ID);
        if(uid == null || uid.equals("")) {
            uid = getUserIdFromSDcard();
            if(uid == null || uid.equals("") || !checkID(uid)) {
                uid = UUID.randomUUID().toString();
                uid = formatUUID(uid);
                saveUserIdToSDcard(uid);
            }
            setToPreference(APP_USER_ID, uid);
        }
        else {
        	saveUserIdToSDcard(uid);
        }
        return uid;
    }

    /**
     * Returns the first line of the SD id file, or null when storage is absent, the file is
     * missing or opening or reading fails. The caller validates it with checkID.
     */
    private String getUserIdFromSDcard() {
        String uid = null;
        boolean sdExist = checkSDcardExist();
        if(sdExist) {
            // 读取SD卡文件
            File sdFile = new File(CoolTools.getSDPath() + APP_USER_ID_SD_PATH);
            if(sdFile != null && sdFile.exists()) {
                DataInputStream dis = null;
                try {
                    dis = new DataInputStream(new FileInputStream(sdFile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if(dis != null) {
                    try {
                        uid = dis.readLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            dis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        return uid;
    }

    /**
     * The integer versionCode as text, or an empty string if the package lookup fails.
     */
    private String getVersion() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    // 发送数据给服务器
    // 成功返回true,否则返回flase
    private boolean postStat(String data) {
        Log.i(TAG, "post Thread " + data);
        boolean postResult = false;
        if (data != null) {
            HttpGet request = new HttpGet(data);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, NETWORK_DELAY);
            HttpConnectionParams.setSoTimeout(params, NETWORK_DELAY);
            httpClient.setParams(params);
            HttpResponse response = null;
            try {
                response = httpClient.execute(request);
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    postResult = true;
                }
            } catch (Exception e) {
            	
            } finally {
                // Shutting down the connection manager releases the client's connections, since
                // each call builds its own client.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return postResult;
    }
    
    /**
     * Offline bookkeeping for an event that could not be posted now. Counters are read,
     * incremented and committed one key at a time.
     */
    private void saveStat(int type, String data) {
    	switch(type) {
    	case STAT_TYPE_INSTALLED:
    		Log.i(TAG, "delay install befor: " + 0);
    		// Clearing the flag makes the next sendDelayStat send the install report with the
    		// deferred code.
    		setToPreference(APP_STAT_INSTALL_POSTED, false);
    		break;
    		
    	case STAT_TYPE_START_USE:
    		int startCount = getIntFromPreference(APP_STAT_START_COUNT);
    		Log.i(TAG, "delay start befor: " + startCount);
    		setToPreference(APP_STAT_START_COUNT, ++startCount);
    		break;
    		
    	case STAT_TYPE_END_USE:
    		Log.i(TAG, "delay end befor: " + 0);
    		// Adds this session's milliseconds to the running total that formatUrl later reads for
    		// the deferred end report. Null or non-numeric data throws NumberFormatException here.
    		long useTime = Long.parseLong(String.valueOf(data));
    		useTime += getLongFromPreference(APP_STAT_TOTAL_USE_TIME);
    		Log.i(TAG, "total time: " + useTime);
    		setToPreference(APP_STAT_TOTAL_USE_TIME, useTime);
    		int endCount = getIntFromPreference(APP_STAT_END_COUNT);
    		setToPreference(APP_STAT_END_COUNT, ++endCount);
    		break;
    		
    	case STAT_TYPE_NET_PLAY:
    		// This branch increments the local-play counter key.
    		Log.i(TAG, "delay play befor: " + 0);
    		int localPlayCount = getIntFromPreference(APP_STAT_LOCAL_PLAY_COUNT);
    		setToPreference(APP_STAT_LOCAL_PLAY_COUNT, ++localPlayCount);
    		break;
    		
    	case STAT_TYPE_LOCAL_PLAY:
    		int localCount = getIntFromPreference(APP_STAT_LOCAL_PLAY_COUNT);
    		setToPreference(APP_STAT_LOCAL_PLAY_COUNT, ++localCount);
    		// sendDelayStat does nothing until APP_STAT_SEND_DELAY is true, and only this branch
    		// and the default branch set it.
    		setToPreference(APP_STAT_SEND_DELAY, true);
    		break;
    		
    	default:
    		setToPreference(APP_STAT_SEND_DELAY, true);
    		break;
    	}
    	
    }
    
    /**
     * Overwrites the SD file with the id, creating missing parent folders first. It skips null or
     * empty ids and does nothing when storage is absent.
     */
    private void saveUserIdToSDcard(String userId) {
    	boolean sdExist = checkSDcardExist();
        if(sdExist && userId != null && !userId.equals("")) {
        	// 创建SD卡文件
            File sdFile = new File(CoolTools.getSDPath() + APP_USER_ID_SD_PATH);
        	if(sdFile != null) {
        		// 检查目录
        		File sdFolder = sdFile.getParentFile();
        		if(!sdFolder.exists()) {
        			sdFolder.mkdirs();
        		}
        		FileOutputStream fos = null;
        		try {
					fos = new FileOutputStream(sdFile);
					try {
						fos.write(userId.getBytes());
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
        		if(fos != null) {
        			try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}
        	}
        }
    }

    /**
     * Each overload commits synchronously, so the value is on disk before the next counter step
     * reads it.
     */
    private void setToPreference(String key, int value) {
        mStatPreferences.edit().putInt(key, value).commit();
    }
    
    private void setToPreference(String key, long value) {
    	mStatPreferences.edit().putLong(key, value).commit();
    }

    private void setToPreference(String key, String value) {
        mStatPreferences.edit().putString(key, value).commit();
    }

    private void setToPreference(String key, boolean value) {
        mStatPreferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        if (mStatPreferences == null) {
        		Log.i(TAG, "onCreate pre null");
            mStatPreferences = getSharedPreferences(APP_STAT_PREFERENCE, Context.MODE_PRIVATE);
        }
        // getStatUserId reads and writes preferences, so it has to follow the line above.
        mUserId = getStatUserId();
        mVersion = getVersion();
        mChannel = getChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Ends the whole process, including any other component running in it, once the service
        // stops after its queue of intents drains, when that queue held the end-of-use report.
        if (mKillProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Log.i(TAG, "onHandleIntent: " + Thread.currentThread().getId());
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // 获得类型
                int type = bundle.getInt("type");
                String data = bundle.getString("data");
                // Set before any posting, so the process is killed in onDestroy even if the post
                // fails or the event is saved offline.
                if (type == STAT_TYPE_END_USE) {
                    mKillProcess = true;
                }
                // Offline, STAT_TYPE_SEND_DELAY falls into saveStat's default branch and only
                // raises the flush flag.
                if(!CoolTools.isNetworkAvailable(this)) {
                	saveStat(type, data);
                }
                else {
                	// A send-delay request has nothing to post itself and goes straight to the
                	// flush.
                	if(type != STAT_TYPE_SEND_DELAY) {
                		String postData = formatUrl(type, true, data);
                		Log.i(TAG, "post stat: " + postData);
                		postStat(postData);
                	}
                	sendDelayStat();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Flushes stored events in a fixed order: install, start count, end count with total use time,
     * and then local-play count. Each counter is reset after its post attempt, and the flag is
     * cleared last. For example, two offline end-use events of 50000 ms and 70000 ms are sent as
     * c=2 and tl=(120+30)/60 = 2, and then both the count and the time are zeroed.
     */
    public void sendDelayStat() {
    	boolean sendDelay = getBooleanFromPreference(APP_STAT_SEND_DELAY);
    	if(sendDelay) {
    		// 判断安装后第一次启动是否已发送
    		boolean installPosted = getBooleanFromPreference(APP_STAT_INSTALL_POSTED);
    		if(!installPosted) {
    			// Passes delay false, so the install report uses the deferred code and carries
    			// uid, version and channel.
    			String installUrl = formatUrl(STAT_TYPE_INSTALLED, false, null);
    			postStat(installUrl);
    			setToPreference(APP_STAT_INSTALL_POSTED, true);
    		}
    		
    		int startCount = getIntFromPreference(APP_STAT_START_COUNT);
    		if(startCount > 0) {
    			String startUrl = formatUrl(STAT_TYPE_START_USE, false, startCount);
    			postStat(startUrl);
    			setToPreference(APP_STAT_START_COUNT, 0);
    		}
    		
    		int endCount = getIntFromPreference(APP_STAT_END_COUNT);
    		if(endCount > 0) {
    			// formatUrl reads APP_STAT_TOTAL_USE_TIME for this URL, so the total must be
    			// zeroed only after the URL is built.
    			String endUrl = formatUrl(STAT_TYPE_END_USE, false, endCount);
    			postStat(endUrl);
    			setToPreference(APP_STAT_END_COUNT, 0);
    			setToPreference(APP_STAT_TOTAL_USE_TIME, (long)0);
    		}
    		
    		int localPlayCount = getIntFromPreference(APP_STAT_LOCAL_PLAY_COUNT);
    		if(localPlayCount > 0) {
    			String localPlayUrl = formatUrl(STAT_TYPE_LOCAL_PLAY, false, localPlayCount);
    			postStat(localPlayUrl);
    			setToPreference(APP_STAT_LOCAL_PLAY_COUNT, 0);
    		}
    		
    		setToPreference(APP_STAT_SEND_DELAY, false);
    	}
    }
    
    public void sendStat(int type) {
    	sendStat(type, null);
	}
    
    /**
     * When online, it flushes stored counters and then builds and logs the immediate URL for this
     * event.
     */
    public void sendStat(int type, Object data) {
    	if (CoolTools.isNetworkAvailable(this)) {
    		sendDelayStat();
    		String postData = formatUrl(type, true, data);
    		Log.i(TAG, "post stat: " + postData);
    	}
	}
    
    public void sendStat(String postData) {
    	if (CoolTools.isNetworkAvailable(this)) {
    	}
	}

    /**
     * Background worker that posts URLs handed to submitStat. The list mStatUrl serves as both the
     * queue and the monitor that the worker waits on.
     */
    class PostStatThread extends Thread {
    	private ArrayList mStatUrl = new ArrayList();
    	private volatile boolean mExitFlag = false;
    	
    	/**
    	 * A thread is never alive while its constructor runs, so constructing the object always
    	 * starts it.
    	 */
    	public PostStatThread() {
    		if(!isAlive()) {
    			Log.i(TAG, "=========stat Thread---start......----");
    			start();
    		}
    	}
    	
    	/**
    	 * Sends with default client settings and returns true only for HTTP 200. Protocol and I/O
    	 * errors return false.
    	 */
    	private boolean postStat(String data) {
            boolean postResult = false;
            if (data != null) {
            		Log.i(TAG, "post Thread " + data);
            	
                HttpGet request = new HttpGet(data);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = null;
                try {
                    response = httpClient.execute(request);
                    if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return postResult;
                    }
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                    return postResult;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return postResult;
                }
                Log.i(TAG, "post success " + data);
                postResult = true;
            }
            return postResult;
        }
    	
    	@Override
    	public void run() {
    		Log.i(TAG, "=========stat Thread---run......----");
    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    		// Takes the most recently submitted URL first, so entries are served last-in,
    		// first-out. It posts the URL outside the lock so submitters are not blocked during
    		// the network call.
    		while(!mExitFlag) {
    			if(mStatUrl != null && mStatUrl.size() > 0) {
    				if(mStatUrl.size() > 0) {
    					String url;
    					synchronized(mStatUrl) {
    						url = (String) mStatUrl.get(mStatUrl.size() - 1);
    						mStatUrl.remove(mStatUrl.size() - 1);
    					}
    					if(url != null) {
    						postStat(url);
    					}
    					try {
							sleep(SLEEP_SLIENCE);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
    				}
    			}
    			else {
    				// The size is checked again under the lock so that a submit landing between
    				// the outer check and wait() is not missed.
    				synchronized(mStatUrl) {
    					try {
    						if(mStatUrl.size() == 0) {
    							mStatUrl.wait();
    						}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
    				}
    			}
    		}
    	}
    	
    	/**
    	 * The flag is volatile and is read at the top of each loop. A worker blocked in wait()
    	 * sees it only after the next submitStat wakes it.
    	 */
    	public void setExitFlag(boolean flag) {
    		mExitFlag = flag;
    	}
    	
    	/**
    	 * Null URLs are ignored. notifyAll wakes the worker if it is waiting on the empty list.
    	 */
    	public void submitStat(String data) {
    		if(data != null) {
        		synchronized(mStatUrl) {
        			mStatUrl.add(data);
        			mStatUrl.notifyAll();
        		}
    		}
    	}
    }
}
