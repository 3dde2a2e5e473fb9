/*
 * Plays one video or audio item chosen from an intent, either a passed VideoInfo list or a data
 * URI, and can hand playback to a remote screen. onCreate parses the intent, resolves the play
 * path and looks up the resume position, then builds the content: a root layout, a centred
 * SurfaceView sized by the scale mode, and a control overlay on top. It also registers broadcast
 * receivers and binds the P2P service. Playback is driven by numeric commands posted to
 * playerHandler through sendPlayerMessage. The PadPlayerService is created on the first
 * surfaceCreated and is handed each new surface holder after that. Watch position is read from and
 * written to T_HISTORY in whole seconds.
 */
package com.nordelor.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.nscreen.core.PeerClientAdapter;
import com.nordelor.nscreen.core.PeerTools;
import com.nordelor.player.parcelable.VideoInfo;
import com.nordelor.player.parcelable.VideoItemInfo;
import com.nordelor.player.remote.MessageUtil;
import com.nordelor.player.remote.RemotePlayerDialog;
import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.CoolStatService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.FileUtility;
import com.nordelor.player.util.HandlerService;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.LrcService;
import com.nordelor.player.util.P2pServiceUtils;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.view.AbstractPlayerView;
import com.nordelor.player.view.BothHandsPlayerView;
import com.nordelor.player.view.CoolDialog;
import com.nordelor.player.view.SingleHandPlayerView;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipStatusChangedBroadcastReceiver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The helper objects built below (handler, timer task, receivers, listeners, dialog listeners)
 * each receive this activity, and many fields are package-visible. Several interface getters
 * further down return fields whose names differ from the getter's name; the code, not the name,
 * defines what each one returns.
 */
public class PadPlayerActivityNew extends Activity implements
        SurfaceHolder.Callback, ItemProvider, PlayerHost,
        com.nordelor.player.view.AbstractPlayerView.PlayerControlListener {
    private static final String TAG = "PadPlayerActivityNew";

    /**
     * Cancelled and cleared in onDestroy together with progressTask.
     */
    Timer timer = null;
    /**
     * Created only when binding the P2P service yields a token; onDestroy unregisters it only when
     * it is non-null.
     */
    private BroadcastReceiver phoneStateReceiver = null;

    /**
     * Index into videoInfo's item list of the item being played; getStatus also returns it.
     */
    int currentIndex = 0;
    /**
     * Playback position in milliseconds. saveWatchHistory divides it by 1000, getCurrentIndex
     * returns it, and it is the start position sent to a remote player.
     */
    int playProgress = 0;
    /**
     * Formatted by CoolTools.parseDowloadRate inside the buffering text.
     */
    int downloadRate = 0;

    /**
     * A value of -1 means there is no extra rate; any value of 0 or more adds a coloured "+rate"
     * part to the buffering text.
     */
    int extraDownloadRate = -1;
    /**
     * When this is 0, the buffering text shows the generic buffering string; a positive value is
     * shown as a percentage.
     */
    int bufferPercent = 0;
    
    /**
     * P2P task hash set by parseRemoteTaskHash; each P2P task call made by controlRemoteTask and
     * onUnlock needs it to be non-null.
     */
    String remoteTaskHash = null;
    /**
     * Last acceleration state requested. It is re-applied when controlRemoteTask resumes the task
     * and cleared when that method pauses a task.
     */
    private boolean vipAccelerate = false;

    /**
     * Set when BACK is handled here, so that onPause skips its pause and background handling.
     */
    boolean isBackPressed = false;
    /**
     * surfaceCreated sends the remote start command only while this is false.
     */
    boolean remoteStartSent = false;
    /**
     * Taken from the "isNeedSave" extra, defaulting to true; saveWatchHistory writes nothing when
     * it is false.
     */
    private boolean saveHistory = true;
    /**
     * When true, setupSurface forces software decoding, and the next surfaceChanged starts
     * playback from the saved history position and then clears the flag.
     */
    boolean needSeekOnSurface = false;
    /**
     * Set when FileUtility.getFileType reports type 2. It enables the lyric and handler services,
     * is what isVisible returns, and keeps onPause from pausing playback.
     */
    boolean audioOnly = false;
    boolean isRemote = false;
    boolean isPlaying = false;
    /**
     * From the "isReplay" extra; when true, loadCurrentVideo starts at 0 instead of the saved
     * position.
     */
    private boolean isReplay = false;
    /**
     * Gates the volume keys and saveWatchHistory; playback before this is set leaves no history
     * row.
     */
    boolean isReady = false;
    /**
     * Starts at 0, so the first landscape or portrait change while the remote dialog is showing
     * always re-lays out the dialog.
     */
    int lastOrientation = 0;
    /**
     * Last path segment of playPath, used as the title sent to a remote player.
     */
    private String fileName = "";

    /**
     * Created once by onCreateDialog(10000) the first time the remote dialog is shown; null until
     * then, which is why every use checks it.
     */
    RemotePlayerDialog playerDialog = null;
    private VipStatusChangedBroadcastReceiver vipStatusReceiver;

    private BroadcastReceiver streamStateReceiver = null;

    boolean hasP2pTask = false;

    /**
     * Null until the P2P service is bound; each use below checks it for null first.
     */
    IP2pService p2pService = null;
    private P2pServiceUtils p2pServiceUtils = null;
    PeerClientAdapter peerClient = null;

    /**
     * Receives the heartbeat message 20000 and message 701. onDestroy removes its pending messages
     * and then nulls it.
     */
    Handler uiHandler = new PlayerHandler(this);
    /**
     * sendPlayerMessage drops every command while this is null; onDestroy sets it back to null.
     */
    Handler playerHandler;

    /**
     * Window and its attributes are captured once in onCreate; refresh re-applies that same
     * attributes object, so any change made to it takes effect.
     */
    private Window window;
    private WindowManager.LayoutParams windowAttrs;
    
    private DBUtil dbUtil;
    
    /**
     * Selects a sizing rule in createVideoLayoutParams: 0 fits, 1 fits with a cap, 2 stretches, 3
     * fills. Any other value falls back to a 4:3 fit.
     */
    int scaleMode = 0;
    private BroadcastReceiver screenReceiver = null;
    private SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    /**
     * Created on the first surfaceCreated, so onPause, onResume and onDestroy all check it for
     * null before use.
     */
    private PadPlayerService playerService;
    /**
     * Reset to true by resolvePlayPath and set to false for rtmp, rtsp and mms streams.
     */
    boolean isSeekable = true;
    
    VideoInfo videoInfo;
    String playPath;

    private HandlerService handlerService; 
    /**
     * Duration in milliseconds; it is stored as whole seconds in T_HISTORY.
     */
    int duration;
    /**
     * Start position in milliseconds, taken from history or 0.
     */
    int seekPosition = 0;
    /**
     * Start of the interval that onPause passes to CoolTools.saveUseTime; onResume resets it.
     */
    private long lastResumeTime = System.currentTimeMillis();
    private LrcService lrcService;
    private RelativeLayout rootLayout;
    AbstractPlayerView playerView;

    /**
     * Edges of the centred video rectangle in window pixels, recomputed by computeSurfaceBounds
     * each time the layout is rebuilt.
     */
    int surfaceLeft = 0;
    int surfaceRight = 0;
    int surfaceTop = 0;
    int surfaceBottom = 0;
    private P2pServiceUtils.ServiceToken serviceToken = null;
    /**
     * A value of 0 in either field means the aspect is unknown, and createVideoLayoutParams falls
     * back to 4:3.
     */
    int aspectWidth = 0;
    int aspectHeight = 0;
    
    /**
     * Passed to P2pServiceUtils.bindToService in registerReceivers.
     */
    private ServiceConnection serviceConnection = new BindServiceConnection(
            this);
    /**
     * From the "play_from_outside" extra, defaulting to true. When set, onCreate starts
     * CoolService, and onDestroy broadcasts a P2P stop and kills the process.
     */
    private boolean playFromOutside = false;

    /**
     * Cancelled and cleared in onDestroy.
     */
    TimerTask progressTask = new PlaybackStatusTimerTask(this);

    /**
     * An empty playPath returns before any state changes. Otherwise both handled statuses first
     * mark playback as stopped. 20481 sends command 17 with position 0, and 20482 sends command 25
     * with the history position; for example, a saved 65 s resumes at 62000 ms. Any other status
     * only clears the playing flags.
     */
    void handlePlayCommand(int status) {
        if (playPath.equals("")) {
            return;
        }

        isPlaying = false;
        playerView.setIsPlaying(false);
        
        switch (status) {
        case 20481:
            sendPlayerMessage(17, new Object[] {
                    playPath, 0 });
            break;
        case 20482:
            // 从历史记录中的位置继续播放
            seekPosition = getSavedPosition();
            sendPlayerMessage(25, new Object[] {
                    playPath, seekPosition });
            break;
        default:
            break;
        }
    }

    /**
     * With bufferPercent 42 and an extra rate present, the markup is the buffer string, then
     * "42%", then "(", the formatted rate, a coloured "+" with the formatted extra rate, and ")".
     * Html.fromHtml turns this into styled text.
     */
    final CharSequence buildBufferingText() {
        StringBuilder bufferHint = new StringBuilder();
        if (bufferPercent > 0) {
            bufferHint.append(getString(R.string.buffer));
            bufferHint.append(bufferPercent).append("%");
        } else {
            bufferHint.append(getString(R.string.buffering));
        }

        bufferHint.append("(");
        bufferHint.append(CoolTools.parseDowloadRate(downloadRate));
        if (extraDownloadRate > -1) {
            bufferHint.append("<font color='#4894fd'>");
            bufferHint.append("+");
            bufferHint.append(CoolTools.parseDowloadRate(extraDownloadRate));
            bufferHint.append("</font>");
        }

        bufferHint.append(")");
        return Html.fromHtml(bufferHint.toString());
    }

    /**
     * Rewinds 3 s from the saved point. A watch position of 65000 with duration 120000 gives
     * 62000. A watch position of 3000 or less, or one at or past the duration, gives 0.
     */
    private int getSavedPosition() {
        int savedPosition = 0;
        int[] ret = queryHistoryTimes(playPath);

        if (ret == null) {
            return savedPosition;
        }

        int watchPosition = ret[0];
        int videoDuration = ret[1];

        if (watchPosition > 3000) {
            if (watchPosition < videoDuration) {
                savedPosition = watchPosition - 3000;
            }
        }
        return savedPosition;

    }

    final String getLocalIpAddress() {
        return PeerTools.getLocalIpAddress(this);
    }

    /**
     * Reads only the first matching row. Column 3 becomes times[0] and column 4 becomes times[1],
     * each converted from seconds to milliseconds. When no row matches, both entries stay 0.
     */
    private int[] queryHistoryTimes(String moviePath) {
        int[] times = new int[2];
        int i = 0;
        int j = 0;
        Cursor cursor = dbUtil.query("T_HISTORY", null,
                "moviePath=?", new String[]{moviePath}, null, null, null, null);
        if ((cursor != null) && (cursor.moveToFirst())) {
            j = cursor.getInt(3) * 1000;
            i = cursor.getInt(4) * 1000;
        }
        if (cursor != null)
            cursor.close();
        times[0] = j;
        times[1] = i;
        return times;
    }

    /**
     * Builds centred layout params for the surface and, as a side effect, updates the surface
     * bound fields. Integer division truncates, and window size means the default display's
     * current width and height.
     */
    private RelativeLayout.LayoutParams createVideoLayoutParams(int scaleMode) {
        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        int videoWidth;
        int videoHeight;

        switch (scaleMode) {
        // Fit: in a 1280x800 window with aspectWidth 3 and aspectHeight 4, the width is
        // min(800*4/3, 1280) = 1066 and the height is min(1280*3/4, 800) = 800, giving 1066x800.
        case 0:
            if (aspectWidth > 0 && aspectHeight > 0) {
                videoWidth = Math.min(windowHeight * aspectHeight
                        / aspectWidth, windowWidth);
                videoHeight = Math.min(windowWidth * aspectWidth / aspectHeight,
                        windowHeight);
            } else {
                videoWidth = Math.min(windowHeight * 4 / 3, windowWidth);
                videoHeight = Math.min(windowWidth * 3 / 4, windowHeight);
            }
            break;
        // Same fit as mode 0, but the width is also capped at aspectHeight and the height at
        // aspectWidth.
        case 1:
            if (aspectWidth > 0 && aspectHeight > 0) {
                videoWidth = Math.min(Math.min(windowHeight * aspectHeight
                        / aspectWidth, windowWidth), aspectHeight);
                videoHeight = Math.min(Math.min(windowWidth * aspectWidth
                        / aspectHeight, windowHeight), aspectWidth);
            } else {
                videoWidth = Math.min(windowHeight * 4 / 3, windowWidth);
                videoHeight = Math.min(windowWidth * 3 / 4, windowHeight);
            }
            break;
        // Stretches to the full window and ignores the aspect.
        case 2:
            videoWidth = windowWidth;
            videoHeight = windowHeight;
            break;
        // Uses max instead of min, so the surface covers the window and may be larger than it. The
        // bounds then get negative left or top values.
        case 3:
            if (aspectWidth > 0 && aspectHeight > 0) {
                videoWidth = Math.max(windowHeight * aspectHeight
                        / aspectWidth, windowWidth);
                videoHeight = Math.max(windowWidth * aspectWidth / aspectHeight,
                        windowHeight);
            } else {
                videoWidth = Math.min(windowHeight * 4 / 3, windowWidth);
                videoHeight = Math.min(windowWidth * 3 / 4, windowHeight);
            }
            break;
        default:
            videoWidth = Math.min(windowHeight * 4 / 3, windowWidth);
            videoHeight = Math.min(windowWidth * 3 / 4, windowHeight);
            break;
        }
        // Must run before the params are returned so that the bound fields match the size just
        // chosen.
        computeSurfaceBounds(videoWidth, videoHeight);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                videoWidth, videoHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        return params;
    }

    /**
     * Order matters: the surface is added to the root layout, the control overlay is added above
     * both, and setupAudioMode needs playerView to exist.
     */
    private void initPlayer() {

        setupRootLayout();
        setupSurface();
        setupPlayerView();
        registerReceivers();
        setupAudioMode();
        
        // The step setting is stored as a string of seconds and multiplied by 1000 for the view; a
        // non-numeric value makes new Integer throw NumberFormatException.
        int backOrForwardTime = new Integer(PlayerApplication.mSettings.getString("Forward_Rewind_Step_Time", PadSettingActivity.defaultStepTime));
        
        playerView.setBackOrForwardTime(backOrForwardTime * 1000);
    }

    /**
     * Announces the start with a broadcast, binds the P2P service, then listens for call state,
     * outgoing calls, and screen on and off.
     */
    private void registerReceivers() {
        // 通知播放器已启动, 并绑定P2P服务
        sendBroadcast(new Intent("COOLPLAYER.PLAYER_STARTED_ACTION"));
        serviceToken = p2pServiceUtils.bindToService(this, serviceConnection);

        if (null != serviceToken) {
            phoneStateReceiver = new PhoneStateReceiver(this);
        }
        screenReceiver = new ScreenStateReceiver(this);
        // 注册来电拨号监听广播
        IntentFilter phoneStateFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        phoneStateFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(phoneStateReceiver, phoneStateFilter);

        // 注册手机锁屏监听广播
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenStateFilter);
    }


    /**
     * setContentView replaces all content, so recreateSurface must add playerView again after
     * calling this.
     */
    private void setupRootLayout() {
        rootLayout = new PlayerLayout(this, this);
        final RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, rootLayoutParams);
    }
    
    /**
     * A "play_display_style" of "1" picks the single-hand layout; any other value, including the
     * default "0", picks the two-hand layout. addContentView places it above the root layout.
     */
    private void setupPlayerView(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        String display_style = PlayerApplication.mSettings.getString("play_display_style", "0");
        if(display_style.equals("1")){
            playerView = (SingleHandPlayerView)View.inflate(this, R.layout.pad_player_layout_single_hand, null);//加载播放控制栏显示控制布局
        }else{
            playerView = (BothHandsPlayerView)View.inflate(this, R.layout.pad_player_layout, null);//加载播放控制栏显示控制布局
        }
        RelativeLayout.LayoutParams playerViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(playerView, playerViewParams);
        playerView.setOnViewListener(this);

    }

    /**
     * The lyric and handler services are created together, only once, guarded by lrcService being
     * null.
     */
    private void setupAudioMode() {
        if (audioOnly) {
            if (lrcService == null) {
                lrcService = new LrcService(this, this);
                handlerService = new HandlerService(this,this);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        playerView.setIsPlayAudio(audioOnly);
    }

    /**
     * The surface is sized by the current scaleMode. Hardware decoding requires both the
     * "Hard_Decoding" setting (default true) and CoolTools.canHardDecode for the path. The result
     * goes into the static PlayerAdapterActivity.hardDecoding.
     */
    private void setupSurface() {
        surfaceView = new SurfaceView(this);
        final RelativeLayout.LayoutParams surfaceParams = createVideoLayoutParams(scaleMode);

        rootLayout.addView(surfaceView, surfaceParams);

        boolean isHardDecoding = PlayerApplication.mSettings.getBoolean("Hard_Decoding", true);
        if (isHardDecoding && !CoolTools.canHardDecode(playPath)) {
            isHardDecoding = false;
        }
        
        if(isHardDecoding){
            PlayerAdapterActivity.hardDecoding = true;
        }else{
            PlayerAdapterActivity.hardDecoding = false;
        }
        // A pending seek-on-surface always forces software decoding, whatever was chosen above.
        if (needSeekOnSurface) {
            PlayerAdapterActivity.hardDecoding = false;
        }

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // Hardware decoding gets a push-buffer surface; software decoding gets a normal one.
        if (PlayerAdapterActivity.hardDecoding) {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        }
    }

    private String resolvePlayPath(String playPath) {

        isSeekable = true;
        String path = playPath;

        if (playPath.toLowerCase().startsWith("http://")) {
            if (playPath.toLowerCase().startsWith("http://127.0.0.1:18688/")) {

                String subPath = playPath.substring("http://127.0.0.1:18688/".length());
                String[] pathArray = subPath.split("/");

                String httpHash = pathArray[1];
                String coolHash = DownloadTaskManager.getInstance().qnet_httpHashToCoolHash(httpHash);
                startStatService(260, coolHash);
            }
            path = playPath;
        } else if (playPath.toLowerCase().startsWith("file://")) {
            path = playPath.substring(7, playPath.length());
            reportStatEvent(261);
        } else if (playPath.toLowerCase().startsWith("rtmp") || playPath.toLowerCase().startsWith("rtsp") || playPath.toLowerCase().startsWith("mms")
                || playPath.toLowerCase().startsWith("mmst") || playPath.toLowerCase().startsWith("mmsh")) {
            // These streaming schemes mark the item as not seekable; the path itself is left
            // unchanged.
            isSeekable = false;
        }
        return path;
    }

    /**
     * Must run before initPlayer, because setupSurface reads playPath and setupAudioMode reads
     * audioOnly. It also needs dbUtil for the history lookup.
     */
    private void loadCurrentVideo() {

        currentIndex = videoInfo.getIndex();

        playPath = ((VideoItemInfo) videoInfo.getItems().get(currentIndex)).getFilePath();
        playPath = resolvePlayPath(playPath);

        if (playPath == null) {
            finish();
        } else {

            // Type 2 marks the item as audio-only; audio items keep seekPosition unchanged, and
            // other items take it from history unless replaying.
            if (FileUtility.getFileType(playPath) == 2) {
                audioOnly = true;
            } else {
                seekPosition = isReplay ? 0 : getSavedPosition();
            }

            // "/sdcard/a.mp4" gives "a.mp4"; a path with no slash is used whole.
            fileName = playPath.substring(playPath.lastIndexOf("/") + 1);
        }
    }

    /**
     * Rebuilds the content around the existing playerView, reusing its old layout params, and
     * hands the new holder to playerService, which must already exist.
     */
    final void recreateSurface() {
        setupRootLayout();
        setupSurface();
        addContentView(playerView, playerView.getLayoutParams());

        playerService.setSurfaceHolder(surfaceHolder);
    }

    /**
     * Listens for "COOL.NSCREEN.ACTION.STATE_CHANGE" through a PeerStateReceiver; unregistered in
     * onDestroy.
     */
    private void registerStreamStateReceiver() {
        streamStateReceiver = new PeerStateReceiver(this);
        IntentFilter filter = new IntentFilter("COOL.NSCREEN.ACTION.STATE_CHANGE");
        registerReceiver(streamStateReceiver, filter);
    }

    /**
     * A single VipStatusReceiver handles both the force-logout and the offline actions.
     */
    private void registerVipReceiver() {
        vipStatusReceiver = new VipStatusReceiver(this);
        IntentFilter filter = new IntentFilter(
                "com.nordelor.player.vip.force_logout");
        filter.addAction("com.nordelor.player.vip.offline");
        registerReceiver(vipStatusReceiver, filter);
    }

    /**
     * Used for non-HTTP paths. A ServerStartThread handles the item on a background thread, while
     * the dialog title is set at once.
     */
    private void startRemoteTask(String title, int mPosition, String mPlayPath) {
        new ServerStartThread(this, title, mPosition, mPlayPath).start();
        playerDialog.setTitle(title);
    }

    /**
     * Remote play type "0" sends the HTTP URL as-is, with the position in milliseconds as a
     * string.
     */
    private void sendRemotePlay(String title, int mPosition, String mPlayPath) {
        Bundle bundle = new Bundle();
        bundle.putString("REMOTE_VIDEO_NAME", title);
        bundle.putString("REMOTE_VIDEO_POSITION", String.valueOf(mPosition));
        bundle.putString("REMOTE_VIDEO_PATH", mPlayPath);
        bundle.putString("REMOTE_PLAY_TYPE", "0");

        playerDialog.startRemotePlayer(bundle);
        playerDialog.setTitle(title);
    }

    private void sendRemoteStream(String title, int fPosition, String path) {
        Bundle bundle = new Bundle();
        bundle.putString("REMOTE_VIDEO_NAME", title);
        bundle.putString("REMOTE_VIDEO_POSITION", String.valueOf(fPosition));
        bundle.putString("REMOTE_VIDEO_PATH", path);
        bundle.putString("REMOTE_PLAY_TYPE", "1");

        playerDialog.startRemotePlayer(bundle);
        playerDialog.setTitle(title);
    }

    //判断是否为正常打开播放器的方式
    private boolean parseIntent() {
        // Returns false when there is neither an "OBJ" parcelable nor a data URI, when a content
        // query throws, or when a seed file cannot be parsed. Otherwise videoInfo holds at least
        // one item.
        boolean flag = true;

        final Intent intent = getIntent();
        isReplay = intent.getBooleanExtra("isReplay", false);
        saveHistory = intent.getBooleanExtra("isNeedSave", true);

        final Bundle extras = intent.getExtras();

        // A passed VideoInfo is used as-is, and its own index selects the item.
        if ((extras != null) && (extras.getParcelable("OBJ") != null)){
            videoInfo = (VideoInfo) extras.getParcelable("OBJ");
            if (videoInfo != null) {
                currentIndex = videoInfo.getIndex();
                playPath = ((VideoItemInfo) videoInfo.getItems().get(currentIndex)).getFilePath();
            } else {
                flag = false;
            }
        } else {
            // A bare URI becomes a one-item VideoInfo whose index comes from the "startIndex"
            // extra (default 0).
            final Uri uri = intent.getData();
            if (uri == null) {
                flag = false;
            } else {
                final String scheme = uri.getScheme();
                final String uriStr = uri.toString().trim();

                String mPlayPath;
                final ContentResolver contentResolver = getContentResolver();
                if ((scheme != null) && scheme.equals("content")) {
                    Cursor cursor = null;
                    try {
                        cursor = contentResolver.query(uri, new String[]{"_data"}, null, null, null);
                    } catch (Exception ex) {
                        Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if ((cursor == null) || (cursor.getCount() == 0) || !cursor.moveToFirst()) {
                        mPlayPath = "";
                    } else {
                        mPlayPath = "file://" + cursor.getString(0);
                    }

                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                        cursor = null;
                    }
                } else if (uriStr.startsWith("file://") && uriStr.endsWith(".qsed")) {
                    // A ".qsed" seed file is URL-decoded and then parsed for the path it points
                    // at.
                    mPlayPath = CoolTools.parsePlayPathFromCoolSeedFile(URLDecoder.decode(uriStr));
                    if (mPlayPath == null) {
                        Toast.makeText(this, R.string.text_can_not_parse_seed_file, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    // URLDecoder turns %xx sequences into characters and '+' into a space.
                    mPlayPath = URLDecoder.decode(uri.toString());
                }

                // Only the local stream prefix marks the item as remote.
                if ((mPlayPath != null) && mPlayPath.startsWith("http://127.0.0.1:18688/")) {
                    isRemote = true;
                }

                // The item's display name is the last path component, taken by File.getName.
                videoInfo = new VideoInfo();
                videoInfo.setIndex(intent.getIntExtra("startIndex", 0));

                final VideoItemInfo itemInfo = new VideoItemInfo();
                final File file = new File(mPlayPath);
                itemInfo.setDisplayName(file.getName());
                itemInfo.setFilePath(mPlayPath);

                videoInfo.getItems().add(itemInfo);

            }
        }
        return flag;
    }

    /**
     * Writes nothing unless the path has a slash, playback is ready, and saving is enabled.
     * Positions are stored in whole seconds: 125400 ms becomes 125.
     */
    final void saveWatchHistory() {
        if ((playPath != null) && (playPath.contains("/"))
                && (isReady) && saveHistory) {

            String movieName = playPath.substring(playPath.lastIndexOf("/") + 1);
            int watchPosition = playProgress;
            int videoDuration = duration;
            try {
                String createTime = CoolTools.formatString(new Date(),
                        "yyyy-MM-dd HH:mm:ss");
                // INSERT OR REPLACE replaces an existing row whenever the table's constraints
                // report a conflict, rather than failing. The needLoad flag set right after is a
                // static on PadLocalFileActivityNew.
                dbUtil.execSQL(
                        "INSERT OR REPLACE INTO T_HISTORY(movieName, moviePath, durationTime, playProgress, createTime) VALUES(?, ?, ?, ?, ?)",
                        new Object[]{movieName, playPath, videoDuration
                                / 1000, watchPosition / 1000, createTime});

                PadLocalFileActivityNew.needLoad = true;
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The arguments array becomes the message's obj, and the command becomes its what.
     */
    void sendPlayerMessage(final int command, final Object[] objects) {
        if (playerHandler != null) {

            final Message msg = playerHandler.obtainMessage(command, objects);
            playerHandler.sendMessage(msg);

        }
    }

    private void reportStatEvent(int types) {
        startStatService(types, null);
    }

    /**
     * Sends the stat type, plus data (null from reportStatEvent), to CoolStatService as intent
     * extras.
     */
    private void startStatService(int type, String data) {
        Intent service = new Intent(this, CoolStatService.class);
        Bundle localBundle = new Bundle();
        localBundle.putInt("type", type);
        localBundle.putString("data", data);
        service.putExtras(localBundle);
        startService(service);
    }

    /**
     * Only a local stream path whose remainder has exactly three segments, with a 40-character
     * middle one, yields a hash. For example, "a/<40 chars>/movie.mp4" works. Any other form
     * leaves remoteTaskHash unchanged.
     */
    final void parseRemoteTaskHash() {
        if ((playPath != null) && playPath.startsWith("http://127.0.0.1:18688/")) {
            String localPathStr = playPath.substring(playPath.indexOf("http://127.0.0.1:18688/")
                    + "http://127.0.0.1:18688/".length());
            if (localPathStr.contains("/")) {
                String[] localPaths = localPathStr.split("/");
                if ((localPaths != null) && (localPaths.length == 3) && (localPaths[1].length() == 40)) {
                    remoteTaskHash = DownloadTaskManager.getInstance()
                            .qnet_httpHashToCoolHash(localPaths[1]);
                }
            }
        }
    }

    /**
     * Recomputes the size for the given mode and applies it to the existing surface.
     */
    final void updateVideoLayout(int scaleMode) {
        surfaceView.setLayoutParams(createVideoLayoutParams(scaleMode));
    }

    /**
     * Centres the rectangle. For a 1280x800 window and a 1066x800 video: left = (1280-1066)/2 =
     * 107, top = 0, right = 1173, bottom = 800.
     */
    private void computeSurfaceBounds(int videoWidth, int videoHeight) {
        int displayHeight = getWindowManager().getDefaultDisplay().getHeight();

        surfaceLeft = (getWindowManager().getDefaultDisplay().getWidth() - videoWidth) / 2;
        surfaceTop = (displayHeight - videoHeight) / 2;
        surfaceRight = surfaceLeft + videoWidth;
        surfaceBottom = surfaceTop + videoHeight;
    }

    /**
     * Does nothing unless the item is remote, the service is bound, and a non-empty hash is known.
     * Resuming re-applies vipAccelerate and ignores every exception.
     */
    void controlRemoteTask(boolean isRun) {
        if ((isRemote) && (p2pService != null) && (remoteTaskHash != null) && !remoteTaskHash.equals("")) {
            if (isRun) {

                try {
                    p2pService.runTask(remoteTaskHash);
                    p2pService.setVipTaskAccelerate(remoteTaskHash, vipAccelerate);
                } catch (Exception ex) {

                }
            } else {
                // When pausing, the task keeps running if its VIP acceleration status is 1;
                // otherwise acceleration is cleared and the task is paused.
                try {
                    MediaInfo mediaInfo = p2pService.queryTask(remoteTaskHash);
                    if (mediaInfo == null || mediaInfo.getVipAccStatus() != 1) {
                        vipAccelerate = false;
                        p2pService.pauseTask(remoteTaskHash);
                    } else if (mediaInfo.getVipAccStatus() == 1) {
                        // 已开启VIP加速时不做处理
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Message 20000 on uiHandler; onStart starts it and onStop removes it.
     */
    private void startHeartbeat() {
        MessageUtil.sendEmptyMessage(uiHandler, 20000);
    }

    private void stopHeartbeat() {
        MessageUtil.removeMessages(uiHandler, 20000);
    }

    /**
     * Unregisters only a receiver that was created.
     */
    private void unregisterStreamStateReceiver() {
        if (streamStateReceiver != null) {
            unregisterReceiver(streamStateReceiver);
        }
    }
    private void unregisterVipReceiver() {
        if (vipStatusReceiver != null) {
            unregisterReceiver(vipStatusReceiver);
        }
    }

    /**
     * The tokenizer returns the delimiters as tokens. Slashes are kept, spaces become %20
     * (URLEncoder would give '+'), and other runs are UTF-8 encoded. "/my dir/a&b.mp4" becomes
     * "/my%20dir/a%26b.mp4". UTF-8 is a required charset, so the catch is not reached.
     */
    static String encodePath(String path) {

        StringBuffer buf = new StringBuffer();

        // characters that should be left in the path
        String allowed = "/ ";

        StringTokenizer st = new StringTokenizer(path, allowed, true);
        while (st.hasMoreTokens()) {

            String tok = st.nextToken();
            if (tok.equals("/")) {
                // leave the slash as is
                buf.append("/");
            } else if (tok.equals(" ")) {
                buf.append("%20");
            } else {
                try {
                    buf.append(URLEncoder.encode(tok, "UTF-8"));
                } catch (UnsupportedEncodingException uee) {
                }
            }
        }

        return buf.toString();
    }

    /**
     * Returns the playback position in milliseconds.
     */
    @Override
    public int getCurrentIndex() {
        return playProgress;
    }

    /**
     * Returns the remote task's download rate. The result is 0 when the service is unbound, the
     * task has no info, or the call fails.
     */
    @Override
    public int getCount() {

        if (p2pService != null) {
            try {
                MediaInfo info = p2pService.queryTask(remoteTaskHash);
                if (info != null) {
                    return info.getDownloadRate();
                }
            } catch (RemoteException error) {
                error.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public HandlerService getHandlerService() {
        return handlerService;
    }

    @Override
    public LrcService getLrcService() {
        return lrcService;
    }

    @Override
    public String getPath() {
        return playPath;
    }

    /**
     * Returns the current item index.
     */
    @Override
    public int getStatus() {
        return this.currentIndex;
    }

    /**
     * Returns the number of items, or 0 before videoInfo is set.
     */
    @Override
    public int getFlag() {
        if (videoInfo == null) {
            return 0;
        }
        return videoInfo.getItems().size();
    }

    /**
     * Returns the resources' Configuration orientation constant.
     */
    @Override
    public int getMode() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public TextView getTitleView() {
        return playerView.getMusicLyricsView();
    }

    /**
     * Returns audioOnly; onRatioChanged uses it to decide whether lyrics need refreshing.
     */
    @Override
    public boolean isVisible() {
        return audioOnly;
    }
    
    /**
     * Dismissing and re-showing the remote dialog makes it lay out for the new orientation.
     * lastOrientation is updated only in that case. The overlay is told the new orientation every
     * time.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                && lastOrientation != newConfig.orientation
                && playerDialog != null && playerDialog.isShowing()) {
            playerDialog.setState(1);
            playerDialog.dismiss();
            playerDialog.show();
            lastOrientation = newConfig.orientation;
        }
        playerView.onSeekProgress(newConfig.orientation);
    }
    
   
    /**
     * When the intent cannot be parsed, the activity finishes and none of the setup below runs.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        
        super.onCreate(savedInstanceState);

        if (!parseIntent()) {
            finish();
        } else {
            // dbUtil must exist before loadCurrentVideo reads history, and p2pServiceUtils must
            // exist before initPlayer binds the service.
            dbUtil = DBUtil.getInstance(getApplicationContext());
            window = getWindow();
            windowAttrs = window.getAttributes();

            p2pServiceUtils = new P2pServiceUtils();
            
            // The static waitp2p flag is set before CoolService is started.
            playFromOutside = getIntent().getBooleanExtra("play_from_outside", true);
            
            if(playFromOutside){
                PadPlayerService.waitp2p = true;
                startService(new Intent(this, CoolService.class));
            }

            loadCurrentVideo();
            initPlayer();
            peerClient = PeerClientAdapter.getInstance(this);
            registerStreamStateReceiver();
            registerVipReceiver();
        }
    }

    /**
     * Activity-managed dialogs are created once per id and cached. 10000 is the remote-player
     * dialog, 520 the out-of-space error with retry, 514 a non-cancelable completion prompt, and
     * any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog localDialog;

        CoolDialog.AlertDialogBuilder builder = new CoolDialog.AlertDialogBuilder(this);
        switch (id) {
        case 10000:
            playerDialog = new RemotePlayerDialog(this,
                    R.style.DialogNoTitle, peerClient);
            playerDialog.setOnDismissListener(new PlayerDialogDismissListener(this));
            localDialog = playerDialog;
            break;
        case 520:
            builder.setTitle(R.string.auth_dialog_title_info)
                    .setMessage(R.string.media_player_dialog_on_enough_space_error)
                    .setPositiveButton(R.string.dialog_negative_button, new RetryClickListener(this));
            localDialog = builder.create();
            break;
        case 514:

            builder.setCancelable(false);
            builder.setTitle(R.string.dialog_title_info)
                    .setMessage(R.string.media_player_dialog_on_completion)
                    .setPositiveButton(R.string.dialog_positive_button, new ErrorRetryClickListener(this));

            localDialog = builder.create();
            break;
        default:
            localDialog = null;
            break;
        }
        return localDialog;
    }
    
    /**
     * Releases listeners, timers, handlers, the surface and the P2P binding, in that order.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }

        // 销毁锁屏监听广播
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        if (playerHandler != null) {
            playerHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (playerService != null) {
            playerService.setSurfaceHolder(null);
            playerService = null;
        }
        if(playerView!=null){
            playerView.release();
        }
        if (p2pServiceUtils != null && serviceToken != null) {
            p2pServiceUtils.unbindFromService(serviceToken);
        }
        //只在直接打开视频情况下杀掉进程
        if(playFromOutside){
            // killProcess ends the process here, so the release and unregister steps below run
            // only when playFromOutside is false.
            sendBroadcast(new Intent("COOLPLAYER.STOP_P2P_TASK_ACTION"));
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (peerClient != null) {
            peerClient.release(this);
        }
        
        unregisterStreamStateReceiver();
        unregisterVipReceiver();
    }

    /**
     * Every key returns true, so the activity consumes all key events, including ones it does not
     * handle.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // When the remote dialog is showing, BACK goes to the dialog; otherwise command 18 is
            // sent and onPause is told to skip its handling.
            if (playerDialog != null && playerDialog.isShowing()) {
                playerDialog.onKeyDown(keyCode, event);
            } else {
                isBackPressed = true;
                sendPlayerMessage(18,
                        new Object[] {});
            }

            break;

        case KeyEvent.KEYCODE_VOLUME_UP:
            // Volume keys do nothing until playback is ready.
            if (isReady) {
                playerView.increaseVolume();
                playerView.setIsControling(true);
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (isReady) {
                playerView.decreaseVolume();
                playerView.setIsControling(true);
            }
            break;
        }
        return true;
    }

    /**
     * showDialog triggers onPrepareDialog, which pauses local playback and starts the remote side.
     * The P2P task is then paused unless it is VIP-accelerated.
     */
    @Override
    public void onLock() {
        showDialog(10000);
        controlRemoteTask(false);
    }
    
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }
    
    /**
     * Audio-only items, a handled BACK, or a missing path skip this handling.
     */
    @Override
    protected void onPause() {
        if (isBackPressed || (playPath == null) || audioOnly) {
            super.onPause();
        } else {
            isPlaying = false;
            // If playback has started, it is paused (command 8, the same as onSeekTo's 258) and
            // command 34 is sent. If playback has not started, the service is flagged as
            // backgrounded and given command 18.
            if ((playerService != null) && playerService.isStartPlaying()) {
                sendPlayerMessage(8,
                        new Object[] {});
                playerView.setPlayStatus(258);
                sendPlayerMessage(34,
                        new Object[] {});
            } else if (playerService != null) {
                playerService.setIsOnBackground(true);
                sendPlayerMessage(18,
                        new Object[] {});
            }
            // Time since the last resume is added to the stored use time.
            final long currentTime = System.currentTimeMillis();
            final long deltaTime = currentTime - lastResumeTime;
            CoolTools.saveUseTime(deltaTime);
            super.onPause();
        }
    }
    
    /**
     * Status 257 maps to play command 7 and status 258 to pause command 8; other values are
     * ignored.
     */
    @Override
    public void onSeekTo(int playStatus){
        switch(playStatus){
        case 257:
            isPlaying = true;
            sendPlayerMessage(7, new Object[] {});
            break;
        case 258:
            isPlaying = false;
            sendPlayerMessage(8, new Object[] {});
            break;
        default:
            break;
        }
    }
    
    /**
     * Runs on every show of the remote dialog, not only the first. It pauses locally, then picks
     * the remote mode from the path: local stream, other HTTP, or local file.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog,
            final Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
        case 10000:
            onSeekTo(258);
            playerView.setPlayStatus(258);
            if (playPath != null) {
                if (playPath.startsWith("http://127.0.0.1:18688/")) {
                    sendRemoteStream(fileName, playProgress, playPath);
                } else if (playPath.startsWith("http://")) {
                    sendRemotePlay(fileName, playProgress, playPath);
                } else {
                    startRemoteTask(fileName, playProgress, playPath);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sends command 16 with the ratio. For audio-only items it also resets and redraws the lyrics,
     * which needs playerService and lrcService to exist.
     */
    @Override
    public void onRatioChanged(int showRatio) {
        sendPlayerMessage(16,
                new Object[]{showRatio});
        if(isVisible()){
            playerService.setCanRefreshTime(true);
            lrcService.resetParameter();
            lrcService.refreshLRC();
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Re-attaches the current holder to an existing service and updates the play controls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playerService != null) {
            playerService.setIsOnBackground(false);            
            surfaceHolder=surfaceView.getHolder();
            playerService.setSurfaceHolder(surfaceHolder);
            playerView.setPlayStatus(257);
            playerView.togglePlayPause();
        }
        try {
            // Blocks the calling thread for 200 ms before sending play command 7; the command is
            // dropped if no playerHandler is set.
            Thread.sleep(200);
            sendPlayerMessage(7, new Object[] {});
            lastResumeTime = System.currentTimeMillis();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onUnlock() {

        // With no user info, or with isVip 1, acceleration is toggled from the task's current
        // state. When the task has no info, control falls through to the status messages below.
        if (VipLoginMgr.getUserInfo() == null || VipLoginMgr.getUserInfo().isVip == 1) {

            // Returns silently when the service is unbound or no hash is known.
            if (p2pService == null || remoteTaskHash == null) {
                return;
            }

            try {

                MediaInfo mediaInfo = p2pService.queryTask(remoteTaskHash);
                if (mediaInfo != null) {

                    if (mediaInfo.getVipAccStatus() == 1) {
                        p2pService.setVipTaskAccelerate(remoteTaskHash, false);
                        vipAccelerate = false;
                        return;
                    }
                    p2pService.setVipTaskAccelerate(remoteTaskHash, true);
                    vipAccelerate = true;
                    return;

                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }
        }

        // Reached when the user is not VIP 1, or when a VIP 1 user's task has no info. A null user
        // returns silently, 0 shows the open-VIP toast, 2 shows the expired toast, and any other
        // value shows nothing.
        if (VipLoginMgr.getUserInfo() == null) {
            return;
        }

        if (VipLoginMgr.getUserInfo().isVip == 0) {

            Toast.makeText(this, R.string.player_vip_acc_need_open_vip_account, Toast.LENGTH_SHORT).show();

        } else if (VipLoginMgr.getUserInfo().isVip == 2) {
            Toast.makeText(this, R.string.player_vip_expired, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        startHeartbeat();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopHeartbeat();
    }

    /**
     * Stores the mode so that later surfaceChanged calls reuse it, then re-lays out the surface.
     */
    @Override
    public void onStatusChanged(int status) {
        scaleMode = status;
        updateVideoLayout(scaleMode);
    }
    
    /**
     * Re-applies the attributes object captured in onCreate.
     */
    @Override
    public void refresh() {
        window.setAttributes(windowAttrs);
    }
    
    /**
     * Asks the service to map a time in milliseconds to a file position for the remote task;
     * returns -1 when unbound or on a remote error.
     */
    @Override
    public int getPosition(long millis) {
        if (p2pService != null) {
            try {
                return p2pService.setFileIndexPosition(remoteTaskHash,millis);
            } catch (RemoteException error) {
                error.printStackTrace();
            }
        }
        return -1;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
        
        // Threads waiting on PlayerBase.waitLock are woken once the surface has a size. notifyAll
        // needs the monitor, hence the synchronized block.
        if (PadPlayerService.isWaiting == true) {
            synchronized (PlayerBase.waitLock) {
                PlayerBase.waitLock.notifyAll();
            }
            PadPlayerService.isWaiting = false;
        }
        
        // A pending seek-on-surface resumes from history once the surface exists, and only once.
        if (needSeekOnSurface) {
            handlePlayCommand(20482);
            needSeekOnSurface = false;
        }
        // The layout is reapplied on every surface change using the current scaleMode.
        updateVideoLayout(scaleMode);
    }

    /**
     * The first call creates the service with this holder and playPath. For a remote item, it also
     * sends command 35 with true and posts 701 to uiHandler.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (playerService == null) {
            playerService = new PadPlayerService(this, uiHandler,
                    surfaceHolder, playPath, this, this);
            if (isRemote && !remoteStartSent && uiHandler != null) {
                sendPlayerMessage(
                        35,
                        new Object[] { true });
                uiHandler.sendEmptyMessage(701);
            }
        } else {
            // Later calls come from a surface recreated after backgrounding or rebuilding. They
            // re-attach the holder and resume playback.
            surfaceHolder=surfaceView.getHolder();
            playerService.setSurfaceHolder(surfaceHolder);
            // A hardware player is given the new surface by message 2306.
            if (PlayerAdapterActivity.hardDecoding) {
                sendPlayerMessage(2306, new Object[] {});
            }
            sendPlayerMessage(7, new Object[] {});
            isPlaying = true;
            playerView.setPlayStatus(257);
            playerView.togglePlayPause();
            // With the remote dialog showing, a PlaybackStopRunnable is posted 200 ms later.
            if (playerDialog != null && playerDialog.isShowing()) {
                uiHandler.postDelayed(new PlaybackStopRunnable(this), 200);
            }
        }
    }

    /**
     * Nothing is released here; pausing is done in onPause and teardown in onDestroy.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
    
}
