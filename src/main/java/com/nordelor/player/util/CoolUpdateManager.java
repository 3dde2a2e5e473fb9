/*
 * Checks a remote text file for a newer build of the app and then offers either to download it
 * through CoolUpdateService or to install an archive already saved at
 * CoolUpdateService.INSTALL_PATH. updateAPK is the entry point: it reads the installed
 * versionCode, applies the network and interval settings, and starts a CheckUpdate thread. That
 * thread fetches and parses the file into mRemoteVersionCode and mConfigMap. It does no UI work
 * itself; it posts message codes to mHandler, which shows the progress dialog, toasts and
 * confirmation dialogs on the thread that created the manager. Progress and error feedback appear
 * only for manual checks, so automatic checks show something only when a download or install is
 * offered.
 */
package com.nordelor.player.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nordelor.player.R;
import com.nordelor.player.view.AlertDialogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CoolUpdateManager {

    /**
     * Background fetch of the version file; every exit path, including each failure, calls
     * loadingEnd so a manual check's progress dialog is always dismissed.
     */
    class CheckUpdate extends Thread {

        @Override
        public void run() {
            // Posted before the network call so the spinner is visible for the whole request.
            loadingStart();
            HttpGet httpRequest = new HttpGet("https://update.player-host.example/android/version.txt");
            HttpResponse httpResponse = null;
            try {
                // A network failure reports a server error only on manual checks; automatic checks
                // fail silently.
                httpResponse = new DefaultHttpClient().execute(httpRequest);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                if (isManualisUpdate) {
                    mHandler.sendEmptyMessage(DIALOG_SERVICE_ERROR);
                }
                loadingEnd();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                if (isManualisUpdate) {
                    mHandler.sendEmptyMessage(DIALOG_SERVICE_ERROR);
                }
                loadingEnd();
                return;
            }
            // Any status other than 200 takes the else branch at the bottom and is reported like a
            // network error.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = null;

                BufferedReader streamReader = null;
                try {
                    inputStream = httpResponse.getEntity().getContent();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (isManualisUpdate) {
                        mHandler.sendEmptyMessage(DIALOG_SERVICE_ERROR);
                    }
                    loadingEnd();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (isManualisUpdate) {
                        mHandler.sendEmptyMessage(DIALOG_SERVICE_ERROR);
                    }
                    loadingEnd();
                    return;
                }
                try {
                    streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (isManualisUpdate) {
                        mHandler.sendEmptyMessage(DIALOG_SERVICE_ERROR);
                    }
                    loadingEnd();
                    return;
                }

                String lineString;
                // Only one entry is ever built here, and it is stored under the fixed channel ID,
                // the same string as DEFAULT_CHANNEL_ID, which executeUpdate falls back to when
                // the app's own channel is not in the map.
                UpdateInfo info = new UpdateInfo();
                info.channelID = "cool00001";
                try {
                    while ((lineString = streamReader.readLine()) != null) {
                        // A key is trimmed but its value is not; the value is all the text after
                        // the first '='.
                        String[] configLine = lineString.split("=", 2);
                        if ("versionCode".equals(configLine[0].trim())) {
                            // Kept as text so it can be passed unchanged as the VERSION extra to
                            // the service later; a non-numeric value aborts the check before any
                            // dialog is chosen.
                            mRemoteVersionCode = configLine[1];
                            if (!CoolTools.isNumber(mRemoteVersionCode)) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (isManualisUpdate) {
                                    mHandler.sendEmptyMessage(DIALOG_SERVICE_ERROR);
                                }
                                loadingEnd();
                                return;
                            }
                        } else if ("upgradeURL".equals(configLine[0].trim())) {
                            if (info != null)
                                info.url = configLine[1];
                        } else if ("md5".equals(configLine[0].trim())) {
                            if (info != null) {
                                info.md5 = configLine[1];
                                // The map holds the same UpdateInfo object that is filled in, so
                                // an upgradeURL line that comes after the md5 line is still seen
                                // by executeUpdate.
                                mConfigMap.put(info.channelID, info);
                            }
                        }
                    }
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (isManualisUpdate) {
                        mHandler.sendEmptyMessage(DIALOG_SERVICE_ERROR);
                    }
                    loadingEnd();
                    return;
                }

                // If the file has no versionCode line, mRemoteVersionCode keeps its earlier value,
                // which starts as "0", so no update is offered.
                double remoteVersion = Double.parseDouble(mRemoteVersionCode);
                if (remoteVersion > mVersion) {
                    // Looks at an archive a previous download may have left on storage, to avoid
                    // downloading it again.
                    PackageInfo info1 = mContext.getPackageManager().getPackageArchiveInfo(
                            CoolUpdateService.INSTALL_PATH, PackageManager.GET_ACTIVITIES);
                    if (info1 != null) {
                        // Example: installed version 5, remote 7: an archive with versionCode 7
                        // gives the install dialog, while one with 6 gives the download dialog.
                        if (remoteVersion > info1.versionCode) {
                            mHandler.sendEmptyMessage(DIALOG_UPDATE);
                        } else {
                            mHandler.sendEmptyMessage(DIALOG_INSTALL);
                        }
                    } else {
                        mHandler.sendEmptyMessage(DIALOG_UPDATE);
                    }
                } else {
                    // Being up to date is only reported when the user asked for the check.
                    if (isManualisUpdate) {
                        mHandler.sendEmptyMessage(DIALOG_NO_UPDATE);
                    }
                }
                loadingEnd();
            } else {
                if (isManualisUpdate) {
                    mHandler.sendEmptyMessage(DIALOG_SERVICE_ERROR);
                }
                loadingEnd();
            }

        }

        /**
         * The thread starts itself, so constructing a CheckUpdate is enough to run a check;
         * callers must not call start again.
         */
        public CheckUpdate() {
            super("CheckUpdate");
            this.start();
        }
    }

    /**
     * Download details for one channel, filled from the upgradeURL and md5 lines and read in
     * executeUpdate.
     */
    public class UpdateInfo {
        public String channelID;

        public String url;

        public String md5;
    }

    /**
     * Message codes sent to mHandler: the DIALOG ones pick a dialog or toast, the LOADING ones
     * show or hide the progress dialog.
     */
    public static final int DIALOG_UPDATE = 0x101;

    public static final int DIALOG_INSTALL = 0x102;

    public static final int DIALOG_SERVICE_ERROR = 0x103;

    public static final int DIALOG_NO_UPDATE = 0x104;

    public static final int LOADING_START = 0x201;

    public static final int LOADING_END = 0x202;

    private static final String DEFAULT_CHANNEL_ID = "cool00001";

    public static final String CONFIG_VERSIONCODE = "versionCode";

    public static final String CONFIG_UPGRADEURL = "upgradeURL";

    public static final String CONFIG_MD5 = "md5";

    private static final String TAG = "CoolUpdateManager";

    /**
     * Created with the default constructor, so it is bound to the Looper of the thread that
     * creates the manager; all dialogs and toasts run there, not on the CheckUpdate thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The progress dialog can be cancelled by the user; LOADING_END checks for null so
                // a second end message does nothing.
                case LOADING_START:
                    progressDialog = ProgressDialog.show(mContext, "",
                            mContext.getString(R.string.version_is_checking), true);
                    progressDialog.setCancelable(true);
                    break;
                case LOADING_END:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                case DIALOG_UPDATE:

                    executeUpdate();

                    break;
                case DIALOG_INSTALL:

                    executeInstall();

                    break;
                case DIALOG_SERVICE_ERROR:

                    Toast.makeText(mContext, R.string.text_upgrade_server_error, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case DIALOG_NO_UPDATE:
                    Toast.makeText(mContext, R.string.text_upgrade_no_udate, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Scans up to 30 running services for CoolUpdateService by its class name, so an automatic
     * check is skipped while a download is still running.
     */
    public static boolean isUpdateServiceWorking(Context ctx) {
        boolean ret = false;
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> lists = manager.getRunningServices(30);
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).service.getClassName().toString()
                        .equals("com.nordelor.player.util.CoolUpdateService")) {

                    return true;
                }
            }
        }
        return ret;

    }

    Context mContext;

    /**
     * Stays 0 if the package lookup fails, in which case any remote version above 0 counts as
     * newer.
     */
    private int mVersion = 0;

    // 标记是否是手动更新
    private boolean isManualisUpdate;

    // 检查更新的间隔维护
    private SharedPreferences mSettings;

    private final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";

    private final long oneDay = 24 * 60 * 60 * 1000L;

    private final long oneWeek = 7 * 24 * 60 * 60 * 1000L;

    private final long oneMonth = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Maps a channel ID string to its UpdateInfo; raw types, so readers must cast.
     */
    HashMap mConfigMap = new HashMap();

    String mChannelID = "";

    /**
     * Starts as "0" so Double.parseDouble succeeds even when no versionCode line was read.
     */
    String mRemoteVersionCode = "0";

    /**
     * Defaults to an automatic check, which obeys the interval setting and stays silent on errors.
     */
    public CoolUpdateManager(Context ctx) {
        this(ctx, false);
    }

    public CoolUpdateManager(Context ctx, boolean isManualisUpdate) {
        this.mContext = ctx;
        this.mSettings = PlayerApplication.mSettings;
        this.isManualisUpdate = isManualisUpdate;
        this.mChannelID = mContext.getResources().getString(R.string.app_channel);
    }

    /**
     * The positive button runs the callback and then closes the dialog; the negative button only
     * closes it.
     */
    private void createDialog(String message, String positiveButtonText, String cancelButtonText,
            final IDialogOkClick click) {
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(mContext);
        builder.setTitle(R.string.dialog_title_info).setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        click.OnDialogOkClickListener();
                        dialog.cancel();
                    }
                }).setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Returns true once the chosen interval has passed since the stored time. With no stored time,
     * last is 0 and any type 0, 1 or 2 returns true; other types, including 3, always return
     * false.
     */
    private boolean checkLastUpdateTime(int updateTipsType) {
        long now = new Date().getTime();
        long last = mSettings.getLong("LAST_UPDATE_TIME", 0);
        // Example: a check stored three days ago passes for type 0 (one day) but not for type 1
        // (one week) or type 2 (30 days).
        if (updateTipsType == 0 && (last + oneDay) < now) {
            return true;
        } else if (updateTipsType == 1 && (last + oneWeek) < now) {
            return true;
        } else if (updateTipsType == 2 && (last + oneMonth) < now) {
            return true;
        }
        return false;
    }

    /**
     * On Wi-Fi the check always goes ahead; otherwise it needs "Update_Only_Wifi" off,
     * "Can_use_3G" on and a 3G connection. With the default settings every non-Wi-Fi connection is
     * refused.
     */
    private boolean checkNetworkSetting() {
        boolean flag = true;
        if (CoolTools.isWifiConnected(mContext)) {
            return flag;
        } else {
            boolean onlyWifi = mSettings.getBoolean("Update_Only_Wifi", true);
            boolean use3G = mSettings.getBoolean("Can_use_3G", false);
            boolean walletIs3G = CoolTools.isNetwork3G(mContext);
            if (onlyWifi || !use3G || !walletIs3G) {
                flag = false;
            }
            return flag;
        }
    }

    /**
     * Fetches a second list of channel entries into mConfigMap; any failure of the request or a
     * non-200 status returns false.
     */
    private boolean downloadAndReadMktList() {
        boolean result = false;
        HttpGet httpRequest = new HttpGet("https://update.player-host.example/android/market.txt");
        HttpResponse httpResponse = null;
        try {
            httpResponse = new DefaultHttpClient().execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return result;
            }
        } catch (Exception e) {
            return result;
        }

        InputStream inputStream = null;
        BufferedReader streamReader = null;
        try {
            inputStream = httpResponse.getEntity().getContent();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        try {
            streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }

        String lineString;

        // result becomes true once the response stream is open, so a later read error still
        // returns true.
        UpdateInfo tempInfo = new UpdateInfo();
        if (tempInfo != null) {
            result = true;
        }

        try {
            while ((lineString = streamReader.readLine()) != null) {
                // Only lines wrapped in square brackets are looked at; the text inside the
                // brackets becomes the channel ID, and the same line is split on '=' to look for
                // an upgradeURL or md5 key.
                if (lineString.startsWith("[") && lineString.endsWith("]")) {
                    tempInfo.channelID = lineString.substring(1, lineString.length() - 1);
                    String[] configLine = lineString.split("=");
                    if ("upgradeURL".equals(configLine[0].trim())) {
                        tempInfo.url = (configLine.length > 1 ? configLine[1] : "");
                    } else if ("md5".equals(configLine[0].trim())) {
                        tempInfo.md5 = (configLine.length > 1 ? configLine[1] : "");
                        mConfigMap.put(tempInfo.channelID, tempInfo);
                    }
                }
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Asks before installing; on confirmation it opens the archive at INSTALL_PATH with the
     * package-archive MIME type so the system installer handles it, or shows a toast if the file
     * is gone.
     */
    final void executeInstall() {
        createDialog(mContext.getString(R.string.text_upgrade_install),
                mContext.getString(R.string.text_upgrade_install_ok),
                mContext.getString(R.string.text_upgrade_install_cancel), new IDialogOkClick() {

                    public void OnDialogOkClickListener() {
                        File file = new File(CoolUpdateService.INSTALL_PATH);
                        if (file.exists()) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            mContext.startActivity(i);
                        } else {
                            Toast.makeText(mContext, R.string.update_no_file, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Asks before downloading; on confirmation it starts CoolUpdateService with the remote
     * version, URL and MD5 for this app's channel.
     */
    final void executeUpdate() {
        createDialog(mContext.getString(R.string.text_upgrade_update),
                mContext.getString(R.string.text_upgrade_update_download),
                mContext.getString(R.string.text_upgrade_update_exit), new IDialogOkClick() {

                    public void OnDialogOkClickListener() {
                        String path = CoolTools.getSDPath();
                        UpdateInfo info = null;
                        // HashMap.get returns null for a missing key instead of throwing, so a
                        // missing default entry leaves info null and the check below skips the
                        // download without any message.
                        if (mConfigMap.containsKey(mChannelID)) {
                            info = (UpdateInfo) mConfigMap.get(mChannelID);
                        } else {
                            try {
                                info = (UpdateInfo) mConfigMap.get(DEFAULT_CHANNEL_ID);
                            } catch (Exception e) {
                                return;
                            }
                        }
                        // The service is started only when storage, version, URL and MD5 are all
                        // present; otherwise the click does nothing.
                        if (!CoolTools.isBlank(path) && !CoolTools.isBlank(mRemoteVersionCode)
                                && info != null
                                && !CoolTools.isBlank(info.url)
                                && !CoolTools.isBlank(info.md5)) {
                            Intent serviceIntent = new Intent(mContext, CoolUpdateService.class);
                            serviceIntent.putExtra("VERSION", mRemoteVersionCode);
                            serviceIntent.putExtra("URL", info.url);
                            serviceIntent.putExtra("MD5", info.md5);
                            mContext.startService(serviceIntent);
                        }
                    }
                });
    }

    /**
     * Loading messages are sent only for manual checks, so automatic checks never show the
     * progress dialog.
     */
    private void loadingEnd() {
        if (isManualisUpdate)
            mHandler.sendEmptyMessage(LOADING_END);
    }

    private void loadingStart() {
        if (isManualisUpdate)
            mHandler.sendEmptyMessage(LOADING_START);
    }

    ProgressDialog progressDialog;

    /**
     * Always returns true; the check's result arrives later through mHandler.
     */
    public boolean updateAPK() {

        try {
            mVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // "Auto_Update" picks the interval for checkLastUpdateTime, with "1" (weekly) as the
        // default and 3 turning automatic checks off. A value that is not a number makes this
        // throw NumberFormatException.
        int updateTipsType = new Integer(mSettings.getString("Auto_Update", "1"));

        if (checkNetworkSetting()) {
            if (isManualisUpdate) {
                new CheckUpdate();
            } else {
                // Manual checks skip these three tests; automatic ones need the setting not to be
                // 3, no running download service, and the interval to have passed.
                if (updateTipsType != 3 && !isUpdateServiceWorking(mContext)
                        && checkLastUpdateTime(updateTipsType)) {
                    // The time is stored before the check runs, so a failed automatic check still
                    // waits a full interval before trying again.
                    mSettings.edit().putLong(LAST_UPDATE_TIME, new Date().getTime()).commit();
                    new CheckUpdate();
                }
            }
        }

        return true;
    }

    /**
     * Callback for the positive button of createDialog.
     */
    interface IDialogOkClick {

        void OnDialogOkClickListener();
    }
}
