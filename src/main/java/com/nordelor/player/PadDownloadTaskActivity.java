/*
 * Shows the P2P download task list for a tablet layout and lets the user play, resume, pause or
 * select tasks for deletion. It starts and binds the P2P service in onCreate, and registers three
 * receivers on the application context for SD card, connectivity and P2P-started events. Two
 * timers run helper tasks on a 3000 ms and a 1000 ms period. When the service is bound and P2P has
 * started, updateWhenServiceAvailable reloads taskList from the service and rebuilds the
 * hash-keyed mediaInfos map, which holds the objects whose state clicks change. ReleaseResource,
 * called from onDestroy, cancels the timers, unbinds the service and unregisters the receivers.
 */
package com.nordelor.player;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.FileUtility;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.JavaScriptUtil;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.OnReleaseResource;
import com.nordelor.player.util.P2pServiceUtils;
import com.nordelor.player.util.PlayerActivity;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.db.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PadDownloadTaskActivity extends PlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnReleaseResource {
    LinearLayout editPanel;
    AbsListView listView;
    BaseAdapter adapter;
    boolean resumed;
    private ImageView backIcon, sortIcon, selectIcon;
    private Button cancelButton, editButton, selectAllButton, moreButton, deleteButton;
    private TextView titleText;
    TextView tipText;
    /**
     * Static, so the value outlives a single activity instance; it is read from user preferences
     * in onCreate and written back in onPause.
     */
    private static int displayStyle = 0;
    /**
     * Rows shown by the adapter, filled only by loadTaskList; onItemClick indexes it by list
     * position.
     */
    List taskList;
    boolean initialized;
    Handler handler;
    boolean editMode;
    private boolean selectAll;
    /**
     * Holds entries from taskList, not the matching objects in mediaInfos; the delete flag itself
     * is kept on the mediaInfos object.
     */
    private List selectedTasks;
    private Timer refreshTimer;
    /**
     * Static and public; onCreate loads it from the "download_sort" preference and onPause saves
     * it, while sortTime is never loaded or saved here.
     */
    public static String sortOrder = "asc";
    public static String sortTime = "asc";
    boolean editPanelVisible;
    boolean p2pStarted;
    /**
     * Maps each task hash to one MediaInfo object; addMediaInfo keeps the first object stored for
     * a hash.
     */
    Map mediaInfos;
    private boolean networkAvailable;

    private BroadcastReceiver networkReceiver;

    /**
     * Only when true does a P2P-started broadcast restart the service and replace the binding.
     */
    boolean needRebind;

    IP2pService p2pService;
    P2pServiceUtils serviceUtils;
    private BroadcastReceiver stopP2pReceiver;

    private TimerTask updateTask;

    private Timer updateTimer;

    private BroadcastReceiver sdCardReceiver;

    private TimerTask refreshTask;

    /**
     * Token from the latest bindToService call; it is the one handed back to unbindFromService
     * before each rebind and on release.
     */
    P2pServiceUtils.ServiceToken serviceToken;

    private boolean useSmallFile;

    ServiceConnection p2pConnection;

    public PadDownloadTaskActivity() {
        selectedTasks = Collections.synchronizedList(new ArrayList());
        editMode = false;
        selectAll = false;
        taskList = Collections.synchronizedList(new ArrayList());
        initialized = false;
        handler = new TaskHandler(this);
        editPanelVisible = false;
        p2pStarted = false;
        mediaInfos = Collections.synchronizedMap(new HashMap());
        networkAvailable = false;
        networkReceiver = new NetworkReceiver(this);
        needRebind = false;
        p2pService = null;
        serviceUtils = null;
        stopP2pReceiver = new StopP2pStartedReceiver(this);
        updateTask = new P2pStateQueryTask(this);
        updateTimer = new Timer();
        sdCardReceiver = new P2pBroadcastReceiver(this);
        refreshTask = new TaskStatusRefreshTask(this);
        serviceToken = null;
        useSmallFile = true;
        p2pConnection = new P2pServiceConnection(this);
    }

    final void showEditMode()
    {
        com.nordelor.player.util.Log.i("PadDownloadTaskActivity", "edit file");
        editButton.setText(R.string.btn_complete);
        titleText.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        sortIcon.setVisibility(View.GONE);
        selectIcon.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    final void exitEditMode()
    {
        editButton.setText(R.string.btn_edit);
        selectAllButton.setText(R.string.btn_select_all);
        titleText.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        sortIcon.setVisibility(View.VISIBLE);
        selectIcon.setVisibility(View.VISIBLE);
        // Delete flags live on the mediaInfos objects, so each selected task is looked up by hash
        // and cleared before selectedTasks is emptied; clearing the list first would leave the
        // flags set.
        Iterator iterator = selectedTasks.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            MediaInfo mediainfo = (MediaInfo)iterator.next();
            // Entries with a null hash, or with no map entry, are skipped.
            if(mediainfo != null && mediainfo.getHash() != null)
            {
                MediaInfo mediainfo1 = (MediaInfo)mediaInfos.get(mediainfo.getHash());
                if(mediainfo1 != null)
                    mediainfo1.setSelectDel(false);
            }
        } while(true);
        editMode = false;
        selectAll = false;
        selectedTasks.clear();
        adapter.notifyDataSetChanged();
    }

    private void refreshViews()
    {
        // The button label follows editMode, so a restored view matches the current mode.
        editButton.setText(editMode? R.string.btn_complete:R.string.btn_edit);
        boolean flag = tipText != null && tipText.getVisibility() == View.VISIBLE;
        String s = "";
        if(flag)
        {
            s = tipText.getText().toString();
            boolean flag1;
            if(tipText.getVisibility() == View.VISIBLE)
                flag1 = true;
            else
                flag1 = false;
            flag = flag1;
        }
        if(flag)
        {
            tipText.setText(s);
            tipText.setVisibility(View.VISIBLE);
        }
        if(editPanelVisible)
            editPanel.setVisibility(View.VISIBLE);
        else
            editPanel.setVisibility(View.GONE);
        switch(displayStyle)
        {
        default:
            break;

        case 1:
            break;
        }

        selectIcon.setVisibility(View.VISIBLE);
        sortIcon.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        updateSortState();
        updateTitle();
        bindClickListeners();
    }

    /**
     * Maps each non-null task to its mediaInfos entry by hash; a hash with no entry adds null to
     * the result, and an empty taskList gives an empty list.
     */
    private List buildQueryList()
    {
        ArrayList arraylist = new ArrayList();
        for(Iterator iterator = taskList.iterator(); iterator.hasNext();)
        {
            MediaInfo mediainfo = (MediaInfo)iterator.next();
            if(mediainfo != null)
                arraylist.add((MediaInfo)mediaInfos.get(mediainfo.getHash()));
        }

        return arraylist;
    }

    /**
     * Needs a bound p2pService, which its only caller checks first.
     */
    private void loadTaskList()
    {
        try {
            // The query list has to be built before taskList is cleared, because it is taken from
            // the rows still shown.
            List queryList = buildQueryList();
            selectedTasks.clear();
            taskList.clear();
            // The list and the selection are emptied and redrawn before the remote call, so a
            // RemoteException leaves an empty list rather than stale rows.
            adapter.notifyDataSetChanged();
            Log.d("PadDownloadTaskActivity", "queryTaskList...........start");
            List list = p2pService.queryTaskList(sortOrder, queryList);
            Log.d("PadDownloadTaskActivity", "queryTaskList...........end");
            if(list != null && list.size() > 0)
            {
                Log.d("PadDownloadTaskActivity", (new StringBuilder("queryTaskList. size = ")).append(list.size()).toString());
                taskList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        } catch (RemoteException remoteexception) {
            Log.d("PadDownloadTaskActivity", "RemoteException queryTaskList failed!");
            remoteexception.printStackTrace();
        }
    }

    private void applySortOrder()
    {
        // Copies the activity's static sort settings onto MediaInfo's statics and resets sortType
        // to 0.
        MediaInfo.sortName = sortOrder;
        MediaInfo.sortTime = sortTime;
        MediaInfo.sortType = 0;
    }

    private void setupList()
    {
        // Installs the adapter and click handler once, then sets the static header state through
        // refreshViews.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshViews();
    }

    private boolean isDownloadComplete(MediaInfo mediainfo)
    {
        boolean flag;
        // A size of 0 never counts as complete; for example size 100 with 100 downloaded gives
        // true, and size 0 with 0 downloaded gives false.
        if(mediainfo.getDownloadSize() >= mediainfo.getSize() && mediainfo.getSize() != 0L)
            flag = true;
        else
            flag = false;
        return flag;
    }

    void handleStopP2pTaskIntent(Intent intent)
    {
        // A missing extra reads as false, which only resets p2pStarted and sends no messages.
        p2pStarted = intent.getBooleanExtra("P2P_STARTED", false);
        if(p2pStarted)
        {
            if(needRebind)
            {
                // startService before binding keeps the service running when the old binding is
                // dropped on the next line.
                startService(new Intent(this, com.nordelor.player.util.CoolService.class));
                serviceUtils.unbindFromService(serviceToken);
                serviceToken = serviceUtils.bindToService(this, p2pConnection);
                if(serviceToken == null)
                    Log.i("PadDownloadTaskActivity", "bindToService failed!");
            }
            handler.sendEmptyMessage(7);
            handler.sendEmptyMessage(6);
        }
    }

    void handleP2pBroadcastIntent(Intent intent)
    {
        com.nordelor.player.util.Log.i("PadDownloadTaskActivity", "PadDownloadTaskActivity BroadcastReceiver->onReceive");
        String s = intent.getAction();
        if(s.equals("android.intent.action.MEDIA_MOUNTED") || s.equals("android.intent.action.MEDIA_UNMOUNTED"))
        {
            // Both events recompute SD card availability before either branch acts on it.
            PlayerApplication.sdCardAvailable = CoolTools.checkSDPath();
            if(s.equals("android.intent.action.MEDIA_MOUNTED"))
            {
                com.nordelor.player.util.Log.i("PadDownloadTaskActivity", (new StringBuilder("PadDownloadTaskActivity BroadcastReceiver->ACTION_MEDIA_MOUNTED PlayerApplication.sdCardAvailable = ")).append(PlayerApplication.sdCardAvailable).toString());
                // The old binding is released here; the new one is made by ServiceRebinder on a
                // separate thread.
                serviceUtils.unbindFromService(serviceToken);
                (new Thread(new ServiceRebinder(this))).start();
                handler.sendEmptyMessage(7);
            }
            if(s.equals("android.intent.action.MEDIA_UNMOUNTED"))
            {
                com.nordelor.player.util.Log.i("PadDownloadTaskActivity", (new StringBuilder("PadDownloadTaskActivity BroadcastReceiver->ACTION_MEDIA_UNMOUNTED PlayerApplication.sdCardAvailable = ")).append(PlayerApplication.sdCardAvailable).toString());
                serviceUtils.unbindFromService(serviceToken);
                stopService(new Intent(this, com.nordelor.player.util.CoolService.class));
                // p2pStarted is cleared so updateWhenServiceAvailable does nothing until a later
                // P2P-started broadcast sets it again.
                handler.sendEmptyMessage(8);
                p2pStarted = false;
            }
        }
    }

    void openOtherUrlTask(String url)
    {
        // Null and empty input only show a toast.
        if(url == null || url.equals(""))
        {
            Toast.makeText(this, R.string.toast_input_null, Toast.LENGTH_SHORT).show();
        } else
        {
            String lowerUrl = url.toLowerCase();
            if(lowerUrl.startsWith("cool://"))
            {
                String coolUrl = JavaScriptUtil.resolveCoolUrl("cool://" + url.substring(7));
                if(coolUrl == null)
                    Toast.makeText(this, R.string.toast_create_task_failure, Toast.LENGTH_SHORT).show();
                else
                    JavaScriptUtil.gotoPlay(coolUrl, this);
            } else
            if(lowerUrl.startsWith("http://"))
            {
                String httpUrl = JavaScriptUtil.resolveHttpUrl("http://" + url.substring(7));
                if(httpUrl == null)
                    Toast.makeText(this, R.string.toast_create_task_failure, Toast.LENGTH_SHORT).show();
                else
                    JavaScriptUtil.gotoPlay(httpUrl, this);
            } else
            {
                Toast.makeText(this, R.string.toast_create_task_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }

    final void refreshList()
    {
        adapter.notifyDataSetChanged();
    }

    private void bindClickListeners()
    {
        selectIcon.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void updateSortState()
    {
        if("asc".equals(sortOrder));
    }

    private void updateTitle()
    {
        titleText.setText(getString(R.string.text_network_title));
    }

    void showTipText(int i)
    {
        // INVISIBLE hides the list but keeps its layout space while the tip shows.
        listView.setVisibility(View.INVISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(i);
    }

    /**
     * With flag true a running task (status 1) is left running and any other task is resumed; with
     * flag false a running task is paused. Status changes are made locally even when p2pService is
     * null or the remote call fails.
     */
    private void toggleDownload(MediaInfo mediainfo, boolean flag)
    {
        int i = mediainfo.getDownloadStatus();
        if(1 == i)
        {
            if(!flag)
            {
                // The rate is zeroed here so a paused row does not keep showing the last speed.
                mediainfo.setDownloadRate(0);
                mediainfo.setDownloadRateValue("0B/s");
                try
                {
                    if(p2pService != null)
                        p2pService.pauseTask(mediainfo.getHash());
                }
                catch(RemoteException remoteexception)
                {
                    Log.d("PadDownloadTaskActivity", "RemoteException pauseTask failed!");
                    remoteexception.printStackTrace();
                }
                mediainfo.setDownloadStatus(2);
                handler.sendEmptyMessage(4);
            }
        } else
        {
            // A finished task is marked with status 3 and never sent to runTask.
            if(mediainfo.getFinished() == 1)
            {
                mediainfo.setDownloadStatus(3);
                return;
            }
            try
            {
                if(p2pService != null)
                    p2pService.runTask(mediainfo.getHash());
            }
            catch(RemoteException remoteexception1)
            {
                Log.d("PadDownloadTaskActivity", "RemoteException runTask failed!");
                remoteexception1.printStackTrace();
            }
            if(mediainfo.getDownloadStatus() != 5 && mediainfo.getDownloadStatus() == 2)
                mediainfo.setDownloadStatus(5);
            // Any other status becomes 1 once runTask has been requested.
            mediainfo.setDownloadStatus(1);
            // addMediaInfo does not overwrite, so if this hash is already mapped the existing
            // object is kept.
            addMediaInfo(mediainfo);
            handler.sendEmptyMessage(4);
        }
    }

    private void startRefreshTimer()
    {
        refreshTimer = new Timer();
        // Runs refreshTask at once and then every 3000 ms; a TimerTask can be scheduled only once,
        // so this may run only once for each activity instance.
        refreshTimer.scheduleAtFixedRate(refreshTask, 0L, 3000L);
    }

    private void cancelRefreshTimer()
    {
        if(refreshTimer != null)
            refreshTimer.cancel();
    }

    final void reloadMediaInfos()
    {
        com.nordelor.player.util.Log.i("PadDownloadTaskActivity", (new StringBuilder("-----------mMediaInfos.size=")).append(mediaInfos.size()).toString());
        // The map is rebuilt from the current rows, so hashes no longer in taskList are dropped;
        // if taskList holds a hash twice, the first object wins.
        mediaInfos.clear();
        for(Iterator iterator = taskList.iterator(); iterator.hasNext();)
        {
            MediaInfo mediainfo = (MediaInfo)iterator.next();
            addMediaInfo(mediainfo);
        }

    }

    final void updateWhenServiceAvailable()
    {
        Log.d("PadDownloadTaskActivity", (new StringBuilder("updateWhenServiceAvailable mP2pService = ")).append(p2pService).append("  PlayerApplication.sdCardAvailable = ").append(PlayerApplication.sdCardAvailable).toString());
        // Both conditions are needed: a bound service alone does nothing until P2P has been
        // reported as started.
        if(p2pService != null && p2pStarted)
        {
            // Sort settings are pushed to MediaInfo first, and loadTaskList builds its query from
            // the old map before reloadMediaInfos rebuilds it from the new rows.
            applySortOrder();
            loadTaskList();
            reloadMediaInfos();
            refreshList();
            handler.sendEmptyMessage(19);
        }
    }

    final void updateWifiState()
    {
        int i = PlayerApplication.WIFI_STATE;
        // Network type 1 is ConnectivityManager.TYPE_WIFI.
        ConnectivityManager connectivitymanager = (ConnectivityManager)getSystemService("connectivity");
        if(connectivitymanager != null)
        {
            android.net.NetworkInfo.State state = connectivitymanager.getNetworkInfo(1).getState();
            // Mapping: CONNECTED gives 3, DISCONNECTED 1, CONNECTING 2, DISCONNECTING 0, SUSPENDED
            // and UNKNOWN 4; any other state leaves the previous value.
            if(state.compareTo(android.net.NetworkInfo.State.CONNECTED) == 0)
                PlayerApplication.WIFI_STATE = 3;
            else
            if(state.compareTo(android.net.NetworkInfo.State.DISCONNECTED) == 0)
                PlayerApplication.WIFI_STATE = 1;
            else
            if(state.compareTo(android.net.NetworkInfo.State.CONNECTING) == 0)
                PlayerApplication.WIFI_STATE = 2;
            else
            if(state.compareTo(android.net.NetworkInfo.State.DISCONNECTING) == 0)
                PlayerApplication.WIFI_STATE = 0;
            else
            if(state.compareTo(android.net.NetworkInfo.State.SUSPENDED) == 0)
                PlayerApplication.WIFI_STATE = 4;
            else
            if(state.compareTo(android.net.NetworkInfo.State.UNKNOWN) == 0)
                PlayerApplication.WIFI_STATE = 4;
            networkAvailable = CoolTools.isNetworkAvailable(this);
            // The previous state i is used only in this log line.
            Log.d("PadDownloadTaskActivity", (new StringBuilder("Wifi state changed! WIFI_STATE = ")).append(PlayerApplication.WIFI_STATE).append("  pre_state = ").append(i).toString());
        }
    }

    @Override
    public void ReleaseResource()
    {
        com.nordelor.player.util.Log.i("PadDownloadTaskActivity", "interface releaseResource");
        cancelRefreshTimer();
        // Nulling the timers after cancel lets a second call skip them.
        if(refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if(updateTimer != null)
        {
            updateTimer.cancel();
            updateTimer = null;
        }
        serviceUtils.unbindFromService(serviceToken);
        // The receivers were registered on the application context, so they are unregistered
        // there. Each is nulled so a second call does not unregister it again, which would throw
        // IllegalArgumentException.
        if(sdCardReceiver != null)
            getApplicationContext().unregisterReceiver(sdCardReceiver);
        sdCardReceiver = null;
        if(networkReceiver != null)
            getApplicationContext().unregisterReceiver(networkReceiver);
        networkReceiver = null;
        if(stopP2pReceiver != null)
            getApplicationContext().unregisterReceiver(stopP2pReceiver);
        stopP2pReceiver = null;
    }

    public void addMediaInfo(MediaInfo mediainfo)
    {
        // An existing entry for the hash is kept, so a newer object with the same hash is not
        // stored.
        if(!mediaInfos.keySet().contains(mediainfo.getHash()))
            mediaInfos.put(mediainfo.getHash(), mediainfo);
        com.nordelor.player.util.Log.i("PadDownloadTaskActivity", (new StringBuilder("mMediaInfos.size()=")).append(mediaInfos.size()).toString());
    }

    @Override
    public void onClick(View view)
    {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // serviceUtils must exist before any receiver can call unbindFromService through it.
        serviceUtils = new P2pServiceUtils();
        IntentFilter intentfilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
        intentfilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentfilter.addDataScheme("file");
        getApplicationContext().registerReceiver(sdCardReceiver, intentfilter);
        IntentFilter intentfilter1 = new IntentFilter();
        intentfilter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getApplicationContext().registerReceiver(networkReceiver, intentfilter1);
        IntentFilter intentfilter2 = new IntentFilter();
        intentfilter2.addAction("COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION");
        getApplicationContext().registerReceiver(stopP2pReceiver, intentfilter2);
        sortOrder = PlayerApplication.mUserBehavior.getString("download_sort", "asc");
        displayStyle = PlayerApplication.mUserBehavior.getInt("displayStyle", 0);
        // Read here but not used elsewhere in this class.
        useSmallFile = getSharedPreferences("ServiceUsedSharedPreference", MODE_PRIVATE).getBoolean("use_smalle_file", true);
        com.nordelor.player.util.Log.i("PadDownloadTaskActivity", "onCreate");
        Intent intent = getIntent();
        // Edit mode asked for by the launching intent is applied in onResume through showEditMode.
        if(intent != null)
            editMode = intent.getBooleanExtra("isEdit", false);
        // The service is started, not only bound, so it keeps running after unbinding. Binding is
        // asynchronous, so the list is filled later through updateWhenServiceAvailable once the
        // service and p2pStarted are both set.
        startService(new Intent(this, com.nordelor.player.util.CoolService.class));
        serviceToken = serviceUtils.bindToService(this, p2pConnection);
        if(serviceToken == null)
            com.nordelor.player.util.Log.i("PadDownloadTaskActivity", "bindToService failed!");
        setupList();
        startRefreshTimer();
        if(!PlayerApplication.sdCardAvailable)
            Toast.makeText(this, R.string.text_no_sdcard, Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessage(7);
        networkAvailable = CoolTools.isNetworkAvailable(this);
        // updateTask first runs after 500 ms and then every 1000 ms, on the same timer that
        // ReleaseResource cancels.
        updateTimer.scheduleAtFixedRate(updateTask, 500L, 1000L);
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        com.nordelor.player.view.AlertDialogHelper.AlertDialogBuilder alertdialogbuilder = new com.nordelor.player.view.AlertDialogHelper.AlertDialogBuilder(this);
        switch(i)
        {
        // Id 259 builds a remove-file confirmation whose positive button is handled by
        // RemoveFileClickListener.
        case 259:
        {
            alertdialogbuilder.setPositiveButton(R.string.dialog_positive_button, new RemoveFileClickListener(this));
            alertdialogbuilder.setMessage(R.string.text_file_remove);
            break;
        }

        case 260:
        {
            // Id 260 inflates the URL input view and hands it to OpenUrlClickListener, which can
            // read the entered text from it.
            View view = getLayoutInflater().inflate(R.layout.open_url_dialog_content, null);
            alertdialogbuilder.setView(view).setTitle(R.string.dialog_title_open_url);
            alertdialogbuilder.setPositiveButton(R.string.dialog_positive_button, new OpenUrlClickListener(this, view)).setNegativeButton(R.string.dialog_clear_negative_button, new DismissClickListener(this));
            break;
        }

        // Any other id returns a dialog with no message or buttons set.
        default:
            break;
        }
        return alertdialogbuilder.create();
    }

    @Override
    protected void onDestroy()
    {
        com.nordelor.player.util.Log.i("PadDownloadTaskActivity", "onDestroy called ! **************************************");
        // Resources are released before super.onDestroy so receivers and timers stop while the
        // activity is still valid.
        ReleaseResource();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Without an SD card a click only shows a toast, in edit mode as well.
        if(!PlayerApplication.sdCardAvailable)
        {
            Toast.makeText(this, R.string.text_no_sdcard, Toast.LENGTH_SHORT).show();
        } else
        {
            MediaInfo mediainfo = (MediaInfo)taskList.get(i);
            // State changes go to the hash-keyed object in mediaInfos, not to the list row itself.
            MediaInfo mediainfo1 = (MediaInfo)mediaInfos.get(mediainfo.getHash());
            // The offline toast is only a warning; handling continues below.
            if(!networkAvailable && !isDownloadComplete(mediainfo1))
                Toast.makeText(getApplicationContext(), R.string.dialog_network_not_available, Toast.LENGTH_SHORT).show();
            String s = mediainfo1.getName();
            // The task name is used as the file path.
            File file = new File(s);
            if(!editMode)
            {
                if(file.exists())
                {
                    // Type 1 plays as video and type 2 as audio, both through the same player
                    // action; any other type does nothing.
                    switch(FileUtility.getFileType(s))
                    {
                    default:
                        break;

                    case 1:
                        Intent intent1 = new Intent("CoolPlayer.VIDEO_PLAY_ACTION");
                        intent1.setDataAndType(Uri.fromFile(file), "video/*");
                        startActivity(intent1);
                        break;

                    case 2:
                        Intent intent = new Intent("CoolPlayer.VIDEO_PLAY_ACTION");
                        intent.setDataAndType(Uri.fromFile(file), "audio/*");
                        startActivity(intent);
                        break;
                    }
                } else
                {
                    // The decoded hash is both the preference key and the fallback, so with no
                    // stored movie URL the decoded value itself is played.
                    String s1 = DownloadTaskManager.getInstance().qnet_decodeHash(mediainfo1.getHash());
                    s1 = PlayerApplication.mP2PMovieUrl.getString(s1, s1);
                    JavaScriptUtil.gotoPlay(s1, this);
                    // flag true resumes a stopped task but never pauses a running one.
                    toggleDownload(mediainfo1, true);
                    Intent intent2 = new Intent("COOLPLAYER.PLAY_FROM_P2P_TASK_ACTION");
                    intent2.putExtra("PLAY_HASH", mediainfo1.getHash());
                    sendBroadcast(intent2);
                    Log.d("PadDownloadTaskActivity", "the file is downloading! start p2p to play!");
                }
            } else
            {
                // A click toggles the delete flag; the contains check keeps a row from being added
                // to selectedTasks twice.
                if(mediainfo1.isSelectDel())
                {
                    selectedTasks.remove(mediainfo);
                    mediainfo1.setSelectDel(false);
                    Log.d("PadDownloadTaskActivity", (new StringBuilder("unselect task : ")).append(mediainfo1.getName()).toString());
                } else
                {
                    mediainfo1.setSelectDel(true);
                    if(!selectedTasks.contains(mediainfo))
                    {
                        selectedTasks.add(mediainfo);
                        Log.d("PadDownloadTaskActivity", (new StringBuilder("add task : ")).append(mediainfo1.getName()).toString());
                    }
                    Log.d("PadDownloadTaskActivity", (new StringBuilder("select task : ")).append(mediainfo1.getName()).toString());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        return super.onKeyDown(i, keyevent);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        com.nordelor.player.util.Log.i("PadDownloadTaskActivity", (new StringBuilder("onNewIntent isEdit: ")).append(intent.getBooleanExtra("isEdit", false)).toString());
        // Only records the mode; onResume applies it.
        editMode = intent.getBooleanExtra("isEdit", false);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause()
    {
        Log.d("PadDownloadTaskActivity", "onPause called");
        super.onPause();
        resumed = false;
        // exitEditMode resets editMode to false, so edit mode comes back after a pause only
        // through a new intent.
        exitEditMode();
        // commit writes synchronously, so the sort order and display style are saved before the
        // activity can be killed.
        PlayerApplication.mUserBehavior.edit().putString("download_sort", sortOrder).putInt("displayStyle", displayStyle).commit();
    }

    @Override
    public void onRestart()
    {
        Log.d("PadDownloadTaskActivity", "onRestart called");
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        com.nordelor.player.util.Log.i("PadDownloadTaskActivity", "onResume");
        updateWhenServiceAvailable();
        // Network availability is refreshed on each resume because broadcasts may have been missed
        // while paused.
        networkAvailable = CoolTools.isNetworkAvailable(this);
        if(editMode)
            showEditMode();
    }

    @Override
    public void onStart()
    {
        Log.d("PadDownloadTaskActivity", "onStart called");
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Log.d("PadDownloadTaskActivity", "onStop called");
        super.onStop();
    }

}
