/*
 * Shows local video, audio, seed and history lists read from a media database, plus a cloud folder
 * tree when the user is logged in. LoadTask runs database queries on a cached thread pool and
 * posts each result to handler with a what code per list. PreviewThread drains scanQueue in the
 * background, asks the native player for video pictures and writes scan counts back to the
 * database. onCreateContextMenu records currentMedia, listType and contextType, and
 * onContextItemSelected acts on them. Cloud actions are refused while a refresh, an add task
 * (mCloudBusy) or an unfinished delete task is active. onPause pauses scanning, and onDestroy
 * stops the thread, executor, listener, receivers and service binding.
 */
package com.nordelor.player;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.FileUtility;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.JavaScriptUtil;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.MediaInfoManager;
import com.nordelor.player.util.P2pServiceUtils;
import com.nordelor.player.util.PlayerActivity;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.SDCardListener;
import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.util.db.MediaInfoDao;
import com.nordelor.player.view.AbsListActivityView;
import com.nordelor.player.view.CoolDialog;
import com.nordelor.player.view.LocalFileView;
import com.nordelor.player.view.MediaDetailView;
import com.nordelor.player.vip.VipInfoActivity;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipStatusChangedBroadcastReceiver;
import com.nordelor.player.vip.cloud.CloudException;
import com.nordelor.player.vip.cloud.CloudItem;
import com.nordelor.player.vip.cloud.CloudManager;
import com.nordelor.player.vip.cloud.MediaList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PadLocalFileActivityNew extends PlayerActivity
        implements AbsListActivityView.OnListViewListener {

    /**
     * Result codes: 0 means the p2p service created the task, -1 means it returned null or threw
     * RemoteException, -2 means a task with this hash already exists, and -3 means p2pService was
     * null.
     */
    class AddToNetTask extends AsyncTask<String, Object, Integer> {

        @Override
        protected Integer doInBackground(String... arg) {
            // Callers pass the cloud item's link first and its hash second, as in
            // onContextItemSelected.
            String url = arg[0];
            String hash = arg[1];

            // These are stored before any check so that onKeyEvent can tell a request is in flight
            // and dismiss its progress bar. onPostExecute clears them for every result except -3.
            mPendingUrl = url;
            mPendingHash = hash;

            // The duplicate check runs before creation, so an existing hash never reaches
            // createTask.
            if (isTaskExists(hash)) {
                return -2;
            }

            return createCloudTask(url);
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // The size stored under the hash is read from currentMedia as it stands when the task
            // finishes. It is written only if the hash is not already present, so a second success
            // for the same hash keeps the first size.
            if (result == 0) {
                if (currentMedia != null
                        && currentMedia instanceof CloudItem
                        && !PlayerApplication.mP2PCLoudFileSize.contains(currentMedia.getHash())) {
                    // commit() writes synchronously and returns whether the write succeeded; the
                    // result is only logged.
                    boolean isComitOK = PlayerApplication.mP2PCLoudFileSize.edit().putLong(currentMedia.getHash(), currentMedia.getSize()).commit();
                    Log.i("P2PCloud","save Hash: "+currentMedia.getHash() + " name: "+ currentMedia.getHash()+ " commit: "+isComitOK);
                }
                Toast.makeText(PadLocalFileActivityNew.this, R.string.player_vip_cloud_add_to_net_ok,
                        Toast.LENGTH_SHORT).show();

            } else if (result == -1) {
                Toast.makeText(PadLocalFileActivityNew.this,
                        R.string.player_vip_cloud_add_to_net_failed, Toast.LENGTH_SHORT).show();

            } else if (result == -2) {
                Toast.makeText(PadLocalFileActivityNew.this,
                        R.string.player_vip_cloud_add_to_net_exists, Toast.LENGTH_SHORT).show();
            }
            // A result of -3 means the p2p service was not connected. In that case the progress
            // bar, mCloudBusy and the pending url and hash are all left set, so the cloud list
            // stays blocked until the back key clears them in onKeyEvent.
            if (result != -3) {
                progressBar.setVisibility(View.GONE);
                mCloudBusy = false;
                mPendingHash = null;
                mPendingUrl = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before doInBackground. The busy flag makes onItemClick,
            // onCreateContextMenu and onDeleteItems refuse cloud actions until onPostExecute or
            // the back key clears it.
            mCloudBusy = true;
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * params[0] must be the List of CloudItem entries to delete. Any exception, including a
     * session error, yields false.
     */
    class DeleteCloudTask extends AsyncTask<Object, Object, Boolean> {
        final PadLocalFileActivityNew activity = PadLocalFileActivityNew.this;

        @Override
        protected Boolean doInBackground(Object... params) {
            return deleteFiles(params);
        }

        /**
         * Reads the sync state before deleting and passes it to cm.deleteFiles. The items are then
         * dropped from currentFolder's children, and a full async refresh is started only when the
         * database was out of sync. A missing CloudManager yields false before anything is
         * touched.
         */
        protected Boolean deleteFiles(Object... params) {
            CloudManager cm = CloudManager.getInstance();
            if (cm == null)
                return false;
            boolean dbVersionEquasVersion = cm.isInSync(getApplicationContext());
            Log.d("COOL_VIP", "before delete ,dbVersion equals version version:"
                    + dbVersionEquasVersion);
            try {
                // A non-List argument skips the server call, and the cast below then throws; the
                // generic catch turns that into false.
                if (params[0] instanceof List) {
                    cm.deleteFiles(PadLocalFileActivityNew.this, (List) params[0],
                            dbVersionEquasVersion);
                }
                // The lock is whichever folder is current at this moment, shared with any other
                // code synchronizing on the same CloudItem.
                synchronized (currentFolder) {
                    currentFolder.childs.removeAll((List) params[0]);
                    Log.d("COOL_VIP", "remove files in memory");
                    ((List) params[0]).clear();
                    if (!dbVersionEquasVersion) {
                        Log.d("COOL_VIP", "after delete,refresh agin!");
                        cm.refreshAsync(PadLocalFileActivityNew.this, true);
                    }
                    return true;
                }
            } catch (CloudException e) {
                // Code 3 only adds a log line; every CloudException and every other exception
                // gives the same false result.
                if (e.getCode() == 3) {
                    Log.d("COOL_VIP", "LocalFileActiviy Delete Sessoin out of date");
                }
                return false;
            } catch (Exception e1) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean re) {
            // On success the adapter is told the data changed and the path label is rebuilt. On
            // failure, item deletion is re-enabled, because onPreExecute turned it off.
            if (progressDialog != null)
                progressDialog.dismiss();
            if (re) {
                ((LocalFileView) listView).getCurrentAdapter().notifyDataSetChanged();
                Toast.makeText(
                        PadLocalFileActivityNew.this,
                        getResources().getString(R.string.player_vip_cloud_delete_sucess),
                        Toast.LENGTH_SHORT).show();
                updateCloudPath();
            } else {
                listView.setItemDeleteEnable(true);
                Toast.makeText(
                        PadLocalFileActivityNew.this,
                        getResources().getString(R.string.player_vip_cloud_delete_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // One dialog is created on first use and reused by later delete tasks. Because it is
            // not cancelable, the back key cannot dismiss it, and onPostExecute is what closes it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PadLocalFileActivityNew.this);
                progressDialog.setTitle(R.string.player_vip_cloud_dlg_title_remove);
                progressDialog.setMessage(getResources().getString(R.string.player_vip_dlg_wait));
                progressDialog.setCancelable(false);
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
            }
            progressDialog.show();
            // Disabling item deletion keeps a second delete from starting from the list while this
            // one runs.
            listView.setItemDeleteEnable(false);
        }
    }

    /**
     * Creating a LoadTask is enough to start it, because the constructor submits it to executor.
     * ALL_TYPE loads every list, and any other value loads the one list that loadType knows for
     * it.
     */
    class LoadTask implements Runnable {
        private int loadType;

        @Override
        public void run() {
            if (loadType == ALL_TYPE) {
                loadAllTypes();
            } else {
                loadType(loadType);
            }
        }

        /**
         * executor is shut down and set to null in onDestroy, so a LoadTask can only be created
         * while the activity is alive.
         */
        public LoadTask(final int type) {
            super();
            this.loadType = type;
            executor.execute(this);
        }

    }

    /**
     * 预览图处理线程
     */
    class PreviewThread extends Thread {
        /**
         * The run loop checks this flag on each pass, so after setStopped(true) the thread ends
         * once its current sleep or preview finishes.
         */
        private boolean stopped = false;
        private boolean waitLag = false;

        @Override
        public void run() {
            // Looper.prepare throws if the thread already has a looper. On any exception here the
            // thread returns and no previews are made.
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Looper.prepare();
            } catch (Exception e) {
                return;
            }
            while (!stopped) {
                // When the queue has items and scanning is paused, the thread polls every second
                // without taking anything. When the queue is empty, it polls every two seconds.
                if (scanQueue.size() > 0) {
                    if (scanPaused) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    Log.i(TAG, "###################--waitlag->" + waitLag);
                    MediaInfo mediaInfo;
                    synchronized (scanQueue) {
                        // The size was read outside the lock, so it is checked again under the
                        // lock before taking an item.
                        if (scanQueue.size() == 0) {
                            continue;
                        }
                        // Items are taken from the end of the queue. enqueueScan adds a batch in
                        // reverse, so for a batch [A, B, C] the queue holds [C, B, A] and A is
                        // processed first.
                        mediaInfo = (MediaInfo) scanQueue.get(scanQueue.size() - 1);
                        scanQueue.remove(mediaInfo);
                    }
                    if (mediaInfo != null) {
                        // Only videos (type 1) that were never scanned get a picture. Audio items
                        // (type 2) are enqueued but simply dropped here.
                        if (0 == mediaInfo.getScan() && 1 == mediaInfo.getType()) {
                            // The first attempt uses 0.1 as the position fraction. If
                            // createPreview asks for a retry and scanning was not paused
                            // meanwhile, it tries again at 0.
                            boolean retry = createPreview(mediaInfo, 0.1);
                            if (retry && !scanPaused) {
                                // 失败以后是要重试一次的.
                                createPreview(mediaInfo, 0);

                            }

                        }
                    }

                    // An item taken while a pause began gets its in-memory scan reset to 0 and is
                    // put back at the end. Since the end is read first, it is the next item
                    // handled after resume.
                    if (scanPaused) {
                        mediaInfo.setScan(0);
                        synchronized (scanQueue) {
                            scanQueue.add(mediaInfo);
                        }
                    }

                    // Unlike the messages from loadType, these carry no list in msg.obj. They are
                    // sent only when the last queued item has been handled.
                    if (scanQueue.size() == 0) {
                        PlayerFactory.getNativePlayer().reasePreviewFields();
                        // refresh the video and audio lists
                        handler.sendEmptyMessage(17);
                        handler.sendEmptyMessage(18);
                    }
                } else {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void setStopped(final boolean stopped) {
            this.stopped = stopped;
        }

        /**
         * Any earlier copy of an item is removed first, so an item is queued at most once per
         * enqueue. Only video or audio items whose scan count is 0 are added; the reverse loop
         * gives the order described at the take step.
         */
        public void enqueueScan(List<MediaInfo> mediaList) {
            synchronized (scanQueue) {
                for (int i = mediaList.size() - 1; i >= 0; i--) {
                    MediaInfo mediaInfo = mediaList.get(i);
                    if (scanQueue.contains(mediaInfo)) {
                        scanQueue.remove(mediaInfo);
                    }
                    if (1 == mediaInfo.getType() || 2 == mediaInfo.getType()) {
                        if (0 == mediaInfo.getScan())
                            scanQueue.add(mediaInfo);
                    }

                }
            }
        }

        /**
         * A freshly constructed thread is never alive, so start always runs here, and
         * getPreviewThread both creates and starts the thread.
         */
        public PreviewThread() {
            super("create_picture");
            if (!this.isAlive()) {
                Log.i(TAG, "========ReadMediaInfoThread---run......----");
                this.start();

            }
        }

    }

    private static final String TAG = "PadLocalFileActivityNew";

    /**
     * This marker must differ from every real list type, since LoadTask compares against it to
     * choose loadAllTypes.
     */
    private static final int ALL_TYPE = 1026;
    /**
     * The menu ids 1 (play), 2 (delete), 3 (detail) and 4 (replay) are used as literals. These
     * named ids cover the remaining actions, and every item is added with group
     * REMOVE_MEDIA_GROUP_ID.
     */
    private static final int ADD_TO_CLOUD_ITEM_ID = 6;
    private static final int REMOVE_MEDIA_ITEM_ID = 5;
    private static final int REMOVE_MEDIA_GROUP_ID = 0;
    /**
     * This is the page-info index that updateLoginState labels, and onMenuItemClick reads its
     * state to tell whether the user is logged in.
     */
    private static final int LOGIN = 2;
    private static final int OPEN_FOLDER_ITEM_ID = 7;
    /**
     * onResume reloads only the history list (513) when this is true and then resets it to false.
     */
    public static boolean needLoad = true;

    private PreviewThread previewThread;
    private ProgressDialog progressDialog;
    /**
     * Set by onCreateContextMenu from the pressed row. onContextItemSelected, showDetailDialog and
     * AddToNetTask.onPostExecute read it later.
     */
    private IMedia currentMedia;
    /**
     * These lists are handed to listView in initView, so the adapters show whatever they contain.
     * removeMedia, sortList and the remove menu action change them in place.
     */
    ArrayList videoList = new ArrayList();
    ArrayList audioList = new ArrayList();

    ArrayList seedList = new ArrayList();
    ArrayList historyList = new ArrayList();
    private ExecutorService executor = Executors.newCachedThreadPool();
    DBUtil dbUtil;
    SDCardListener sdCardListener;
    MediaInfoDao mediaDao;
    /**
     * Shared between the UI thread and PreviewThread. Takes and adds lock on the list itself, and
     * items are consumed from the end.
     */
    private ArrayList scanQueue = new ArrayList();
    /**
     * Set by pauseScan from onPause, and cleared by every onResume except the first after
     * onCreate.
     */
    private boolean scanPaused = false;

    private BroadcastReceiver mountReceiver = new NewMediaMountReceiver(this);
    CloudManager.RefreshBroadCastReceiver cloudRefreshReceiver = new CloudRefreshReceiver(this);
    Handler handler = new NewLocalFileMessageHandler(this);
    VipLoginBroadcastReceiver loginReceiver = new LocalFileLoginReceiver(this);

    CloudItem rootFolder;
    /**
     * Holds currentFolder's children. It is still null when initView passes it to listView; the
     * cloud adapter receives the real children later through setMediaList.
     */
    private List cloudList;
    /**
     * Values: 1 video, 2 audio, 3 seed, 513 history, 514 cloud. contextType is 4, 5 or 6 for
     * video, audio or seed, and is what confirmRemoveTask receives.
     */
    private int listType;
    private int contextType;
    /*
     * cloud
     */
    private CloudItem currentFolder;
    DeleteCloudTask deleteTask;
    /*
     * listview
     */
    AbsListActivityView listView;

    /**
     * These are set while an AddToNetTask is in flight. The back key on the cloud page uses them
     * to hide its progress bar.
     */
    String mPendingUrl = null;
    String mPendingHash = null;
    ProgressBar progressBar;
    /**
     * Lets the first onResume after onCreate skip clearing scanPaused. Later resumes clear it,
     * undoing the pause set by onPause.
     */
    private boolean justCreated = false;

    /**
     * Used for the audio list: play, delete and detail, with no remove-from-list item.
     */
    private void addBasicMenu(ContextMenu contextMenu) {
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 1, 0,
                R.string.ctx_menu_play);
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 2, 0,
                R.string.ctx_menu_delete);
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 3, 0,
                R.string.ctx_menu_detail);
    }

    /**
     * Audio entries (type 2) get a plain play item. Anything else gets "continue" on id 1 and
     * "replay" on id 4, which map to playMedia with replay false and true.
     */
    private void addHistoryMenu(ContextMenu contextMenu) {
        if (currentMedia.getType() == 2) {
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, 1, 0,
                    R.string.ctx_menu_play);
        } else {
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, 1, 0,
                    R.string.ctx_menu_play_continue);
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, 4, 0,
                    R.string.ctx_menu_replay);
        }

        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 2, 0,
                R.string.ctx_menu_delete);
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 3, 0,
                R.string.ctx_menu_detail);
    }

    /**
     * Used only for the cloud list. Files get play, add to cloud, delete and detail, while folders
     * get open instead of play and add.
     */
    private void addMediaMenu(ContextMenu contextMenu) {
        if (!currentMedia.isFolder()) {
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, 1, 0,
                    R.string.ctx_menu_play);
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, ADD_TO_CLOUD_ITEM_ID, 0,
                    R.string.ctx_menu_download);
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, 2, 0,
                    R.string.ctx_menu_delete);
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, 3, 0,
                    R.string.ctx_menu_detail);
        } else {
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, OPEN_FOLDER_ITEM_ID, 0,
                    R.string.ctx_menu_open);
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, 2, 0,
                    R.string.ctx_menu_delete);
            contextMenu.add(REMOVE_MEDIA_GROUP_ID, 3, 0,
                    R.string.ctx_menu_detail);
        }
    }

    /**
     * Used for the video list; id 5 removes the entry from the list via a type change instead of
     * deleting it.
     */
    private void addRemovableMenu(ContextMenu contextMenu) {
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 1, 0,
                R.string.ctx_menu_play);
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 2, 0,
                R.string.ctx_menu_delete);
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, REMOVE_MEDIA_ITEM_ID, 0,
                R.string.ctx_menu_remove);
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 3, 0,
                R.string.ctx_menu_detail);
    }

    /**
     * Used for the seed list; unlike the other menus it offers no detail item.
     */
    private void addSeedMenu(ContextMenu contextMenu) {
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 1, 0,
                R.string.ctx_menu_play);
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, 2, 0,
                R.string.ctx_menu_delete);
        contextMenu.add(REMOVE_MEDIA_GROUP_ID, REMOVE_MEDIA_ITEM_ID, 0,
                R.string.ctx_menu_remove);
    }

    /**
     * 显示文件详情对话框
     */
    private void showDetailDialog() {
        // The detail view is built from currentMedia and listType as set by the last
        // onCreateContextMenu.
        CoolDialog.AlertDialogBuilder dialogBuilder = new CoolDialog.AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.dlg_title_file_detail);
        dialogBuilder.setView(new MediaDetailView(this, currentMedia, listType));
        dialogBuilder.setConfirmButton(R.string.dialog_positive_button, new DismissDialogClickListener(this));
        dialogBuilder.create().show();
    }

    /**
     * add task to cloud
     * @param url url by which will be resolved
     */
    private int createCloudTask(final String url) {

        // Starts at -1, so a null reply or a RemoteException both report failure. Only a missing
        // service changes it to -3.
        int ret_code = -1;// failed
        Log.d("COOL_VIP", "craete Task:" + url);

        if (p2pService != null) {
            try {
                Log.d("COOL_VIP", "craete Task");
                String msg = p2pService.createTask(url, 3);

                if (msg != null) {
                    ret_code = 0;
                }
            } catch (RemoteException e) {
            }
        } else {
            ret_code = -3;
        }
        return ret_code;
    }

    /**
     * Refuses when no network is available, or when a delete task is pending or running. Otherwise
     * it shows a confirmation dialog whose positive listener receives this same list.
     */
    private void confirmDeleteCloud(final List file) {
        if (!CoolTools.isNetworkAvailable(this)) {
            Log.d("COOL_VIP", "deleteCloudFile cause no 3g or wifi  ,return");
            Toast.makeText(PadLocalFileActivityNew.this,
                    R.string.dialog_network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        if (deleteTask != null
                && (deleteTask.getStatus() == AsyncTask.Status.RUNNING
                        || deleteTask.getStatus() == AsyncTask.Status.PENDING)) {
            Toast.makeText(getApplicationContext(), "deleting", Toast.LENGTH_SHORT).show();
            return;
        }
        CoolDialog.AlertDialogBuilder dialogBuilder = new CoolDialog.AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.player_vip_cloud_dlg_title_remove)
                .setMessage(getString(R.string.player_vip_cloud_dlg_title_content))
                .setPositiveButton(getString(R.string.btn_ok), new StartDeleteTaskListener(this, file))
                .setNegativeButton(getString(R.string.btn_cancel), new CancelDialogListener(this));
        dialogBuilder.create().show();
    }

    /**
     * A null or empty selection, or an empty history list, shows a notice instead of the dialog.
     */
    private void confirmDeleteHistory(final List list) {
        if (historyList == null || list == null || historyList.size() <= 0
                || list.size() <= 0) {
            Toast.makeText(this, R.string.text_del_info, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        CoolDialog.AlertDialogBuilder dialogBuilder = new CoolDialog.AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.text_delete_history)
                .setMessage(getString(R.string.msg_remove_history))
                .setPositiveButton(getString(R.string.btn_ok), new DeleteHistoryDialogListener(this, list))
                .setNegativeButton(getString(R.string.btn_cancel), new DeleteHistoryCancelListener(this));
        dialogBuilder.create().show();
    }

    /**
     * type is 4, 5 or 6 (video, audio or seed), and both the menu path and the multi-select path
     * pass it through to DeleteMediaDialogListener.
     */
    private void confirmRemoveTask(final int type, final List list) {
        if (list == null || list.size() <= 0) {
            Toast.makeText(this, R.string.text_del_info, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        CoolDialog.AlertDialogBuilder dialogBuilder = new CoolDialog.AlertDialogBuilder(this);

        dialogBuilder.setTitle(R.string.title_remove_network_task).setMessage(
                R.string.msg_remove_media_file).setPositiveButton(getString(R.string.btn_ok),
                new DeleteMediaDialogListener(this, list, type)).setNegativeButton(getString(R.string.btn_cancel), new DeleteMediaCancelListener(this));

        dialogBuilder.create().show();
    }

    /**
     * 删除媒体
     * @param media 媒体对象
     */
    private void removeMedia(IMedia media) {
        // The database row is deleted by path whatever the type. A type other than 1, 2 or 3
        // touches no in-memory list and no view.
        if (null == media)
            return;
        mediaDao.deleteByPath(media.getPath());
        switch (media.getType()) {
            case 1:
                videoList.remove(media);
                listView.deleteItem(1);
                break;
            case 2:
                audioList.remove(media);
                listView.deleteItem(2);
                break;
            case 3:
                seedList.remove(media);
                listView.deleteItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * create picture for video
     */
    private boolean createPreview(MediaInfo mediaInfo, double percent) {
        // Clears pending events, starts preview creation and reads the first event. 9 saves a
        // 160x120 picture and increments t_scan in the database. -8 and -1 also increment t_scan
        // and request a retry. 10 returns at once without stopping. Any other event marks the item
        // scanned in memory only.
        Log.d(TAG, "start pictrue ! ******** " + mediaInfo.getPath());
        final NativePlayerN playerN = PlayerFactory
                .getNativePlayer();
        playerN.clearEvent();
        playerN.startCreatePreview(mediaInfo.getPath(), percent);
        Log.i(TAG, "pictrue after startCreatePreview ! recieve first event " + playerN.getEvent());
        boolean needTryAgain = false;
        int event = playerN.getEvent();
        switch (event) {
            case 9:
                Bitmap bitmap = playerN.formatMediaInfo(mediaInfo);
                // updateMediaInfo returns the record whose flags and scan count are updated next.
                // For event 9 the in-memory scan of mediaInfo itself is left unchanged.
                MediaInfo dbMediaInfo = new MediaInfoManager(mediaInfo.getPath(),
                        3, 160, 120, CoolTools.getSDPath() + "/cool/cool_media.jpg",
                        false)
                        .updateMediaInfo(dbUtil, mediaInfo, bitmap);
                Log.i(TAG, " even:9,  pictrue created ! ******** " + dbMediaInfo.getPath());
                if (null != bitmap) {
                    dbMediaInfo.setHasPic(true);
                    // The bitmap has been consumed by updateMediaInfo, so it is recycled right
                    // away to free its pixels.
                    bitmap.recycle();
                } else {
                    dbMediaInfo.setHasPic(false);
                }
                new MediaInfoDao(dbUtil).update(dbMediaInfo.getId(), "t_scan", ""
                        + (dbMediaInfo.getScan() + 1));
                break;
            case -8:
                needTryAgain = true;
                new MediaInfoDao(dbUtil).update(mediaInfo.getId(), "t_scan", ""
                        + (mediaInfo.getScan() + 1));
                mediaInfo.setHasPic(false);
                Log.i(TAG, " even:-8, create pictrue error ! ******** " + mediaInfo.getPath());
                break;
            case 10:
                mediaInfo.setScan(1);
                mediaInfo.setHasPic(false);
                Log.i(TAG, " even:10, create pictrue error ! ******** " + mediaInfo.getPath());
                return false;
            case -1:
                needTryAgain = true;
                new MediaInfoDao(dbUtil).update(mediaInfo.getId(), "t_scan", ""
                        + (mediaInfo.getScan() + 1));
                mediaInfo.setHasPic(false);
                Log.i(TAG, " even:-1, create pictrue event == -1 ! ******** " + mediaInfo.getPath());
                break;
            default:
                mediaInfo.setScan(1);
                mediaInfo.setHasPic(false);
                Log.i(TAG, " even:?, create pictrue other ! ******** event = " + event + "  "
                        + mediaInfo.getPath());
                break;
        }
        // The event read after stopping can cancel a retry. For example, a first event of -8
        // followed by -1 after the stop returns false, while -8 followed by 0 returns true.
        playerN.stopCreatePreview();
        event = playerN.getEvent();
        if (event != 10) {
            if (event == -1) {
                needTryAgain = false;
            }
        }
        return needTryAgain;
    }

    /**
     * Selects all rows whose t_type equals type, sorted by t_name ascending.
     */
    private List queryByType(int type) {
        return mediaDao.getAllByColomn(null, "t_type=?",
                new String[] {
                    String.valueOf(type)
                }, "t_name asc", null);
    }

    /**
     * Created lazily on first call, and the constructor also starts the thread.
     */
    final PreviewThread getPreviewThread() {
        if (previewThread == null)
            previewThread = new PreviewThread();
        return previewThread;
    }

    /**
     * Loads every list, then starts a non-lazy SD card scan on the same executor.
     */
    private void startInitialLoad() {
        new LoadTask(ALL_TYPE);
        scanSdCard(false);
    }

    /**
     * 初始化本页面
     */
    private void initView() {
        // The keys given to setMediaList are the same list type codes used by listType,
        // onDeleteItems and onItemClick. The progress bar can only be found after setContentView.
        listView = (LocalFileView) View.inflate(this, R.layout.local_file_view_phone, null);
        setContentView(listView);
        listView.setDBUtil(dbUtil);
        // 初始化列表数据初始化
        listView.setOnListViewListener(this);
        listView.setMediaList(audioList, 2);
        listView.setMediaList(videoList, 1);
        listView.setMediaList(historyList, 513);
        listView.setMediaList(seedList, 3);
        listView.setMediaList(cloudList, 514);
        progressBar = (ProgressBar) findViewById(R.id.local_file_view_cloud_file_pbar);
    }

    /**
     * check task exists in cloud database
     * @param hash hash
     * @return true or false
     */
    private boolean isTaskExists(final String hash) {

        // Every exception is swallowed and reported as false, including one from a null
        // p2pService. In that case AddToNetTask falls through to createCloudTask, which then
        // returns -3.
        boolean ret = false;
        try {
            MediaInfo msg = p2pService.queryTask(hash);
            if (msg != null) {
                ret = true;
            }
        } catch (Exception e) {

        }
        return ret;

    }

    /**
     * The four loads run one after another on a single executor thread, so their messages reach
     * handler in this order.
     */
    private void loadAllTypes() {
        loadType(1);
        loadType(513);
        loadType(3);
        loadType(2);
    }

    /**
     * Each list type maps to a handler message code: 1 to 17, 2 to 18, 3 to 19, 513 to 20. The
     * query result travels in msg.obj, and unknown types do nothing.
     */
    private void loadType(int type) {
        List all;
        Message msg;

        switch (type) {
            case 1:
                all = queryByType(type);
                msg = handler.obtainMessage(17);
                msg.obj = all;
                handler.sendMessage(msg);
                break;
            case 2:
                all = queryByType(type);
                msg = handler.obtainMessage(18);
                msg.obj = all;
                handler.sendMessage(msg);
                break;
            case 513:
                // History comes from its own DAO query rather than the t_type filter.
                all = mediaDao.getHistory();
                msg = handler.obtainMessage(20);
                msg.obj = all;
                handler.sendMessage(msg);
                break;
            case 3:
                all = queryByType(type);
                msg = handler.obtainMessage(19);
                msg.obj = all;
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * 把当前云目录的文件交给云文件列表.
     */
    private void refreshCloudList() {
        // With no current folder nothing changes, so cloudList and the adapter keep their previous
        // contents.
        LocalFileView localFileView = (LocalFileView) listView;
        if (localFileView != null && currentFolder != null) {
            cloudList = currentFolder.getChilds();
            localFileView.getCloudAdapter().setMediaList(currentFolder.getChilds());
        }
    }

    /**
     * 更新云文件列表.
     */
    final void reloadCloudRoot() {
        // After a refresh, the user stays in the same folder if its id is still in the new tree,
        // and otherwise falls back to the root. For example, if the user was in folder 42 and the
        // new tree lacks it, the root is shown.
        if (rootFolder == null) {
            Log.d("COOL_VIP", "update cloud listview ,mRootFolder is null");
            currentFolder = null;
            refreshCloudList();
        } else {
            if (currentFolder != null) {
                Log.d("COOL_VIP", "update cloud listview ,mCurrentFolder is not null,restore last folder position");
                CloudItem folder = CloudManager.findNodeById(rootFolder, currentFolder.id);
                if (folder != null) {
                    currentFolder = folder;
                } else {
                    currentFolder = rootFolder;
                }
            } else {
                Log.d("COOL_VIP", "update cloud listview ,mCurrentFolder is null");
                currentFolder = rootFolder;
            }
            updateCloudPath();
            refreshCloudList();
        }
    }

    /**
     * 刷新云文件列表的路径显示.
     */
    final void updateCloudPath() {
        // Walks parent links up to the root, inserting each name at the front. With Movies
        // directly under a root named R, "/Movies" becomes "R/Movies" and then "/" plus the root
        // label plus "R/Movies". A current id of 0 shows only the root label.
        LocalFileView localFileView = (LocalFileView) listView;
        TextView pathTextView = localFileView.getCloudPathText();
        if (pathTextView != null) {
            if (currentFolder != null && currentFolder.id != 0) {
                StringBuffer sb = new StringBuffer();

                sb.append("/");

                sb.append(currentFolder.name);

                CloudItem parent = currentFolder;

                while (parent.parent != null) {

                    sb.insert(0, parent.parent.name);

                    parent = parent.parent;

                    if (parent.parent != null) {
                        sb.insert(0, "/");
                    } else {
                        sb.insert(0, "/"
                                + getResources().getString(R.string.player_vip_cloud_root_path));
                    }
                }
                pathTextView.setText(sb);
            } else {
                pathTextView.setText("/"
                        + getResources().getString(R.string.player_vip_cloud_root_path));
            }
        }
    }

    @Override
    public void onDeleteItems(final int menuTag, final List modelList) {
        switch (menuTag) {
            case 1:
                confirmRemoveTask(4, modelList);
                break;
            case 2:
                confirmRemoveTask(5, modelList);
                break;
            case 3:
                confirmRemoveTask(6, modelList);
                break;
            case 513:
                confirmDeleteHistory(modelList);
                break;
            case 514:
                if (modelList.size() > 0) {
                    CloudManager cm = CloudManager.getInstance();
                    // && binds tighter than ||, so the check reads: a refresh is running, or an
                    // add is busy, or a delete task exists and has not finished.
                    if (cm != null && cm.isRefreshing() || mCloudBusy
                            || deleteTask != null
                            && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
                        Toast.makeText(this, R.string.player_vip_cloud_wait_refresh,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        confirmDeleteCloud(modelList);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        Log.d("starttime", "localFile onAttachedToWindow begain");
        super.onAttachedToWindow();
        Log.d("starttime", "localFile onAttachedToWindow finish");
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        Log.i("Context", "Context menu Item select: " + item.getItemId());

        switch (item.getItemId()) {
            // Only video and seed entries can be removed from the list. The type is changed just
            // long enough for mediaDao.update to persist it, and the in-memory object gets its old
            // type back on both success and failure.
            case REMOVE_MEDIA_ITEM_ID:
                if (listType == 1 || listType == 3) {
                    if (currentMedia != null && currentMedia instanceof MediaInfo) {

                        MediaInfo tmp = (MediaInfo) currentMedia;
                        int type = tmp.getType();

                        tmp.setType(FileUtility.getRemoveType(tmp.getType()));

                        if (mediaDao.update(tmp)) {
                            ArrayList list, removeList;
                            if (listType == 1) {
                                list = videoList;
                                removeList = videoList;
                            } else {
                                list = seedList;
                                removeList = seedList;
                            }
                            tmp.setType(type);
                            removeList.remove(tmp);
                            listView.deleteItem(listType);
                        } else {
                            tmp.setType(type);
                            Toast.makeText(this, R.string.file_remove_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Cloud items go through confirmDeleteCloud, history entries through
            // confirmDeleteHistory, and every other list through confirmRemoveTask with the
            // contextType recorded for it.
            case 2:
                if (listType == 514) {
                    if (currentMedia instanceof CloudItem) {
                        CloudItem file = (CloudItem) currentMedia;
                        ArrayList modelList = new ArrayList();

                        modelList.add(file);

                        confirmDeleteCloud(modelList);
                    }
                } else if (listType == 513) {
                    ArrayList delList = new ArrayList();
                    delList.add(PadLocalFileActivityNew.this.currentMedia);
                    confirmDeleteHistory(delList);
                } else {
                    ArrayList delList = new ArrayList();
                    delList.add(PadLocalFileActivityNew.this.currentMedia);
                    confirmRemoveTask(contextType, delList);
                }
                break;
            case 1:
                playMedia(currentMedia, false);
                break;
            case 4:
                playMedia(currentMedia, true);
                break;
            // The add item is only offered in the cloud menu. The cloud link and hash become the
            // url and hash arguments of AddToNetTask.
            case ADD_TO_CLOUD_ITEM_ID:
                if (listType == 514 && currentMedia instanceof CloudItem) {
                    CloudItem file = (CloudItem) currentMedia;
                    new AddToNetTask().execute(file.getCoolLink(), file.hash);
                }
                break;
            // Opening a folder sorts its children in the current cloud order before showing them,
            // and then rebuilds the path label.
            case OPEN_FOLDER_ITEM_ID:
                if (listType == 514) {
                    currentFolder = (CloudItem) currentMedia;
                    if (currentFolder.folder) {
                        cloudList = currentFolder.getChilds();
                        ((MediaList) cloudList).sort(cloudSortAsc);
                        ((LocalFileView) listView).getCloudAdapter().setMediaList(cloudList);
                        updateCloudPath();
                    }
                }
                break;
            case 3:
                showDetailDialog();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        // dbUtil and mediaDao are set before initView and startInitialLoad, because
        // listView.setDBUtil and the queries use them.
        super.onCreate(icicle);
        justCreated = true;
        Log.d("starttime", "localFile onCreate begain");
        // db
        dbUtil = DBUtil.getInstance(getApplicationContext());
        mediaDao = new MediaInfoDao(dbUtil);
        // view
        initView();
        Log.d("starttime", "localFile init view finish");
        // data
        startInitialLoad();
        IntentFilter loginFilter = new IntentFilter("com.nordelor.player.vip.login");
        loginFilter.addAction("com.nordelor.player.vip.logout");
        registerReceiver(loginReceiver, loginFilter);
        IntentFilter refreshFilter = new IntentFilter("com.nordelor.player.cloud.refreshed");
        refreshFilter.addAction("com.nordelor.player.cloud.refreshe_begin");
        registerReceiver(cloudRefreshReceiver, refreshFilter);
        // Mount and unmount broadcasts carry a file: URI, so the filter needs the file scheme to
        // match them.
        IntentFilter removeFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        removeFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        removeFilter.addDataScheme("file");
        registerReceiver(mountReceiver, removeFilter);

        // When logged in, the current and root folders both start at the cloud manager's root
        // node.
        if (VipLoginMgr.isLoggedIn()) {
            CloudManager cm = CloudManager.getInstance();
            if (cm != null) {
                currentFolder = cm.getRootNode();
                cloudList = currentFolder.getChilds();
                rootFolder = cm.getRootNode();
                refreshCloudList();
                updateCloudPath();
            }
        }

        // The binding token is kept so onDestroy can unbind. createCloudTask and isTaskExists use
        // p2pService, which is null until it is assigned elsewhere.
        p2pUtils = new P2pServiceUtils();
        p2pToken = p2pUtils.bindToService(this, p2pConnection);
        Log.d("starttime", "localFile onCreate finish");
        IntentFilter forceLogoutFilter = new IntentFilter("com.nordelor.player.vip.force_logout");
        forceLogoutFilter.addAction("com.nordelor.player.vip.offline");
        registerReceiver(vipStatusReceiver, forceLogoutFilter);

        // listener for stopping p2p task
        IntentFilter stopP2pFilter = new IntentFilter("COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION");
        registerReceiver(stopP2pReceiver, stopP2pFilter);

    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo info) {
        // No menu is built while the list is in edit mode.
        if (listView.isEditing()) {
            return;
        }
        super.onCreateContextMenu(menu, v, info);
        // position indexes the list that belongs to the pressed view, so the view id determines
        // which list currentMedia is read from.
        AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) info;
        switch (v.getId()) {
            case R.id.listview_audio:
                listType = 2;
                currentMedia = (IMedia) audioList.get(i.position);
                contextType = 5;
                addBasicMenu(menu);
                break;
            case R.id.listview_video:
                listType = 1;
                currentMedia = (IMedia) videoList.get(i.position);
                contextType = 4;
                addRemovableMenu(menu);
                break;
            case R.id.listview_cloud:
                CloudManager cm = CloudManager.getInstance();
                // While the cloud is busy, this returns before setting listType or adding any
                // item.
                if (cm != null && cm.isRefreshing() || mCloudBusy
                        || deleteTask != null
                        && deleteTask.getStatus() != AsyncTask.Status.FINISHED)
                    return;
                listType = 514;
                currentMedia = (IMedia) cloudList.get(i.position);
                addMediaMenu(menu);
                break;
            case R.id.listview_history:
                listType = 513;
                currentMedia = (IMedia) historyList.get(i.position);
                addHistoryMenu(menu);
                break;
            case R.id.listview_seed:
                listType = 3;
                currentMedia = (IMedia) seedList.get(i.position);
                contextType = 6;
                addSeedMenu(menu);
                break;
        }
        Log.i("Context",
                "Context menu Item id: " + i.id + " positon: " + i.position + " view:" + v.getId());
    }

    @Override
    protected void onDestroy() {
        // notifyAll wakes no one here because the thread sleeps rather than waits, so it stops
        // after its current sleep or preview. shutdownNow interrupts running executor tasks.
        super.onDestroy();
        if (previewThread != null) {
            previewThread.setStopped(true);
            synchronized (previewThread) {
                previewThread.notifyAll();
            }
            previewThread = null;
        }

        if (mountReceiver != null) {
            unregisterReceiver(mountReceiver);
        }

        if (sdCardListener != null) {
            sdCardListener.setExitFlag(true);
            sdCardListener.stopWatching();
        }

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (listView != null) {
            listView.reset();
        }
        unregisterReceiver(loginReceiver);
        unregisterReceiver(cloudRefreshReceiver);
        unregisterReceiver(vipStatusReceiver);
        unregisterReceiver(stopP2pReceiver);

        if (p2pToken != null)
            p2pUtils.unbindFromService(p2pToken);
    }

    @Override
    public boolean onKeyEvent(final int type, final KeyEvent event) {
        // On the cloud page the back key first cancels the wait on a pending add. The task itself
        // keeps running, and its result is still shown later. Failing that, it climbs to the
        // parent folder until the root is reached.
        if (type == 514 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mPendingHash != null && mPendingUrl != null && progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                    mPendingHash = null;
                    mPendingUrl = null;
                    mCloudBusy = false;
                    return true;
                }
                if (rootFolder != null
                        && currentFolder != null && currentFolder != rootFolder) {
                    currentFolder = currentFolder.parent;
                    AbsListActivityView.MediaAdapter ca = ((LocalFileView) listView)
                            .getCurrentAdapter();
                    cloudList = currentFolder.getChilds();
                    ca.setMediaList(cloudList);
                    updateCloudPath();
                    return true;
                }
            }
        }
        // Other keys, and back presses that were not consumed, are handled only on key down and
        // are passed to the activity's onKeyDown.
        return event.getAction() == KeyEvent.ACTION_DOWN && super.onKeyDown(event.getKeyCode(), event);
    }

    @Override
    public void onItemClick(final int type, final int position, final IMedia item,
            final boolean isImageClick) {
        // Cloud rows ignore image taps and any tap while busy, open folders sorted, and play
        // files. Every other list plays the item unless the image was tapped.
        switch (type) {
            case 514:
                if (isImageClick) {
                    break;
                }
                CloudManager cm = CloudManager.getInstance();

                if (cm != null && cm.isRefreshing() || mCloudBusy
                        || deleteTask != null
                        && deleteTask.getStatus() != AsyncTask.Status.FINISHED)
                    break;

                if (item.isFolder()) {
                    currentFolder = (CloudItem) item;
                    cloudList = currentFolder.getChilds();
                    ((MediaList) cloudList).sort(cloudSortAsc);
                    LocalFileView lfv = ((LocalFileView) listView);
                    lfv.getCloudAdapter().setMediaList(cloudList);
                    updateCloudPath();
                } else {
                    playMedia(item, false);
                }
                break;
            default:
                if (!isImageClick) {
                    playMedia(item, false);
                }
                break;
        }
    }

    @Override
    public void onItemViewClick(final IMedia model, final View view,
            final int index) {
        // 暂时不处理media item view
    }

    @Override
    public void onMenuItemClick(final int type) {
        // Each sort item flips its list's order flag and re-sorts. Types 9, 8 and 16 are video,
        // audio and seed, and 17 is the cloud folder.
        switch (type) {
            case 9:
                videoSortAsc = !videoSortAsc ? true : false;
                sortList(videoList, videoSortAsc);
                break;
            case 8:
                audioSortAsc = !audioSortAsc ? true : false;
                sortList(audioList, audioSortAsc);
                break;
            case 16:
                seedSortAsc = !seedSortAsc ? true : false;
                sortList(seedList, seedSortAsc);
                break;
            case 17:
                cloudSortAsc = !cloudSortAsc ? true : false;
                // The cloud flag flips even when the folder has fewer than two children and no
                // sort happens.
                if (currentFolder != null) {
                    if (currentFolder.childs.size() > 1) {
                        ((MediaList) currentFolder.childs).sort(cloudSortAsc);
                        cloudList = currentFolder.childs;
                        ((LocalFileView) listView).getCloudAdapter().setMediaList(currentFolder.childs);
                    }
                }
                break;
            case 2:
                // updateLoginState labels this item with the login string when logged out, so the
                // account page opens only for a logged-in user.
                if (listView.getItemState(LOGIN) != R.string.btn_login) {
                    Intent intent = new Intent(this, VipInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case 6:
                createDialog(1);
                break;
            case 7:
                ((LocalFileView) listView).getCloudAdapter().notifyDataSetInvalidated();
                CloudManager cm = CloudManager.getInstance();
                if (cm != null && cm.refreshAsync(this, true)) {
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        // Pausing stops any preview in progress, so the preview thread re-queues the item it held.
        super.onPause();
        pauseScan();
    }

    @Override
    protected void onResume() {
        Log.d("starttime", "localFile onResume begain");
        super.onResume();
        // The first resume after onCreate leaves scanPaused untouched; every later resume clears
        // it.
        if (justCreated) {
            justCreated = false;
        } else {
            scanPaused = false;
        }
        if (needLoad) {
            new LoadTask(513);
            needLoad = false;
        }

        updateLoginState(VipLoginMgr.isLoggedIn());
        Log.d("starttime", "localFile onResume finish");
    }

    @Override
    protected void onStart() {
        Log.d("starttime", "localFile onStart begain");
        super.onStart();
        Log.d("starttime", "localFile onStart finish");
    }

    @Override
    public void playMedia(IMedia mediaInfo, boolean replay) {

        // Playback needs an SD path, even for http items.
        if (!CoolTools.checkSDPath()) {
            Toast.makeText(this, R.string.text_no_sdcard, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaInfo == null || null == mediaInfo.getPath())
            return;
        String path = mediaInfo.getPath();
        if (!path.startsWith("http://")) {
            File myFile = new File(path);
            if (myFile == null || !myFile.exists()) {
                Toast.makeText(this, R.string.text_file_remove, Toast.LENGTH_SHORT).show();
                removeMedia(mediaInfo);
                return;
            }
            path = Uri.fromFile(myFile).toString();
        }
        JavaScriptUtil.gotoPlay(path, this, replay);
    }

    /**
     * sortFlag is set before sorting because the comparator, built with this activity, uses it.
     * listView.deleteItem(1025) runs even when the list has fewer than two items.
     */
    void sortList(List list, boolean sortflag) {
        if (list != null && list.size() > 1) {
            this.sortFlag = sortflag;
            Collections.sort(list, comparator);
        }
        listView.deleteItem(1025);
    }

    Comparator comparator = new MediaNameComparator(this);
    /**
     * Each flag starts true and is flipped by onMenuItemClick before its list is sorted.
     */
    private boolean cloudSortAsc = true;
    boolean audioSortAsc = true;
    boolean videoSortAsc = true;
    boolean seedSortAsc = true;

    boolean sortFlag = true;

    /**
     * The external path is refreshed first, and a blank path shows a no-SD-card notice. Otherwise
     * a new SDCardListener replaces the field and runs on executor, receiving handler and the lazy
     * flag.
     */
    void scanSdCard(boolean lazy) {
        CoolTools.EXTERNAL_PATH = CoolTools.getExternalPath();
        if (CoolTools.isBlank(CoolTools.EXTERNAL_PATH)) {
            Toast.makeText(PadLocalFileActivityNew.this, R.string.text_no_sdcard,
                    Toast.LENGTH_SHORT).show();
        } else {
            sdCardListener = new SDCardListener(getApplicationContext(), CoolTools.EXTERNAL_PATH,
                    handler, lazy);
            executor.execute(sdCardListener);
        }
    }

    IP2pService p2pService = null;
    P2pServiceUtils p2pUtils = null;
    P2pServiceUtils.ServiceToken p2pToken = null;

    /**
     * True from AddToNetTask.onPreExecute until its onPostExecute (except result -3) or the back
     * key on the cloud page.
     */
    private boolean mCloudBusy = false;

    ServiceConnection p2pConnection = new LocalFileP2pServiceConnection(this);

    VipStatusChangedBroadcastReceiver vipStatusReceiver = new ForceLogoutReceiver(this);

    BroadcastReceiver stopP2pReceiver = new P2pStartedReceiver(this);


    /**
     * Shows or hides the cloud tab and scroll page 4. It also relabels page-info index 2, which
     * onMenuItemClick reads to decide whether to open the account page.
     */
    void updateLoginState(final boolean isLogined) {

        Log.d("COOL_VIP", "PadLocalFileActivityNew setUserState isLogined:" + isLogined);

        if (isLogined) {
            LocalFileView lfv = (LocalFileView) listView;
            lfv.getTitleBar().showTab(lfv.getCloudTab());
            lfv.getScrollLayout().showChild(4);
            listView.setPageInfo(2, R.string.menu_item_accout_info, -1);
        } else {
            LocalFileView lfv = (LocalFileView) listView;
            lfv.getTitleBar().hideTab(lfv.getCloudTab());
            lfv.getScrollLayout().hideChild(4);
            listView.setPageInfo(2, R.string.btn_login, -1);

        }
    }


    /**
     * The flag is set before the native preview is stopped, so the preview thread re-queues the
     * item it is working on. getEvent is then called with a 600 ms limit on the calling thread.
     */
    private void pauseScan() {
        scanPaused = true;
        NativePlayerN.getInstance().clearEvent();
        NativePlayerN.getInstance().stopCreatePreview();
        NativePlayerN.getInstance().getEvent(600, TimeUnit.MILLISECONDS);
    }
}
