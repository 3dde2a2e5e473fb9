/*
 * Shows a panel that controls playback on a remote peer through a PeerClientAdapter. The
 * constructor lays out the views, creates a RemotePollHandler on the constructing thread and
 * registers a MediaNoticeListener with the peer client. startRemotePlayer sends the play intent
 * and starts polling, and each reply arrives as message 1 on that handler, which updates duration,
 * position and the error state. Button presses go straight to the peer client. state records how
 * the panel was closed, for the caller to read through getState, and onStop stops the remote side
 * unless state is 1.
 */
package com.nordelor.player.remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.nordelor.nscreen.core.PeerClientAdapter;
import com.nordelor.player.R;
import com.nordelor.player.util.Log;
import com.nordelor.player.view.AlertDialogHelper;

public class RemotePlayerDialog extends Dialog implements OnClickListener, OnSeekBarChangeListener {
    /**
     * Confirmation alert built by showExitDialog; the poll handler also closes it when the remote
     * side reports the end.
     */
    AlertDialogHelper exitDialog = null;

    /**
     * Receives message 0 (poll tick) and message 1 (media info); both the poll loop and
     * MediaNoticeListener post here.
     */
    Handler pollHandler = null;
    /**
     * Mirrors the enabled state of the controls; applyControlsEnabled skips work when it already
     * matches, and Back and Stop use it to choose between asking for confirmation and exiting
     * directly.
     */
    private boolean isControlsEnabled = true;
    private boolean isMute = false;
    private boolean isPaused = false;
    /**
     * Set to 0 on start, 2 by the local play button, and 3 on confirmed exit, on Back while the
     * error shows, or on remote end; onStop skips stopRemote only when it is 1.
     */
    private int state = 0;
    PeerClientAdapter peerClient = null;

    /**
     * Peer attached when the panel was built; if the attached peer later differs, replies force
     * the error view.
     */
    String peerId = null;
    /**
     * Target of a seek the remote has not yet confirmed, or -1 when none; while it is set,
     * reported positions don't move the bar or label.
     */
    int seekPosition = -1;
    /**
     * Last reported length in ms; once it passes one hour, formatTime uses hours for every label,
     * so played and total times match in form.
     */
    int duration = 0;
    /**
     * Last reported play position, left unchanged while a seek is pending.
     */
    int videoPosition = 0;
    private String videoName = "";
    private LinearLayout titleLayout;
    private ImageView errorIcon;
    private TextView titleText;
    private ImageButton stopButton;
    private ImageButton playPauseButton;
    private ImageButton localPlayButton;
    private ImageButton volumeDownButton;
    private ImageButton volumeUpButton;
    private ImageButton muteButton;
    SeekBar seekBar;
    TextView playedText;
    TextView durationText;

    /**
     * n is passed to Dialog as its theme. Views come first, then the handler, then the peer
     * binding, so a notice arriving at once finds the handler and views in place.
     */
    public RemotePlayerDialog(Context context, int n, PeerClientAdapter pc) {
        super(context, n);

        Log.d("NplusPanel", "NplusPanel....");
        initialize(pc);
    }

    private void initialize(PeerClientAdapter pc) {
        initViews();
        initHandler();
        bindPeer(pc);
    }

    /**
     * The handler binds to the looper of the thread running the constructor, so the panel must be
     * built on a looper thread such as the UI thread.
     */
    private void initHandler() {
        pollHandler = new RemotePollHandler(this);

    }

    /**
     * pc must not be null. If getAttachedPeerID returns null here, peerId stays null and replies
     * from whichever peer is attached are accepted.
     */
    private void bindPeer(PeerClientAdapter pc) {
        peerClient = pc;
        peerId = peerClient.getAttachedPeerID();
        Log.d("NplusPanel", "mPeerServerID: " + peerId);
        peerClient.setMediaNotice(new MediaNoticeListener(this));
    }

    /**
     * Reads the owner activity's display, so an owner activity must be set before show. Width is
     * 15/16 of the screen in portrait and 2/3 in landscape; on a 1080x1920 portrait screen that
     * gives 1080*15/16 = 1012 px.
     */
    @Override
    public void show() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        getWindow().setAttributes(layoutParams);
        Activity activity = getOwnerActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();
        if (screenHeight > screenWidth) {
            getWindow().setLayout(screenWidth * 15 / 16, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(screenWidth * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        getWindow().setGravity(Gravity.CENTER);
        super.show();
    }

    private void initViews() {
        setContentView(R.layout.nplus_panel);
        titleLayout = (LinearLayout) findViewById(R.id.nplus_title_layout);
        errorIcon = (ImageView) findViewById(R.id.nplus_error_icon);
        titleText = (TextView) findViewById(R.id.nplus_title);
        stopButton = (ImageButton) findViewById(R.id.nplus_btn_stop);
        playPauseButton = (ImageButton) findViewById(R.id.nplus_btn_play_pause);
        localPlayButton = (ImageButton) findViewById(R.id.nplus_btn_local_play);
        volumeDownButton = (ImageButton) findViewById(R.id.nplus_volume_reduce);
        volumeUpButton = (ImageButton) findViewById(R.id.nplus_volume_increase);
        muteButton = (ImageButton) findViewById(R.id.nplus_volume_mute);
        // All six buttons share this dialog's onClick, which dispatches by view id.
        stopButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        localPlayButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.nplus_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        playedText = (TextView) findViewById(R.id.nplus_has_played);
        durationText = (TextView) findViewById(R.id.nplus_duration);
    }

    /**
     * Clears any pending seek and resets state to 0, then asks the peer to start its player with
     * the name, path, position and play type taken from params.
     */
    public void startRemotePlayer(Bundle params) {
        Log.d("NplusPanel", "startRemotePlayer....");
        seekPosition = -1;
        videoName = params.getString("REMOTE_VIDEO_NAME");
        setState(0);
        String strPos = params.getString("REMOTE_VIDEO_POSITION");
        // A missing position is sent as "0", so the remote starts from the beginning.
        if (strPos == null)
            strPos = "0";
        Intent intent = new Intent("cool.intent.action.REMOTE_PLAY_VIDEO");
        intent.putExtra("REMOTE_VIDEO_NAME", videoName);
        intent.putExtra("REMOTE_VIDEO_PATH",
                params.getString("REMOTE_VIDEO_PATH"));
        intent.putExtra("REMOTE_VIDEO_POSITION", strPos);
        intent.putExtra("REMOTE_PLAY_TYPE",
                params.getString("REMOTE_PLAY_TYPE"));
        peerClient.startApp(intent);
        // The first poll runs 1.5 s later; from then on each poll schedules the next.
        MessageUtil.sendEmptyMessageDelayed(pollHandler, 0, 1500);
    }

    /**
     * Stops and exits the remote player, then resets the panel to its idle look: controls forced
     * on, both times at 00:00, pause icon shown, mute flag cleared, and pending polls removed so
     * the loop ends.
     */
    private void stopRemote() {
        peerClient.remoteStop();
        peerClient.remoteExit(0, "com.nordelor.nscreen.player.itvplayer");
        applyControlsEnabled(true, true);
        durationText.setText("00:00");
        playedText.setText("00:00");
        playPauseButton.setImageResource(R.drawable.nplus_btn_pause_selector);
        isPaused = false;
        isMute = false;
        // A max of 0 makes onStopTrackingTouch ignore drags until a new duration arrives.
        seekBar.setMax(0);
        seekBar.setProgress(0);
        MessageUtil.removeMessages(pollHandler, 0);
        MessageUtil.removeMessages(pollHandler, 0);
    }

    /**
     * Splits ms into hours, minutes and seconds; for example, 3725000 gives s=3725, allMin=62,
     * h=1, min=2, s=5, so "01:02:05", while 125000 with a duration under an hour gives "02:05".
     */
    String formatTime(int ms) {
        int s = ms / 1000;
        int allMin = s / 60;
        int h = allMin / 60;
        s %= 60;
        int min = allMin % 60;
        String format;
        // A long duration forces the hour field even for positions under an hour, so 0 ms reads
        // "00:00:00" beside a "01:30:00" total.
        if (h > 0 || this.duration > 60 * 60 * 1000) {
            format = "%02d:%02d:%02d";
            return String.format(format, h, min, s);
        } else {
            format = "%02d:%02d";
            return String.format(format, min, s);
        }
    }

    /**
     * Runs whenever the dialog is dismissed, including from the local play and exit paths, so
     * every state except 1 stops the remote side.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.state != 1) {
            stopRemote();
        }
    }

    void setControlsEnabled(boolean enabled) {
        applyControlsEnabled(enabled, false);
    }

    /**
     * force repaints even when the flag already matches, which stopRemote and rejected replies
     * rely on. Enabling restores the video name as the title; disabling centres the error text and
     * icon and turns off every control, including the seek bar.
     */
    final void applyControlsEnabled(boolean enabled, boolean force) {
        if (this.isControlsEnabled == enabled && !force)
            return;
        if (enabled) {
            titleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            titleText.setText(videoName);
            errorIcon.setVisibility(View.GONE);
        } else {
            titleLayout.setGravity(Gravity.CENTER);
            titleText.setText(R.string.nplus_error);
            errorIcon.setVisibility(View.VISIBLE);
        }
        isControlsEnabled = enabled;
        stopButton.setEnabled(enabled);
        playPauseButton.setEnabled(enabled);
        localPlayButton.setEnabled(enabled);
        volumeDownButton.setEnabled(enabled);
        volumeUpButton.setEnabled(enabled);
        muteButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nplus_btn_stop:
                if (isControlsEnabled) {
                    showExitDialog();
                }
                break;
            // isPaused is only the local view; the icon shows the action the next tap sends, so it
            // shows play while paused.
            case R.id.nplus_btn_play_pause:
                if (isPaused) {
                    playPauseButton.setImageResource(R.drawable.nplus_btn_pause_selector);
                    peerClient.remoteResume();
                } else {
                    playPauseButton.setImageResource(R.drawable.nplus_btn_play_selector);
                    peerClient.remotePause();
                }
                isPaused = !isPaused;
                break;
            // State 2 tells the caller to continue playing locally; dismissing runs onStop, which
            // still stops the remote side because state is not 1.
            case R.id.nplus_btn_local_play:
                setState(2);
                dismiss();
                break;
            case R.id.nplus_volume_reduce:
                peerClient.remoteVolumeDown();
                break;
            case R.id.nplus_volume_increase:
                peerClient.remoteVolumeUp();
                break;
            // The same remoteMute call is sent both ways; only the icon and isMute flip locally.
            case R.id.nplus_volume_mute:
                peerClient.remoteMute();
                if (isMute) {
                    muteButton.setImageResource(R.drawable.nplus_btn_voluem_mute_selector);
                } else {
                    muteButton.setImageResource(R.drawable.nplus_btn_voluem_unmute_selector);
                }
                isMute = !isMute;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh alert on the owner activity each time; confirm sets state 3 and closes both
     * dialogs, and cancel closes only the alert.
     */
    private void showExitDialog() {
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(getOwnerActivity());
        builder.setTitle(R.string.nplus_exit_title).setMessage(R.string.nplus_exit_msg)
                .setPositiveButton(R.string.confirm, new ExitConfirmListener(this))
                .setNegativeButton(R.string.cancel, new ExitCancelListener(this));
        exitDialog = builder.create();

        exitDialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks only once a duration has set max above 0. The label updates at once, and seekPosition
     * holds the bar there until the remote reports reaching the target.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.nplus_seekbar:
                if (seekBar.getMax() > 0) {
                    seekPosition = seekBar.getProgress();
                    playedText.setText(formatTime(seekPosition));
                    Log.d("NplusPanel", "seek to: " + seekPosition);
                    peerClient.remoteSeek(seekPosition);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back asks for confirmation while controls work. When the error is showing, it closes at
        // once and goes back to local play.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            if (isControlsEnabled) {
                showExitDialog();
            } else {
                setState(3);
                dismiss();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the pending seek target if there is one, since the remote may not have reached it
     * yet; otherwise it returns the last reported position.
     */
    public int getPosition() {
        Log.e("NplusPanel", "mSeekPosition: " + seekPosition);
        int pos = 0;
        if (-1 != seekPosition) {
            pos = seekPosition;
        } else {
            Log.e("NplusPanel", "mVideoPosition: " + videoPosition);
            pos = videoPosition;
        }
        return pos;
    }

    /**
     * The title stays until applyControlsEnabled next repaints, which resets it to the video name
     * or the error text.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }
}
