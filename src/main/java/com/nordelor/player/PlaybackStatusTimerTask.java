/*
 * Periodic task that polls the p2p service about activity.remoteTaskHash and reports to the UI
 * handler. Each run takes the first matching branch. On even ticks, while remote start is unsent
 * and buffer info is visible, it posts bit info (24576) and VIP flags (20480), calling
 * searchAccHash once. While hasP2pTask is set, it posts message 19 on a download-rate change.
 * Otherwise, on every 30th tick, it only checks for download status 6. Status 6 in either later
 * branch sets remoteStartSent and posts 702.
 */
package com.nordelor.player;

import android.os.Message;
import android.os.RemoteException;

import com.nordelor.player.util.TaskBitInfor;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.vip.VipLoginMgr;

import java.util.TimerTask;

class PlaybackStatusTimerTask extends TimerTask {
    final PadPlayerActivityNew activity;
    boolean firstQuery;
    int tickCount;
    private int lastDownloadRate;

    PlaybackStatusTimerTask(PadPlayerActivityNew ppan) {
        super();
        firstQuery = true;
        tickCount = 0;
        lastDownloadRate = 0;
        activity = ppan;
    }

    @Override
    public void run() {

        TaskBitInfor bitinfo;
        MediaInfo info;
        // Nothing runs and tickCount does not advance until a hash exists, so the tick cadence
        // counts from the first run that has one.
        if (activity.remoteTaskHash == null)
            return;
        if (tickCount % 2 == 0 && activity.p2pService != null &&
                activity.isRemote && !activity.remoteStartSent && activity.playerView
                .isBufferInfoVisible()) {
            Message message;
            byte byte0;
            try {
                bitinfo = activity.p2pService.queryBitInfo(activity.remoteTaskHash);
            } catch (RemoteException remoteexception) {
                remoteexception.printStackTrace();
                // A failed remote call ends the run before tickCount is incremented, so the next
                // run repeats the same even tick.
                return;
            }
            if (bitinfo != null) {
                message = Message.obtain(activity.uiHandler);
                message.what = 24576;
                message.obj = bitinfo;
                if (activity.uiHandler != null) {
                    activity.uiHandler.sendMessage(message);
                }
            }
            try {
                if (firstQuery) {
                    activity.p2pService
                            .searchAccHash(activity.remoteTaskHash);
                    firstQuery = false;
                }
            } catch (RemoteException remoteexception1) {
                remoteexception1.printStackTrace();
                return;
            }

            try {
                info = activity.p2pService.queryTask(activity.remoteTaskHash);
            } catch (RemoteException remoteexception1) {
                remoteexception1.printStackTrace();
                return;
            }
            byte byte1 = 0;
            byte0 = 0;
            // Both flags stay 0 when the task is missing or no VIP user is logged in, which makes
            // the handler's arg1 == 1 and arg2 == 1 checks false.
            if (info != null && VipLoginMgr.isLoggedIn()) {
                byte1 = info.getVipAccExistFlag();
                byte0 = info.getVipAccStatus();
            }
            message = Message.obtain(activity.uiHandler);
            message.what = 20480;
            message.arg1 = byte1;
            message.arg2 = byte0;
            if (activity.uiHandler != null) {
                activity.uiHandler.sendMessage(message);
            }
        } else if (activity.hasP2pTask && activity.p2pService != null &&
                activity.isRemote) {
            try {
                info = activity.p2pService.queryTask(activity.remoteTaskHash);
            } catch (RemoteException remoteexception2) {
                remoteexception2.printStackTrace();
                return;
            }

            if (info != null) {
                // The comparison is against lastDownloadRate, which this branch updates only when
                // uiHandler is null; with a handler present, the new rate goes to
                // activity.downloadRate instead.
                if (info.getDownloadRate() != lastDownloadRate) {
                    if (activity.uiHandler == null) {
                        lastDownloadRate = info.getDownloadRate();
                    } else {
                        activity.downloadRate = info.getDownloadRate();

                        if (info.getVipAccStatus() == 1) {
                            activity.extraDownloadRate = info.getVipAccDownloadSpeed();
                        } else {
                            activity.extraDownloadRate = -1;
                        }
                        Message infomessage = activity.uiHandler.obtainMessage(19);
                        // Message 19 carries the activity's current bufferPercent as its payload;
                        // the handler stores it back and redraws the buffering text.
                        infomessage.obj = new Object[]{activity.bufferPercent};
                        activity.uiHandler.sendMessage(infomessage);
                    }
                }
                if (info.getDownloadStatus() == 6 &&
                        !activity.remoteStartSent && activity.uiHandler != null) {
                    activity.remoteStartSent = true;
                    activity.uiHandler.sendEmptyMessage(702);
                }
            }
        } else if (tickCount % 30 == 0 && activity.p2pService != null &&
                activity.isRemote && !activity.remoteStartSent) {
            try {
                info = activity.p2pService.queryTask(activity.remoteTaskHash);
                if (info != null && info.getDownloadStatus() == 6 && activity.uiHandler != null) {
                    activity.remoteStartSent = true;
                    activity.uiHandler.sendEmptyMessage(702);
                }
            } catch (RemoteException remoteexception3) {
                remoteexception3.printStackTrace();
            }
        }
        tickCount = tickCount + 1;
    }
}
