/*
 * Stops the NanoHTTPD server on its own thread when the remote player dialog is dismissed in state
 * 2; the owner reference is not used.
 */
package com.nordelor.player;

import com.nordelor.nscreen.core.net.NanoHTTPD;

class StopServerOnSwitchThread extends Thread {
    final PlayerDialogDismissListener owner;

    StopServerOnSwitchThread(
            PlayerDialogDismissListener playerdialogdismisslistener) {
        super();
        owner = playerdialogdismisslistener;
    }

    @Override
    public void run() {
        NanoHTTPD.stopServer();
    }
}
