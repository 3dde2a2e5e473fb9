package com.nordelor.nscreen.core;

public abstract interface Peer
{
  public static final boolean BLUETOOTH_ENABLE = false;
  public static final int BT_POOL_MAX = 3;
  public static final int HEART_BEAT_PERIOD = 5000;
  public static final int HTTP_PORT = 8033;
  public static final int IP_POOL_MAX = 3;
  public static final boolean IS_CHECK_VCODE = true;
  public static final boolean IS_SEND_UDP = true;
  public static final int MAX_HEARTBEAT_TIMEOUT = 30000;
  public static final int PEER_CLIENT_BT = 24578;
  public static final int PEER_CLIENT_IP = 24577;
  public static final int PEER_SERVER_BT = 24584;
  public static final int PEER_SERVER_IP = 24580;
  public static final int SERVER_UDP_PORT = 5998;

  public abstract int attachPeer(String peerID, String vcode);

  public abstract int detachPeer();

  public abstract String getAppVersion(String packageName);

  public abstract String getAttachedPeerID();

  public abstract String getCurrentAppID();

  public abstract String getFirmwareVersion();

  public abstract String getHardwareVersion();

  public abstract int getLocalPeerType();

  public abstract String getPeerIP();

  public abstract String getRemoteSsid();

  public abstract String getVcode();

  public abstract int getWiFiMode();

  public abstract int installApp(String url, int flags);

  public abstract int installApp2(String url, int flags, IRemoteProgressNotice notice);

  public abstract int isNetworkAvaiable();

  public abstract int searchPeer();

  public abstract int sendMessage(int type, byte[] data, int length);

  public abstract int sendMessageNoWait(int type, byte[] data, int length);

  public abstract int setCurrentAppID(String appID);

  public abstract int setHttpServerRootDir(String rootDir);

  public abstract int setListener(PeerListener listener);

  public abstract int setMediaNotice(IRemoteMediaNotice notice);

  public abstract int setMediaRender(IRemoteMediaRender render);

  public abstract int setPhotoRender(IRemotePhotoRender render);

  public abstract int startHttpServer(String rootDir, int port);

  public abstract int startWiFi(String ssid, String password, String security);

  public abstract int stopHttpServer();

  public abstract int uninstallApp(String packageName);
}
