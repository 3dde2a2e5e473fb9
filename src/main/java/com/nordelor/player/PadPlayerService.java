/*
 * Runs one media playback session for a host activity. The constructor picks a hardware or
 * software player, starts a dedicated handler thread, and passes that thread's handler to the UI
 * handler so the UI can post control messages such as start, pause, seek, reset and release. On a
 * start message, the worker resolves the URL, registers this object for every player callback,
 * starts a once-per-second progress timer, and prepares the stream, binding P2P on a separate
 * thread first for loopback-proxy URLs. Player callbacks are forwarded to the UI handler as
 * numeric messages, and playback begins only after preparation and the video size are both known.
 * While audio plays, a small play/pause/stop state machine tracks the lyric file being shown.
 */
package com.nordelor.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.nordelor.player.util.Common;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.MediaInfoManager;
import com.nordelor.player.util.MusicInfor;
import com.nordelor.player.util.P2pServiceUtils;
import com.nordelor.player.util.SystemUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class PadPlayerService implements PlayerBase.OnBufferingUpdateListener,
        PlayerBase.OnCompletionListener, PlayerBase.OnErrorListener, PlayerBase.OnVideoSizeChangedListener,PlayerBase.OnPreparedListener ,PlayerBase.OnInfoListener,PlayerBase.OnSeekCompleteListener
{
    
    /**
     * Width and height from the last nonzero size callback; doCleanUp sets them back to 0, and
     * they size the surface in startVideoPlayback.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Position to seek to once playback starts; it is cleared to 0 after use, so 0 means no seek.
     */
    private int seekPosition;
    String currentPlayUrl;
    /**
     * Position to restore after a message-17 reset; it is applied after start() and then cleared.
     */
    private int configurationChangerDuration;
    public final static String TAG = "PadPlayerService";
    
    private static  String directory = null;

    /***
     * 得到SD卡路径
     * */
    public  String getSDPath()
    {
       return SystemUtility.mSDCard_very_Path;
    }
    
    
    /** 音频播放组件 作码用的 */
    public PlayerBase mMediaPlayer;
    public HandlerThread handlerThread;
    private Looper mLooper;
    Handler mServiceHandler;
    Handler mQPlayerHandler;
    Activity mContext;
    /**
     * URLs ending in one of these suffixes count as audio, so playerPrepare marks the size as
     * known and onPrepared can start playback without waiting for a size callback.
     */
    private final Pattern[] AUDIO_FORMAT = new Pattern[]
    {
    // 常用的音频格式
            Pattern.compile(".*\\.mp3$", Pattern.CASE_INSENSITIVE),
            Pattern.compile(".*\\.mp2$", Pattern.CASE_INSENSITIVE),
            Pattern.compile(".*\\.wma$", Pattern.CASE_INSENSITIVE),
            Pattern.compile(".*\\.aac$", Pattern.CASE_INSENSITIVE),
            Pattern.compile(".*\\.ogg$", Pattern.CASE_INSENSITIVE),
            Pattern.compile(".*\\.ra$", Pattern.CASE_INSENSITIVE),
            Pattern.compile(".*\\.wav$", Pattern.CASE_INSENSITIVE),
            Pattern.compile(".*\\.flac$", Pattern.CASE_INSENSITIVE),
            Pattern.compile(".*\\.ape$", Pattern.CASE_INSENSITIVE),
            Pattern.compile(".*\\.ac3$", Pattern.CASE_INSENSITIVE) };
    
    public static boolean waitp2p=false;
    boolean mIsPlayOnline=false;
    /**
     * Cleared once playback starts and overwritten by message 35.
     */
    boolean mIsSelfControlBuffer=true;
    /**
     * When true, startVideoPlayback pauses right after start() and leaves mPlaying false.
     */
    boolean mIsOnBackgroundStatus=false;
    private boolean mIsStartPlaying=false;
    private ItemProvider mCoolPlayer;
    public static boolean isWaiting=false;
    /**
     * Playback starts only when this flag and mIsVideoReadyToBePlayed are both true, so whichever
     * of onPrepared and onVideoSizeChanged arrives second triggers the start.
     */
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    boolean mPlaying=false;
    private Timer mTimer=new Timer();
    /**
     * Lyric display state, separate from the media player's own state; it only moves through
     * pauseLrc, stopLrc and showLrc.
     */
    private int mPlayerStatus = 1;//0:播.1:停   2:暂停
    public  final static int STATUS_PLAY = 0;
    public final static int STATUS_STOP = 1;
    public  final static int STATUS_PAUSE = 2;
    private String strShownTitle = "";
    private String strArtist = "";
    private String strLRCPath = "";
    boolean CanRefreshTime=true;
    /**
     * Lyric index last loaded; showLrc compares it with the host's status to decide whether to
     * reload.
     */
    int CurrIndex=0;
    /**
     * Shared key/value bag for the lyric service, filled with MusicPath, Title, Artist and
     * LrcPath.
     */
    private Map map=new HashMap();
    PlayerHost mMusicPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Scheduled by run() every 1000 ms; releaseMediaPlayer cancels both the timer and the task and
     * sets them to null.
     */
    private TimerTask mTimerTask=new PlaybackProgressTask(this);
    P2pServiceUtils.ServiceToken mTempToken=null;
   
    
    
    /**
     * Resets size and readiness so a new prepare must again see onPrepared plus a size (or an
     * audio suffix) before playback starts.
     */
    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    /***
     * 从URL中得到文件大小
     * */
    final int getFileSize(String url)
    {
        // Reads the first path segment after the loopback prefix as a size, e.g. prefix +
        // "1048576/h/x.mp4" gives 1048576; empty or null input, other URLs and non-numeric
        // segments all give 0.
        int size = 0;
        if (url == null || url.trim().length() == 0)
        {
            return size;
        }
        if (url.contains("/") && url.startsWith("http://127.0.0.1:18688/"))
        {
            String sSrc = url.replace("http://127.0.0.1:18688/", "");
            String[] strs = sSrc.split("/");
            try
            {
                size = Integer.parseInt(strs[0]);
            }
            catch (Exception e)
            {
                size = 0;
            }
        }
        return size;
    }

    // 得到LRC路径
    private String getLrcPath(String Path)
    {
        // Replaces the extension with .lrc next to the media file, e.g. "/sdcard/m/song.mp3" gives
        // "/sdcard/m/song.lrc"; if that file does not exist, the same name under the lyric folder
        // on the SD path is used instead. The path must contain a dot.
        String LrcPath = Path.substring(0, Path.lastIndexOf(".")) + ".lrc";
        File mFile = new File(LrcPath);
        if (!mFile.exists())
        {
            LrcPath = CoolTools.getSDPath() + "/cool/lyric/"
                    + LrcPath.substring(LrcPath.lastIndexOf("/") + 1);
        }
        return LrcPath;
    }
    
    // 得到文件名
    private String getMp3FileName(String Path)
    {
        // Takes the text between the last slash and the last dot, e.g. "/a/b/song.mp3" gives
        // "song".
        return Path.substring(Path.lastIndexOf("/") + 1,
                Path.lastIndexOf("."));
    }
    
    /***
     * 是否正在播放声音文件
     * @return
     */
    private boolean isPlayingAudio()
    {
        // Audio counts as playing whenever the host player reports itself visible.
        return mMusicPlayer.isVisible();
    }
    
    /**
     * 做一些播放前的准备并开始播放
     * 在线地址走P2P准备，否则直接准备播放器
     */
    private void mediaPlayerPrepare(){

        // Custom-scheme URLs are first turned into loopback HTTP URLs. Those then go through the
        // P2P bind thread, and every other URL is prepared directly.
        if (currentPlayUrl.toLowerCase().startsWith("cool://")) {
            currentPlayUrl = coolUrlToHttpUrl(currentPlayUrl);
        }
   
        if (currentPlayUrl !=null && currentPlayUrl.startsWith("http://127.0.0.1:18688/")) {
            onLinePlayerPrepare();          
        } else {            
            playerPrepare();
        }
        
        
    }
    private void onLinePlayerPrepare(){
        new Thread(new P2pBindTask(this)).start();
    }
    
    final void playerPrepare() {
        try {
            // Only the audio check is done here; mIsVideoSizeKnown is never reset to false inside
            // the loop.
            for (Pattern pattern : AUDIO_FORMAT) {
				// 如果是音频的格式
				if (pattern.matcher(currentPlayUrl).matches()) {
					mIsVideoSizeKnown=true;
				}
            }
            mMediaPlayer.setDataSource(currentPlayUrl);            
            // Preparation is asynchronous, so onPrepared runs later and finishes the start.
            mMediaPlayer.prepareAsync();
            
            //表示在看云放
            if (mContext!=null && currentPlayUrl!=null && currentPlayUrl.startsWith("http://127.0.0.1:18688/")) {
                // The second segment after the prefix is the hash, e.g. "video/H/H.mkv" splits
                // into ["video","H","H.mkv"], and H is converted and broadcast so the download
                // side knows which task is playing.
                String[] str=currentPlayUrl.substring("http://127.0.0.1:18688/".length()).split("/");
                if(str!=null && str.length>=2){
                    Intent p2pIntent=new Intent("COOLPLAYER.PLAY_FROM_P2P_TASK_ACTION");
                    p2pIntent.putExtra("PLAY_HASH",DownloadTaskManager.getInstance().qnet_httpHashToCoolHash(str[1]));
                    mContext.sendBroadcast(p2pIntent);
                }
            }
            
            
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // A failed setup tears down the whole session and reports -38 to the UI through
            // message 3.
            releaseMediaPlayer(-38);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMediaPlayer(-38);
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaPlayer(-38);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }
    
    private String coolUrlToHttpUrl(String coolUrl) {
        String strType;
		StringBuilder httpUrl = new StringBuilder();
        int p;

        p = coolUrl.indexOf('|');
        strType = coolUrl.substring(7, p);

        String strExt = "";
        String strEncodedHash = coolUrl.substring(p + 1, p + 1 + 40);
        int ep = p + 1 + 40 + 1;
      
        String strName = coolUrl.substring(ep, coolUrl.lastIndexOf('|'));

		// A name with no dot after its first character leaves the extension empty, so the URL ends
		// in "H.".
		if (strName.lastIndexOf('.') > 0) {
			strExt = strName.substring(strName.lastIndexOf(".") + 1);
			String strFileName = strName.substring(0,
					strName.lastIndexOf('.'));
		}

        String strHash = DownloadTaskManager.getInstance().qnet_decodeHash(strEncodedHash);
        

		httpUrl.append("http://127.0.0.1:18688/").append(strType).append("/")
				.append(strHash).append("/").append(strHash).append(".")
				.append(strExt);
        
		return httpUrl.toString();
    }
    
    private void release() {
        // Listeners are detached before release so no callback reaches this object from a released
        // player.
        if (mMediaPlayer != null) {
        	setUnListener();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    final void releaseMediaPlayer(int err) {
        // Teardown order: clear size state, stop the timer, release the player, drop queued
        // messages whose token is this object, tell the UI through message 3 with err, then quit
        // the looper. Afterwards the handler and the thread are null, so this instance cannot post
        // further control messages.
        doCleanUp();
    		if (mTimer!=null)
        	mTimer.cancel();
    		if(mTimerTask!=null)
        	mTimerTask.cancel();
    		mTimer=null;
    		mTimerTask=null;
        release();
        
        mServiceHandler.removeCallbacksAndMessages(this);
        
        sendMessageToPlayer(3,new Object[]{err});

        handlerThread.getLooper().quit();
       
        handlerThread=null;
        mServiceHandler=null;
    }
    



    final void sendMessageToPlayer(int what,Object[] args)
    {
 	   // The args array becomes msg.obj, and the UI side reads its elements by position.
 	   Message m = mQPlayerHandler.obtainMessage(what,args);
        mQPlayerHandler.sendMessage(m);	
    }
   
    private void setListener() {
    	    mMediaPlayer.setOnVideoSizeChangedListener(PadPlayerService.this);
        mMediaPlayer.setOnPreparedListener(PadPlayerService.this);
        mMediaPlayer.setOnCompletionListener(PadPlayerService.this);
        mMediaPlayer.setOnSeekCompleteListener(PadPlayerService.this);
        mMediaPlayer.setOnInfoListener(PadPlayerService.this);
        mMediaPlayer.setOnErrorListener(PadPlayerService.this);
        mMediaPlayer.setOnBufferingUpdateListener(PadPlayerService.this);
    }
    private void setUnListener() {
    	    mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnSeekCompleteListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
    }
    
    private void startVideoPlayback() {
        // Runs after preparation and size are both known. It sizes the surface, seeks, starts,
        // then pauses if backgrounded and restores any position saved by a reset. Finally it
        // reports the duration as message 2 and the width and height as message 32.
        if(mSurfaceHolder !=null){
        	mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        if (seekPosition != 0) {
            mMediaPlayer.seekTo(seekPosition);
            seekPosition = 0;
        }
        if (mIsPlayOnline) {
            // For online playback, this sends the same code that onInfo forwards when buffering
            // ends.
            sendMessageToPlayer(702, new Object[0]);
        }
        mMediaPlayer.start();    
        mIsStartPlaying=true;
        mIsSelfControlBuffer=false;
        
        if (mIsOnBackgroundStatus) {//后台时不自动播放
            mMediaPlayer.pause();
        }
        if (configurationChangerDuration != 0) {
            mMediaPlayer.seekTo(configurationChangerDuration);
            configurationChangerDuration = 0;
        }
        
        if(!mIsOnBackgroundStatus){
            mPlaying=true;
        }
        
        int duration=mMediaPlayer.getDuration();
        int videoWidth=mMediaPlayer.getVideoWidth();
        int videoHeight=mMediaPlayer.getVideoHeight();
        
        sendMessageToPlayer(2,new Object[]{duration});
        sendMessageToPlayer(32,new Object[]{videoWidth,videoHeight});
        
		//播放音频时显示歌词
	    if (isPlayingAudio()){
			// Lyrics are reloaded for the current audio path once playback actually begins.
			map.put("MusicPath", mMusicPlayer.getPath());
			showLrc(mMusicPlayer.getStatus(), map);
	    }
	 }
	

    
    public void run(){
    	    // Invoked by message 6 on the handler thread. A hardware player needs the display
    	    // before preparing, and the URL is resolved here as well so mIsPlayOnline is set
    	    // before the prepare branch.
    	    doCleanUp();
       
        if (mMediaPlayer instanceof HardwarePlayer) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        if (currentPlayUrl.toLowerCase().startsWith("cool://")) {
            currentPlayUrl = coolUrlToHttpUrl(currentPlayUrl);
        }

        if (currentPlayUrl !=null && currentPlayUrl.startsWith("http://127.0.0.1:18688/")) {
            mIsPlayOnline=true;
        } 
        setListener();
        // The first progress tick fires immediately, then one fires every second.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        mediaPlayerPrepare();
    }
  
   
    /*** 
     * 构造函数
     * */
    public PadPlayerService(Activity act,Handler handler,SurfaceHolder surfaceHolder,String playerUrl,PlayerHost player,ItemProvider provider){
        // The handler passed in belongs to the UI and receives every outgoing message; the
        // activity is used for broadcasts and music-info lookups.
        mContext=act;
        mQPlayerHandler=handler;
        mSurfaceHolder=surfaceHolder;
        mMusicPlayer=player;
        mCoolPlayer=provider;
        
        if (PlayerAdapterActivity.hardDecoding) {
            mMediaPlayer = PlayerFactory.createPlayer(true);
        } else {
        	mMediaPlayer = PlayerFactory.createPlayer(false);
        }
       
        // The worker thread must be running before its looper backs ServiceHandler, and sending
        // that handler as message 769 lets the UI post control messages to it.
        handlerThread=new HandlerThread("QPlayerServiceImproved");
        handlerThread.start();
        mLooper=handlerThread.getLooper();
        mServiceHandler=new ServiceHandler(mLooper);
        sendMessageToPlayer(769,new Object[]{mServiceHandler});
        mMediaPlayer.setPlayerService(mCoolPlayer);
        isWaiting=false;
        if(playerUrl!=null && playerUrl.startsWith("http://127.0.0.1:18688/")){
            mIsPlayOnline=true;
        }
    }

	public boolean isStartPlaying() {
		return mIsStartPlaying;
	}
	
    /** 在工作线程上处理播放控制消息 */
    private class ServiceHandler extends android.os.Handler
	{
	   public ServiceHandler(Looper looper){
		   super(looper);
	   }
	   @Override
	   public void handleMessage(android.os.Message msg)
	   {
		   // msg.obj is an Object[]: 6 starts (url, seek), 7 resumes, 8 pauses, 9 pauses lyrics
		   // only, 16 seeks, 17 resets keeping the position, 18 releases, 25 resets and seeks, 34
		   // detaches, 35 sets the buffer flag, and 2306 reattaches the surface.
		   int what=msg.what;
		   switch(what)
		   {
			   case 6:
				   currentPlayUrl=(String)((Object[])msg.obj)[0];
		            seekPosition=(Integer)((Object[])msg.obj)[1];
		            run();
		           
				   break;
			   case 7:
		            mPlaying=true;
		            
				   if(isPlayingAudio())
					   {
							map.put("MusicPath", mMusicPlayer.getPath());
							showLrc(mMusicPlayer.getStatus(), map);
					   }
				   // The lyric state is resumed before the player restarts.
				   mMediaPlayer.restart();
				   break;
			   case 8:
				   mPlaying=false;				  
		           mMediaPlayer.pause();
				   if(isPlayingAudio())
					   {
						   pauseLrc();
					   }
				   break;
		   	   case 9:
		   		   //停止时只暂停歌词
		   		   if(isPlayingAudio())
		   		   {
		   			   pauseLrc();
		   		   }
		   		   break;
			   case 16:
				  // A hardware player on an online stream reports buffering start (701) before
				  // seeking, since the seek triggers a new fetch.
				  if(mMediaPlayer instanceof HardwarePlayer && mIsPlayOnline) {  //网络播放
                   sendMessageToPlayer(701, new Object[0]);
                }
                
   		    		   mMediaPlayer.seekTo((Integer)((Object[])msg.obj)[0]); 
   		      
   		    		
   		    		break;
			   case 17:
				   //关掉之后再开：)
					mPlaying=false;				 				   
					// The player is reset and prepared again for the same or a new URL. Its
					// position goes into configurationChangerDuration, so it is applied after
					// start() rather than before.
					mMediaPlayer.reset(true);			
					mMediaPlayer.setDisplay(mSurfaceHolder);
					currentPlayUrl=(String)((Object[])msg.obj)[0];
					configurationChangerDuration=(Integer)((Object[])msg.obj)[1];
					doCleanUp();
					mediaPlayerPrepare();
					if(isPlayingAudio())
				       {
						   map.put("MusicPath", mMusicPlayer.getPath());
						   stopLrc();
						   showLrc(mMusicPlayer.getStatus(), map);
				       }					
				   break;
			   case 18:	
				   // NativePlayerN is closed before the shared teardown; every other player goes
				   // straight to releaseMediaPlayer.
				   if(mMediaPlayer instanceof NativePlayerN)
				   {
					   mMediaPlayer.close();
					   releaseMediaPlayer(0);
				   }
				   else
				   {
					   releaseMediaPlayer(0);
				   }	
				   if(isPlayingAudio())
					   {
						
						stopLrc();

					   }	
				   break;			  
			   case 25:
				   //重置后从指定位置重新播放
				   mPlaying=false;				  
				   // Same as 17 except the position goes into seekPosition, so the seek happens
				   // before start().
				   mMediaPlayer.reset(true);					
				   mMediaPlayer.setDisplay(mSurfaceHolder);
				   currentPlayUrl=(String)((Object[])msg.obj)[0];
				   seekPosition=(Integer)((Object[])msg.obj)[1];
				   doCleanUp();
				   mediaPlayerPrepare();
				   if(isPlayingAudio())
				       {
						   map.put("MusicPath", mMusicPlayer.getPath());
						   showLrc(mMusicPlayer.getStatus(), map);
				       }
                   break;
           case 34:
            	mMediaPlayer.playerDetach();
                break;
            case 35:
                mIsSelfControlBuffer=(Boolean)((Object[])msg.obj)[0];
                break;	
            case 2306:
                mMediaPlayer.setDisplay(mSurfaceHolder);
                break;
		   }
	   }
	}
  
    public void pauseLrc() {
        // Only a playing lyric can pause; a stopped or already paused lyric is left as it is.
        if (mPlayerStatus == STATUS_PLAY) {
            CanRefreshTime = false;
            mPlayerStatus = STATUS_PAUSE;
            if (strShownTitle == null) {
                strShownTitle = "";
            }
            if (strArtist == null) {
                strArtist = "";
            }
        }

    }
    
    public void stopLrc() {
        // Any non-stop state moves to stop and clears the refresh flag, so the next showLrc
        // reloads.
        if (mPlayerStatus != STATUS_STOP) {
            CanRefreshTime = false;
            mPlayerStatus = STATUS_STOP;
        }

    }

    /***
     * 获取status即标志，转显示歌词线程
     * */
    public void showLrc(int m_Status, Map map) {
        try {
			// Three cases. Paused on the same index resumes with LrcRefreshThread. Stopped, or a
			// different index, loads title, artist and lyric path, sends message 385 and starts
			// LrcRefreshTask. Playing on the same index does nothing.
			if (mPlayerStatus == STATUS_PAUSE && CurrIndex == m_Status) {
					CanRefreshTime = true;
					mPlayerStatus = STATUS_PLAY;
					// 重新启动线程指定歌词的显示
					new LrcRefreshThread(this).start();
			}
			else if (mPlayerStatus == STATUS_STOP || CurrIndex != m_Status) {// 表示原来是停止，或者现在播放的歌词和以前的歌词不一样
					// 显示歌词
					MusicInfor music = MediaInfoManager.getMusicInfor((String) map
							.get("MusicPath"), mContext);
					if (music == null) {
						// When no music info is found, the title falls back to the file name, e.g.
						// "song".
						music = new MusicInfor();
						music.setTitle(this
								.getMp3FileName((String) map.get("MusicPath")));
					}
					CurrIndex = m_Status;
					CanRefreshTime = true;
					mPlayerStatus = STATUS_PLAY;
					strShownTitle = music.getTitle();
					strArtist = music.getArtist();
					map.put("Title", strShownTitle);
					map.put("Artist", strArtist);
					strLRCPath = getLrcPath((String) map.get("MusicPath"));
					map.put("LrcPath", strLRCPath);
					mMusicPlayer.getLrcService().setStrLRCPath(map, music);
					
					sendMessageToPlayer(385, new Object[0]);
					new LrcRefreshTask(this).start();
			}
        } catch (Exception ex) {
            String s = ex.getMessage();
            if (s != null) {
                Log.w(Common.LOGCAT_TAG, ex.getMessage());
            } else {
                ex.printStackTrace();
            }
            // Any failure leaves the lyric state at stop, so the next showLrc reloads from
            // scratch.
            mPlayerStatus = 1;
        }
    }

    /***
     * 同样标志，显示上一首歌词
     * */
    public void showPreviousLyric(Map map) {
        // Stopping first makes showLrc reload. The index drops by one but not below 0, e.g. 3 goes
        // to 2 while 0 stays 0.
        stopLrc();
        if (CurrIndex > 0) {
            CurrIndex--;
        }
        showLrc(CurrIndex, map);
    }
    /***
     * 显示下一首歌词
     * */
    public void showNextLyc(boolean first, Map map) {
        if (!"1".equals("1")) {
            stopLrc();
            showLrc(-1, map);
            CurrIndex = -1;
        }
		else {
			if (CurrIndex >= (mMusicPlayer.getFlag() - 1)) {
				if (CurrIndex == (mMusicPlayer.getFlag() - 1)) {

				}
			} else {
				int m_Status = CurrIndex + 1;
			}
		}
    }

    public void setCanRefreshTime(boolean isVideoFull) {
        CanRefreshTime = isVideoFull;
    }

    public boolean isCanRefreshTime() {
        return CanRefreshTime;
    }
    
    public void setIsOnBackground(boolean isOnBackgroundStatus){
        this.mIsOnBackgroundStatus=isOnBackgroundStatus;
    }
    
   /*** 跟新SurfaceHolder */
    public void setSurfaceHolder(SurfaceHolder holder){
      mSurfaceHolder=holder;
        // Only NativePlayerN receives the new surface at once; other players get it from message
        // 2306 or a reset.
        if (mMediaPlayer != null && mMediaPlayer instanceof NativePlayerN) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    @Override
    public boolean onError(PlayerBase mp, int what, int extra) {
        // Error -38 when errortype is 9999, and error -4, both clear errortype and send 520
        // without tearing down. Errors 1 and 201 swap in a software player with fresh listeners
        // and send 21. Every other code releases the session with that code. Returning true marks
        // the error as handled.
        mPlaying=false;
    	switch (what) {
            case -38:
            	if (DownloadTaskManager.errortype == 9999) {
                    DownloadTaskManager.errortype = 0;
                    sendMessageToPlayer(520, new Object[0]);
            	} else {
            		releaseMediaPlayer(what);
            	}
            	break;
            case -4:
            	DownloadTaskManager.errortype = 0;
                sendMessageToPlayer(520, new Object[0]);
                break;
            case 1:
            case 201:
                // 重新创建播放器并通知界面
                release();
                mMediaPlayer = PlayerFactory.createPlayer(false);
                mMediaPlayer.setPlayerService(mCoolPlayer);
                setListener();
                sendMessageToPlayer(21, new Object[0]);
                break;
            default:
            	releaseMediaPlayer(what);
                break;
    	}
        return true;
    }

    @Override
    public boolean onInfo(PlayerBase mp, int what, int extra) {
    	// Code 2 ends the session with 0, while 701, 702 and 39321 are passed through unchanged to
    	// the UI. Returning false leaves the info unhandled by this listener.
    	switch (what) {
        case 2:
            releaseMediaPlayer(0);
            break;
        case 701:
            // 开始缓冲
            sendMessageToPlayer(701, new Object[0]);
            break;
        case 702:
            // 缓冲结束
            sendMessageToPlayer(702, new Object[0]);
            break;
        case 39321:
            sendMessageToPlayer(39321, new Object[0]);
            break;
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(PlayerBase mp, int percent) {
    	//将系统自带的缓冲消息传给显示层
    	sendMessageToPlayer(19, new Object[]{percent});
    }

    @Override
    public void onCompletion(PlayerBase mp) {
        // Playback end is reported as message 4 with no arguments.
        mPlaying=false;
        sendMessageToPlayer(4, new Object[0]);
    }

    @Override
    public void onSeekComplete(PlayerBase mp) {
    	sendMessageToPlayer(5, new Object[0]);
    }
    
    @Override
    public void onPrepared(PlayerBase player) {
        // Audio has already set the size flag in playerPrepare, so it starts here, while video
        // waits for onVideoSizeChanged. Seeking here leaves seekPosition at 0 for
        // startVideoPlayback.
        mIsVideoReadyToBePlayed = true;

        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            if (seekPosition != 0) {
                mMediaPlayer.seekTo(seekPosition);
                seekPosition = 0;
            }
            startVideoPlayback();
        }
    }
    
    
    @Override
    public void onVideoSizeChanged(PlayerBase mp, int width, int height) {
        // Zero sizes, such as a 0x0 report before the real size, are ignored and do not count as
        // known.
        if (width == 0 || height == 0) {
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        
        if (mMediaPlayer instanceof NativePlayerN) {
            // Only NativePlayerN sets the static isWaiting flag when a real size arrives.
            isWaiting = true;
        }
        
        if(mSurfaceHolder !=null){
            // The display is set again before the surface is resized to the reported dimensions.
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }     
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

}
