/*
 * Runs when the bind from P2pBindTask completes and checks playback in order. It queries the
 * stream hash in the P2P service and checks network availability. It then screens the last path
 * segment, minus its extension, and the hash with Cool110. A flagged name or hash shows a play
 * error and finishes the service's context; otherwise playerPrepare is posted to mQPlayerHandler
 * through PlayerPrepareRunnable.
 */
package com.nordelor.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.nordelor.player.util.Cool110;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.JavaScriptUtil;
import com.nordelor.player.util.db.MediaInfo;

/**
 * Decides after binding whether playback may go on. The release, no-network and final paths unbind
 * and clear mTempToken, and a RemoteException also releases the player, unbinds and clears it.
 */
class PlayUrlServiceConnection implements ServiceConnection {

	final P2pBindTask bindTask;

	PlayUrlServiceConnection(P2pBindTask pP2pBindTask) {
		bindTask = pP2pBindTask;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		IP2pService p2pService = IP2pService.Stub.asInterface(service);

		// url is the hash from getRealHash, used both for queryTask and for isSensitiveHash.
		String url = JavaScriptUtil.getRealHash(bindTask.playUrl);
		try {
			MediaInfo media = p2pService.queryTask(url);

			// P2P服务中查不到该任务且文件大小为0时，直接释放播放器
			if (media == null
					&& bindTask.playUrl
							.startsWith("http://127.0.0.1:18688/")
					&& bindTask.service.getFileSize(bindTask.playUrl) == 0) {
				bindTask.service
						.releaseMediaPlayer(-38);
				bindTask.p2pUtils.unbindFromService(bindTask.service.mTempToken);
				bindTask.service.mTempToken = null;
				return;
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
			bindTask.service.releaseMediaPlayer(-38);
			bindTask.p2pUtils.unbindFromService(bindTask.service.mTempToken);
			bindTask.service.mTempToken = null;
			return;
		}

		// 无网络时提示并释放播放器
		if (!CoolTools.isNetworkAvailable(bindTask.service.mContext)) {
			Toast.makeText(bindTask.service.mContext,
					R.string.dialog_network_not_available, Toast.LENGTH_SHORT)
					.show();
			bindTask.service
					.releaseMediaPlayer(-36);
			bindTask.p2pUtils.unbindFromService(bindTask.service.mTempToken);
			bindTask.service.mTempToken = null;
			return;
		}

		Cool110 cool110 = Cool110
				.getInstance(bindTask.service.mContext);
		String domainAndUrl = bindTask.playUrl;
		// get file name,ignore suffix
		String name = null;
		// Example: "/abc/movie.mp4" gives "movie" and "a.b.mp4" gives "a.b". A trailing "/" gives
		// "", which skips the suffix strip. With no slash, name stays null.
		int idx = domainAndUrl.lastIndexOf("/");
		if (idx != -1) {
			name = domainAndUrl.substring(idx + 1);
			if (name != null && !name.equals("")
					&& name.lastIndexOf(".") != -1) {
				name = name.substring(0, name.lastIndexOf("."));
			}
		}
		boolean isName = false;
		boolean isHash = false;
		boolean sensitive = false;
		// Each check runs only for a non-null input; when both inputs are null, sensitive stays
		// false.
		if (name != null)
			isName = cool110.isSensitiveWord(name, bindTask.service.mContext);
		if (url != null)
			isHash = cool110.isSensitiveHash(url, bindTask.service.mContext);
		sensitive = isName || isHash;
		if (sensitive) {
			Toast.makeText(bindTask.service.mContext, R.string.play_error,
					Toast.LENGTH_SHORT).show();
			bindTask.service.mContext.finish();
		} else {
			bindTask.service.mQPlayerHandler
					.post(new PlayerPrepareRunnable(this));
		}

		// Reached on both the flagged and the normal path, so the token is released without
		// waiting for the posted prepare.
		bindTask.p2pUtils.unbindFromService(bindTask.service.mTempToken);
		bindTask.service.mTempToken = null;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
