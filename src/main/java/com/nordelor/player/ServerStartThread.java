/*
 * Serves a local video to the remote player. On its own thread, it stops any running NanoHTTPD
 * server and starts one rooted at the video's parent directory on the first port from 1024 upward
 * that starts. It then passes the dialog a bundle with the name, position, play type "0" and an
 * HTTP URL built from the local IP, that port and the encoded file name.
 */
package com.nordelor.player;

import android.os.Bundle;

import com.nordelor.nscreen.core.net.NanoHTTPD;

import java.io.File;
import java.io.IOException;

class ServerStartThread extends Thread {
    final PadPlayerActivityNew activity;
    private final String videoName;
    private final String videoPath;
    private final int videoPosition;

    ServerStartThread(PadPlayerActivityNew ppan, String name, int pos, String path) {
        super();
        activity = ppan;
        videoName = name;
        videoPosition = pos;
        videoPath = path;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putString("REMOTE_VIDEO_NAME", videoName);
        bundle.putString("REMOTE_VIDEO_POSITION", String.valueOf(videoPosition));
        int i;
        NanoHTTPD.stopServer();
        File video = new File(videoPath).getAbsoluteFile();
        File file = video.getParentFile();
        // After getAbsoluteFile, only the root itself has no parent, and then the root directory
        // is served.
        if (file == null)
            file = new File("/");
        i = 1024;
        // Try successive ports until the server starts.
        while (true)
            try {
                NanoHTTPD.startServer(i, file);
                bundle.putString("REMOTE_VIDEO_PATH", String.format
                        ("http://%s:%d%s", activity.getLocalIpAddress(), i,
                                PadPlayerActivityNew.encodePath("/" + video.getName())));
                bundle.putString("REMOTE_PLAY_TYPE", "0");
                activity.playerDialog.startRemotePlayer(bundle);
                return;
            } catch (IOException e) {
                i += 1;
            }
    }
}
