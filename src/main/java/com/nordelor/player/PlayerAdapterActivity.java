/*
 * Launch activity that checks the device, starts the P2P service and later opens the main web
 * screen through handleLaunchIntent. onCreate runs three checks in order: ARM support, the SD path
 * and the database. Any failure shows an error dialog and stops setup, leaving initialized false.
 * On success it records the tablet flag and Wi-Fi state, starts CoolService and schedules
 * ProgressTimerTask after splashDelay; onResume then schedules StartErrorCheckTask one second
 * later. An intent with the Finish extra shuts the app down and ends the process, and a static
 * helper wraps ShareSDK's one-key share dialog.
 */
package com.nordelor.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.CoolStatService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.SystemUtility;
import com.nordelor.player.view.AlertDialogBuilder;

import java.util.Timer;

public class PlayerAdapterActivity extends Activity {
    private final static String Tag = "QPlayerAdapter";
    private DBUtil dbUtil;
    private boolean initialized = false;
    private boolean isTablet = false;
    public Timer splashTimer;
    /**
     * Created in onCreate only after every check passes, and used by onResume for the start error
     * check. While it is null, onResume schedules nothing.
     */
    private Timer resumeTimer;
    private Intent launchIntent;
    private ImageView backgroundView;
    public static boolean hardDecoding = false;
    /**
     * Milliseconds before ProgressTimerTask runs. The error check in onResume waits this plus
     * 1000, which is 4000 ms with the default.
     */
    public static int splashDelay = 3000;
    boolean started = false;

    /**
     * Passes only if the database helper and its SQLiteDatabase exist and a boolean written to the
     * settings both commits and reads back as true. Any exception counts as a failure.
     */
    private boolean checkDatabase() {
        boolean checked = false;
        try {
            dbUtil = DBUtil.getInstance(getApplicationContext());
            boolean putTestRom = PlayerApplication.mSettings.edit().putBoolean("testRom", true)
                    .commit();
            boolean testrom = PlayerApplication.mSettings.getBoolean("testRom", false);
            Log.i(Tag, "mDBUtil: " + dbUtil + " SQLiteDatabase: " + dbUtil.getSQLiteDatabase() + " putSuccess: "
                    + putTestRom + " testRom: " + testrom);
            if (null != dbUtil && null != dbUtil.getSQLiteDatabase() && putTestRom && testrom) {
                checked = true;
            } else {
                checked = false;
            }
        } catch (Exception e) {
            checked = false;
        }

        return checked;
    }

    private void closeDatabase() {
        DBUtil.getInstance(getApplicationContext()).close();
    }

    /**
     * Error window when install error.
     */
    private void showInstallError() {
        new AlertDialogBuilder(this).setTitle(R.string.dialog_title_info).setMessage(R.string.dialog_install_error)
                .setPositiveButton(R.string.dialog_positive_button, new ExitOnClickListener(this)).create().show();
    }

    /**
     * Error window when sd card not mount.
     */
    private void showSdcardError() {
        new AlertDialogBuilder(this).setTitle(R.string.dialog_title_info).setMessage(R.string.dialog_sdcard_message)
                .setPositiveButton(R.string.dialog_positive_button, new ExitConfirmListener(this)).create().show();
    }

    /**
     * Error window when cpu not start with arm architecture.
     */
    private void showArchError() {
        new AlertDialogBuilder(this).setTitle(R.string.dialog_title_info)
                .setMessage(R.string.dialog_not_support_arch_message)
                .setPositiveButton(R.string.dialog_positive_button, new ExitDismissListener(this)).create().show();
    }

    /**
     * Tablet detection rests on the tag string of the prepare_layout view: exactly "pad" means
     * tablet, and a missing view means phone.
     */
    private boolean isPadLayout() {

        boolean pad = false;
        View v = this.findViewById(R.id.prepare_layout);
        if (null != v) {
            String type = v.getTag().toString();
            Log.e(Tag, "type: " + type);
            if (null != type && type.equals("pad")) {
                pad = true;
            }
        }
        return pad;
    }

    /**
     * Relies on isTablet having been set in onCreate. A MAIN action opens the tablet or phone web
     * activity and broadcasts the started action. A null action finishes this activity, and any
     * other action only sets started.
     */
    final void handleLaunchIntent() {
        launchIntent = getIntent();
        started = true;
        Log.i(Tag, "getAction:" + launchIntent.getAction());
        if (null != launchIntent.getAction()) {
            if (launchIntent.getAction().equals("android.intent.action.MAIN")) {
                Intent mainWebView = null;
                if (isTablet) {
                    mainWebView = new Intent(PlayerAdapterActivity.this, PadWebActivityForPad.class);
                } else {
                    mainWebView = new Intent(PlayerAdapterActivity.this, PadWebActivityForPhone.class);
                }
                startActivity(mainWebView);
                Intent started = new Intent("COOLPLAYER.PLAYER_STARTED_ACTION");
                sendBroadcast(started);
            }
        } else {
            finish();
        }
    }

    /**
     * Reads the accumulated use time and resets it to 0 before sending it, so each amount is
     * reported only once. The report goes to CoolStatService as type 259, with the time as a
     * string.
     */
    private void reportUsageTime() {
        long time = PlayerApplication.mUserBehavior.getLong("app_use_time", 0);
        PlayerApplication.mUserBehavior.edit().putLong("app_use_time", 0).commit();
        Intent intent = new Intent(this, CoolStatService.class);
        Bundle data = new Bundle();
        data.putInt("type", 259);
        data.putString("data", String.valueOf(time));
        intent.putExtras(data);
        startService(intent);

    }

    /**
     * Reports type 257 on the first launch and clears app_is_first_launch, so every later launch
     * reports 258.
     */
    private void reportLaunchType() {
        Log.i("Thread", "main thread: " + Thread.currentThread().getId());
        
        boolean isfirsttimeusage = PlayerApplication.mUserBehavior.getBoolean("app_is_first_launch", true);
        Intent intent = new Intent(this, CoolStatService.class);
        Bundle bundle = new Bundle();
        if (isfirsttimeusage) {
            bundle.putInt("type", 257);
            PlayerApplication.mUserBehavior.edit().putBoolean("app_is_first_launch", false).commit();
        } else {
            bundle.putInt("type", 258);
            
        }
        intent.putExtras(bundle);
        this.startService(intent);
        
       
        
    }

    /**
     * Only tablets change background with orientation, because onCreate locks phones to portrait.
     */
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        if (isTablet) {
            if (newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                backgroundView.setImageDrawable(this.getResources().getDrawable(R.drawable.prepare_home_bg_land));

            } else {
            backgroundView.setImageDrawable(this.getResources().getDrawable(R.drawable.prepare_home_bg));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_prepare_home);
        backgroundView = (ImageView) findViewById(R.id.prepare_background);

        // Each failed check shows its dialog and returns before initialized is set. No service is
        // started, and onResume schedules nothing.
        if (!SystemUtility.isSupportArmArchitecture()) {
            showArchError();
            return;
        }

        boolean sdCardAvailable = CoolTools.checkSDPath();
        if (!sdCardAvailable) {
            showSdcardError();
            return;
        }

        // Install error.
        if (!checkDatabase()) {
            showInstallError();
            return;
        }

        initialized = true;

        Log.i(Tag, "getIntent(): " + getIntent() + " getAction(): " + getIntent().getAction());
        if ((getIntent() != null) && (getIntent().getAction() != null)) {
            if (getIntent().getAction().equals("android.intent.action.MAIN")) {
				//report install and launch....
            	reportLaunchType();
            }
        }

        PlayerApplication.sdCardAvailable = sdCardAvailable;

        // Must run after setContentView, because isPadLayout looks up a view in the inflated
        // layout.
        isTablet = isPadLayout();

        PlayerApplication.mSettings.edit().putBoolean("isTab", isTablet).commit();
        PlayerApplication.isTab = isTablet;
        if(isTablet)
        {
            // Tablets follow the sensor and switch to the landscape background only when they
            // start in landscape. Phones get the portrait background and a fixed portrait
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                backgroundView.setImageDrawable(this.getResources().getDrawable(R.drawable.prepare_home_bg_land));
            }
        }
        else 
        {
            backgroundView.setImageDrawable(this.getResources().getDrawable(R.drawable.prepare_home_bg));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        Log.i(Tag, "isTab" + isTablet);
        WifiManager m = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        PlayerApplication.WIFI_STATE = m.getWifiState();
        Intent intent = new Intent(this, CoolService.class);
        startService(intent);
        Log.i(Tag, "start p2p service !!");
        // The splash delay starts here. resumeTimer is created now so the onResume that follows
        // onCreate can schedule on it.
        splashTimer = new Timer();
        splashTimer.schedule(new ProgressTimerTask(this), splashDelay);
        resumeTimer = new Timer();
        ShareSDK.initSDK(this);
       
    }

    /**
     * Fills a one-key share dialog from the arguments and shows it in ctx. imagePath serves as
     * both the image path and the file path. Results go to ShareResultLogger, and content is
     * adjusted per platform by TwitterShareCustomizer.
     */
    public static void share(final String title, final String titleUrl, final String text, final String imagePath,
            final String comment, final String url, final String siteUrl, final String imageUrl, final Context ctx) {
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.icon, title);
        oks.setAddress("12345678901");
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(text);
        oks.setImagePath(imagePath);
        oks.setFilePath(imagePath);
        oks.setImageUrl(imageUrl);
        oks.setUrl(url);
        oks.setComment(comment);
        oks.setSite("coolplayer");
        oks.setSiteUrl(siteUrl);

        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.122620f);
        oks.setLongitude(113.372340f);
        oks.setSilent(false);
        if (null != null) {
            oks.setPlatform(null);
        }
        oks.setCallback(new ShareResultLogger());
        oks.setShareContentCustomizeCallback(new TwitterShareCustomizer());
        oks.show(ctx);
    }

    @Override
    protected void onDestroy() {
        Log.i(Tag, "onDestroy");
        // Both timers are cancelled so their scheduled tasks do not run after the activity is
        // gone.
        if (null != splashTimer) {
            splashTimer.cancel();
            splashTimer = null;
        }

        if (null != resumeTimer) {
            resumeTimer.cancel();
            resumeTimer = null;
        }
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            Log.i(Tag, "back key is click.");
            finish();
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(Tag, "onNewIntent **************************** ");
        // Finish set to true shuts the app down; any other intent gets the default handling.
        if (intent.getBooleanExtra("Finish", false) == true) {
            closeDatabase();
            finish();
            Intent stopPlayService = new Intent(this, PadLocalFileService.class);
            stopService(stopPlayService);
            boolean stopDownload = intent.getBooleanExtra("StopDownload", true);
            int runningTask = intent.getIntExtra("runningTask", 0);
            // Example: StopDownload false with runningTask 2 sends the background download
            // broadcast. The default StopDownload of true, or zero running tasks, sends the stop
            // broadcast instead.
            if (!stopDownload && runningTask != 0) {
                Intent stopAllTaskIntent = new Intent("COOLPLAYER.BACKGROUND_DOWLOAD_P2P_TASK_ACTION");
                sendBroadcast(stopAllTaskIntent);
            } else {
                Intent stopTaskIntent = new Intent("COOLPLAYER.STOP_P2P_TASK_ACTION");
                sendBroadcast(stopTaskIntent);
            }
            Log.d(Tag, " stopDownload = " + stopDownload);
            Log.d(Tag, " runningTask = " + runningTask);
            // With the NetWork_Remind setting on, which is the default, the Can_use_3G permission
            // is cleared for the next run.
            if (PlayerApplication.mSettings.getBoolean("NetWork_Remind", true)) {
				//if remind user.. then reset the state ..
				PlayerApplication.mSettings.edit().putBoolean(
						"Can_use_3G", false).commit();

			}
          //report app use time.
			reportUsageTime();					
            // Killing the process ends everything, so the service starts, broadcasts and settings
            // commits above must all be issued before this line.
            android.os.Process.killProcess(android.os.Process.myPid());
            
            
            
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hardDecoding = PlayerApplication.mSettings.getBoolean("Hard_Decoding", true);
        hardDecoding = false;
        Log.i(Tag, "Hard_Decoding: " + hardDecoding);
        // started goes back to false on every resume and is set again only by handleLaunchIntent.
        started = false;
        if (initialized && (resumeTimer != null)) {
            // Scheduled only after a successful onCreate, 4000 ms out with the default delay. Each
            // resume adds another task to the same timer.
            resumeTimer.schedule(new StartErrorCheckTask(this), splashDelay + 1000);
        }

    }

}
