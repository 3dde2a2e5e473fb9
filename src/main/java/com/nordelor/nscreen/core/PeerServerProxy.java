/*
 * Serves as a Peer implementation in which most methods give fixed answers: -1, 0, null or the
 * stored field. Real work happens only when the constructor creates a PeerServerIP. In that case
 * the sending, current app id, listener, media notice, media render, photo render and vcode calls
 * are handed to it. Without one, those calls return -1, 0 or an empty string.
 */
package com.nordelor.nscreen.core;

import android.content.Context;
import android.util.Log;

public class PeerServerProxy implements Peer
{
	private static final String TAG = "PeerServerProxy";
	private Context mContext;
	private String currAppID = null;
	private String localPeerName = null;
	private int peerType;
	private PeerServerIP peerServerIP = null;

	public PeerServerProxy(Context context, String localPeer_name, int peer_type)
	{
		mContext = context;

		localPeerName = localPeer_name;
		peerType = peer_type;

		// only IP transport peers get a server
		if ((peerType & 0x6004) == 0x6004)
		{
			peerServerIP = new PeerServerIP(mContext, localPeerName);
		}
	}

	public int attachPeer(String peerId, String localPeerId)
	{
		return -1;
	}

	public int detachPeer()
	{
		return -1;
	}

	public String getAppVersion(String packagename)
	{
		return null;
	}

	public String getAttachedPeerID()
	{
		return null;
	}

	public String getCurrentAppID()
	{
		return currAppID;
	}

	public String getFirmwareVersion()
	{
		return null;
	}

	public String getHardwareVersion()
	{
		return null;
	}

	public int getLocalPeerType()
	{
		return peerType;
	}

	public String getPeerIP()
	{
		return null;
	}

	public String getRemoteSsid()
	{
		return null;
	}

	public String getVcode()
	{
		if (peerServerIP != null)
		{
			return peerServerIP.getVcode();
		}

		// Returns an empty string, not null, when there is no IP server.
		return "";
	}

	public int getWiFiMode()
	{
		return -1;
	}

	public int installApp(String apkPath, int flags)
	{
		return -1;
	}

	public int installApp2(String apkPath, int flags, IRemoteProgressNotice notice)
	{
		return 0;
	}

	public int isNetworkAvaiable()
	{
		return 0;
	}

	public int searchPeer()
	{
		return -1;
	}

	public int sendMessage(int peer_id, byte[] buffer, int size)
	{
		// The log shows the upper 16 bits of peer_id, so 0x00030001 logs type=3; >>> keeps the
		// value non-negative when the top bit is set.
		Log.i(TAG, "sendMessage type=" + ((0xFFFF0000 & peer_id) >>> 16));
		if (peerServerIP != null)
		{
			return peerServerIP.sendMessage(peer_id, buffer, size);
		}
		return -1;
	}

	public int sendMessageNoWait(int peer_id, byte[] buffer, int size)
	{
		if (peerServerIP != null)
		{
			return peerServerIP.sendMessageNoWait(peer_id, buffer, size);
		}

		return -1;
	}

	public int setCurrentAppID(String value)
	{
		// The id is stored even without an IP server, so getCurrentAppID still returns it.
		this.currAppID = value;

		if (peerServerIP != null)
		{
			peerServerIP.setCurrentAppID(currAppID);
		}

		return 0;
	}

	public int setHttpServerRootDir(String value)
	{
		return 0;
	}

	public int setListener(PeerListener listener)
	{
		if (peerServerIP != null)
		{
			peerServerIP.setListener(listener);
		}

		return 0;
	}

	public int setMediaNotice(IRemoteMediaNotice listener)
	{
		if (peerServerIP != null)
		{
			return peerServerIP.setMediaNotice(listener);
		}

		return -1;
	}

	public int setMediaRender(IRemoteMediaRender listener)
	{
		if (peerServerIP != null)
		{
			peerServerIP.setMediaRender(listener);
		}

		return 0;
	}

	public int setPhotoRender(IRemotePhotoRender listener)
	{
		if (peerServerIP != null)
			return peerServerIP.setPhotoRender(listener);
		return -1;
	}

	public int startHttpServer(String root_dir, int port)
	{
		return 0;
	}

	public int startWiFi(String ssid, String connectionType, String password)
	{
		return -1;
	}

	public int stopHttpServer()
	{
		return 0;
	}

	public int uninstallApp(String packageName)
	{
		return -1;
	}

}
