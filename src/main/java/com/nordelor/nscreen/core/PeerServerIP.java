package com.nordelor.nscreen.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.nordelor.nscreen.core.PeerMessage.Builder;
import com.nordelor.nscreen.core.PeerMessage.Header;
import com.nordelor.nscreen.core.PeerMessage.Resolver;
import com.nordelor.nscreen.core.net.wifi.WifiAp;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Receiver side of the peer protocol: listens on UDP 5998, answers the client's search, attach and
 * heartbeat, and hands the client's commands to the registered renders and notice.
 */
public class PeerServerIP
{
	private static final String TAG = "PeerServerIP";
	private static final int RECENT_MAX = 64;

	private Context mContext;
	private String localPeerName;
	private String vcode;
	private String currAppID = null;
	private volatile DatagramSocket socket = null;
	private volatile boolean closed = false;
	private volatile SocketAddress clientAddress = null;
	private PeerListener peerListener = null;
	private IRemoteMediaNotice mediaNotice = null;
	private IRemoteMediaRender mediaRender = null;
	private IRemotePhotoRender photoRender = null;
	private boolean paused = false;

	// A waiting client resends its request until answered: requests already handled are answered
	// again from here (null when there was no reply) and not run twice.
	private final Map<Long, byte[]> handled = new LinkedHashMap<Long, byte[]>()
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, byte[]> eldest)
		{
			return size() > RECENT_MAX;
		}
	};

	public PeerServerIP(Context context, String localPeerName)
	{
		mContext = context;
		this.localPeerName = localPeerName;
		vcode = loadVcode();
		new Thread(new UDPMessageLooper(), "PeerServerIP").start();
	}

	// the pairing code stays the same across restarts
	private String loadVcode()
	{
		SharedPreferences sp = mContext.getSharedPreferences("peer_server_config", Context.MODE_PRIVATE);
		String code = sp.getString("vcode", null);
		if (code == null)
		{
			code = String.valueOf(1000 + new Random().nextInt(9000));
			sp.edit().putString("vcode", code).commit();
		}
		return code;
	}

	public String getVcode()
	{
		return vcode;
	}

	/**
	 * Sends a message to the attached client. The client acknowledges none of them, so this does
	 * not wait either.
	 */
	public int sendMessage(int type, byte[] message, int length)
	{
		return sendMessageNoWait(type, message, length);
	}

	public int sendMessageNoWait(int type, byte[] message, int length)
	{
		SocketAddress dest = clientAddress;
		if (dest == null || socket == null)
			return -1;
		try
		{
			socket.send(new DatagramPacket(message, Math.min(length, message.length), dest));
			return 0;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	public int setCurrentAppID(String appId)
	{
		currAppID = appId;
		return 0;
	}

	public int setListener(PeerListener listener)
	{
		peerListener = listener;
		return 0;
	}

	public int setMediaNotice(IRemoteMediaNotice notice)
	{
		mediaNotice = notice;
		return 0;
	}

	public int setMediaRender(IRemoteMediaRender render)
	{
		mediaRender = render;
		return 0;
	}

	public int setPhotoRender(IRemotePhotoRender render)
	{
		photoRender = render;
		return 0;
	}

	/**
	 * Stops answering and frees the UDP port.
	 */
	public void close()
	{
		closed = true;
		DatagramSocket s = socket;
		if (s != null)
			s.close();
	}

	private void reply(SocketAddress dest, byte[] message) throws IOException
	{
		socket.send(new DatagramPacket(message, message.length, dest));
	}

	/**
	 * Runs one request and returns the reply to send, or null when the request gets none.
	 */
	private byte[] handle(Header header, byte[] data, SocketAddress sender) throws Exception
	{
		DataInputStream in = Resolver.getPayload(data);
		switch (header.getDataType())
		{
		case 0x9001:
			return Builder.buildResponse(header, localPeerName + ";" + vcode + ";" + Peer.PEER_SERVER_IP);

		case 0x9002:
		{
			String code = Resolver.readString(in);
			if (Peer.IS_CHECK_VCODE && !vcode.equals(code))
				return Builder.buildResponse(header, -1);
			clientAddress = sender;
			return Builder.buildResponse(header, 0);
		}

		case 0xF003:
			return Builder.build(header);

		case 0x9003:
		{
			if (!sender.equals(clientAddress))
				return Builder.buildResponse(header, -1);
			Intent intent = Intent.parseUri(Resolver.readString(in), 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				mContext.startActivity(intent);
				paused = false;
				return Builder.buildResponse(header, 0);
			}
			catch (Exception e)
			{
				Log.e(TAG, "startApp failed", e);
				return Builder.buildResponse(header, -1);
			}
		}

		case 0x8001:
			onKey(in.readInt(), in.readInt());
			return null;

		case 0xF009:
		{
			int position = in.readInt();
			int result = mediaRender != null ? mediaRender.onRemoteSeek(position) : -1;
			return Builder.buildResponse(header, result);
		}

		case 0xF00C:
		{
			int code = in.readInt();
			String msg = Resolver.readString(in);
			int result = -1;
			if (photoRender != null)
				result = photoRender.onRemoteExit(code, msg);
			if (mediaRender != null)
				result = mediaRender.onRemoteExit(code, msg);
			return Builder.buildResponse(header, result);
		}

		case 0xF00E:
		{
			// no player, no answer: the client takes the silence as the end of the remote play
			String info = mediaNotice == null ? null : mediaNotice.onInfoRequest(0);
			return info == null ? null : Builder.buildResponse(header, info);
		}

		case 0xF012:
		{
			int option = in.readInt();
			String path = Resolver.readString(in);
			return Builder.buildResponse(header, photoRender != null ? photoRender.onRemoteShow(option, path) : -1);
		}

		case 0xF013:
			return Builder.buildResponse(header, photoRender != null ? photoRender.onRemoteHide() : -1);

		case 0xF014:
		{
			int scale = in.readInt();
			return Builder.buildResponse(header, photoRender != null ? photoRender.onRemoteZoom(scale) : -1);
		}

		case 0xF015:
		{
			int degree = in.readInt();
			return Builder.buildResponse(header, photoRender != null ? photoRender.onRemoteRotate(degree) : -1);
		}

		case 0xF000:
			if (peerListener != null)
				peerListener.onMessage(Peer.PEER_SERVER_IP, data, data.length);
			return Builder.buildResponse(header, 0);

		case 0x9005:
		{
			final String ssid = Resolver.readString(in);
			final String security = Resolver.readString(in);
			final String password = Resolver.readString(in);
			// answered first: joining the other network ends this link
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					PeerWifiAdmin.getInstance(mContext).enableNetwork(ssid, security, password);
				}
			}, "PeerServerIP-wifi").start();
			return Builder.buildResponse(header, 0);
		}

		case 0x9007:
			return Builder.buildResponse(header, PeerAPKInstaller.getInstance(mContext).install(Resolver.readString(in)));

		case 0x9008:
			return Builder.buildResponse(header, PeerAPKInstaller.getInstance(mContext).getProgress());

		case 0x9009:
		{
			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + Resolver.readString(in)));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				mContext.startActivity(intent);
				return Builder.buildResponse(header, 0);
			}
			catch (Exception e)
			{
				return Builder.buildResponse(header, -1);
			}
		}

		case 0x900B:
		{
			String version = null;
			try
			{
				version = mContext.getPackageManager().getPackageInfo(Resolver.readString(in), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// not installed
			}
			return Builder.buildResponse(header, version);
		}

		case 0x900D:
			return Builder.buildResponse(header, Build.HARDWARE);

		case 0x900F:
			return Builder.buildResponse(header, Build.VERSION.RELEASE);

		case 0x9011:
			return Builder.buildResponse(header, PeerTools.getLocalIpAddress(mContext));

		case 0x9013:
			return Builder.buildResponse(header, currAppID);

		case 0xF010:
			return Builder.buildResponse(header, PeerWifiAdmin.getInstance(mContext).getSsid());

		case 0x901B:
			return Builder.buildResponse(header, new WifiAp(mContext).IsWifiApEnabled() ? 1 : 0);

		default:
			Log.e(TAG, "Unknown UDP frame type: " + Integer.toHexString(header.getDataType()));
			return null;
		}
	}

	private void onKey(int action, int keyCode) throws Exception
	{
		if (action != KeyEvent.ACTION_DOWN)
			return;
		AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (mediaRender != null)
			{
				if (paused)
					mediaRender.onRemoteResume();
				else
					mediaRender.onRemotePause();
			}
			paused = !paused;
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			if (mediaRender != null)
				mediaRender.onRemoteStop();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_MUTE:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, audio.isStreamMute(AudioManager.STREAM_MUSIC)
					? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			Log.i(TAG, "key not handled: " + keyCode);
			break;
		}
	}

	private class UDPMessageLooper implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				socket = new DatagramSocket(Peer.SERVER_UDP_PORT);
			}
			catch (Exception e)
			{
				Log.e(TAG, "cannot listen on UDP " + Peer.SERVER_UDP_PORT, e);
				return;
			}
			if (closed)
				socket.close();

			byte[] buf = new byte[4096];
			while (true)
			{
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try
				{
					socket.receive(p);
				}
				catch (IOException e)
				{
					if (!closed)
						Log.e(TAG, "receive failed", e);
					return;
				}
				byte[] data = Arrays.copyOf(p.getData(), p.getLength());
				SocketAddress sender = p.getSocketAddress();
				try
				{
					Header header = Resolver.getHeader(data);
					Long key = ((long) header.getDataType() << 32) | (header.getSequence() & 0xFFFFFFFFL);
					byte[] response;
					if (handled.containsKey(key))
					{
						response = handled.get(key);
					}
					else
					{
						response = handle(header, data, sender);
						handled.put(key, response);
					}
					if (response != null)
						reply(sender, response);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
