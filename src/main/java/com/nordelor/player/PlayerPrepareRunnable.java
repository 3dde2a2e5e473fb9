/*
 * Runnable posted to the service's handler that calls playerPrepare on the service reached through
 * the connection's bind task.
 */
package com.nordelor.player;

class PlayerPrepareRunnable implements Runnable {

	final PlayUrlServiceConnection connection;

	PlayerPrepareRunnable(PlayUrlServiceConnection pPlayUrlServiceConnection) {
		connection = pPlayUrlServiceConnection;
	}

	@Override
	public void run() {
		connection.bindTask.service.playerPrepare();
	}
}
