/*
 * Stops the NanoHTTPD server on its own thread when the remote player dialog is dismissed in state
 * 3; the owner reference is not used.
 */
package com.nordelor.player;

import com.nordelor.nscreen.core.net.NanoHTTPD;

class StopServerOnDismissThread extends Thread {
    final PlayerDialogDismissListener owner;

    StopServerOnDismissThread(PlayerDialogDismissListener playerdialogdismisslistener) {
        super();
        owner = playerdialogdismisslistener;
    }

    @Override
    public void run() {
        NanoHTTPD.stopServer();
    }
}
