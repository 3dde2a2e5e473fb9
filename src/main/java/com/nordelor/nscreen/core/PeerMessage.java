package com.nordelor.nscreen.core;

import android.content.Intent;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Datagram format shared by PeerClientIP and PeerServerIP:
 * [int sequence][int type][int payload length][payload], ints big-endian.
 * A String is [int byte length][UTF-8 bytes] (length -1 for null), a byte[] is [int length][bytes].
 */
public class PeerMessage
{
	static final int HEADER_SIZE = 12;

	public static class Header
	{
		// seeded randomly, since the service and the app may number their messages in different processes
		private static final AtomicInteger counter = new AtomicInteger(new Random().nextInt(0x40000000));

		private final int sequence;
		private final int dataType;

		public Header(int dataType)
		{
			this(counter.incrementAndGet() & 0x7FFFFFFF, dataType);
		}

		Header(int sequence, int dataType)
		{
			this.sequence = sequence;
			this.dataType = dataType;
		}

		public int getSequence()
		{
			return sequence;
		}

		public int getDataType()
		{
			return dataType;
		}
	}

	private static class Writer
	{
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		Writer writeInt(int value)
		{
			try
			{
				out.writeInt(value);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			return this;
		}

		Writer writeLong(long value)
		{
			try
			{
				out.writeLong(value);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			return this;
		}

		Writer writeFloat(float value)
		{
			return writeInt(Float.floatToIntBits(value));
		}

		Writer writeBytes(byte[] value)
		{
			if (value == null)
				return writeInt(-1);
			writeInt(value.length);
			bytes.write(value, 0, value.length);
			return this;
		}

		Writer writeString(String value)
		{
			try
			{
				return writeBytes(value == null ? null : value.getBytes("UTF-8"));
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}

		byte[] toMessage(Header header)
		{
			byte[] payload = bytes.toByteArray();
			byte[] message = new byte[HEADER_SIZE + payload.length];
			putInt(message, 0, header.getSequence());
			putInt(message, 4, header.getDataType());
			putInt(message, 8, payload.length);
			System.arraycopy(payload, 0, message, HEADER_SIZE, payload.length);
			return message;
		}

		private static void putInt(byte[] buf, int offset, int value)
		{
			buf[offset] = (byte) (value >>> 24);
			buf[offset + 1] = (byte) (value >>> 16);
			buf[offset + 2] = (byte) (value >>> 8);
			buf[offset + 3] = (byte) value;
		}
	}

	public static class Builder
	{
		public static byte[] build(Header header)
		{
			return new Writer().toMessage(header);
		}

		public static byte[] build(Header header, String value)
		{
			return new Writer().writeString(value).toMessage(header);
		}

		public static byte[] build(Header header, int value)
		{
			return new Writer().writeInt(value).toMessage(header);
		}

		public static byte[] build(Header header, int length, String value)
		{
			return new Writer().writeInt(length).writeString(value).toMessage(header);
		}

		public static byte[] build(Header header, int arg0, int arg1, int arg2)
		{
			return new Writer().writeInt(arg0).writeInt(arg1).writeInt(arg2).toMessage(header);
		}

		public static byte[] build(Header header, byte[] value)
		{
			return new Writer().writeBytes(value).toMessage(header);
		}

		public static byte[] build(Header header, Intent intent)
		{
			return new Writer().writeString(intent.toUri(0)).toMessage(header);
		}

		public static byte[] build(Header header, KeyEvent event)
		{
			return new Writer().writeInt(event.getAction()).writeInt(event.getKeyCode())
					.writeInt(event.getRepeatCount()).writeInt(event.getMetaState()).toMessage(header);
		}

		// laid out as TouchEventData: action, pointer count, then 8 ints per pointer
		public static byte[] build(Header header, MotionEvent event)
		{
			int count = event.getPointerCount();
			Writer writer = new Writer().writeInt(event.getAction()).writeInt(count);
			for (int i = 0; i < count; i++)
			{
				writer.writeInt(event.getPointerId(i)).writeInt((int) event.getToolMajor(i))
						.writeInt((int) event.getToolMinor(i)).writeInt((int) (event.getPressure(i) * 1000))
						.writeInt((int) event.getTouchMajor(i)).writeInt((int) event.getTouchMinor(i))
						.writeInt((int) event.getX(i)).writeInt((int) event.getY(i));
			}
			return writer.toMessage(header);
		}

		public static byte[] build(Header header, SensorEvent event)
		{
			Writer writer = new Writer().writeInt(event.sensor == null ? -1 : event.sensor.getType())
					.writeInt(event.accuracy).writeLong(event.timestamp).writeInt(event.values.length);
			for (float value : event.values)
				writer.writeFloat(value);
			return writer.toMessage(header);
		}

		public static byte[] buildDefault(Header header)
		{
			return build(header);
		}

		public static byte[] buildCommand(Header header, int value)
		{
			return build(header, value);
		}

		public static byte[] buildResponse(Header header, int result)
		{
			return build(header, result);
		}

		public static byte[] buildResponse(Header header, String result)
		{
			return build(header, result);
		}

		public static byte[] buildCommand_exit(Header header, int type, String message)
		{
			return new Writer().writeInt(type).writeString(message).toMessage(header);
		}

		public static byte[] buildCommand_show_photo(Header header, int option, String path)
		{
			return new Writer().writeInt(option).writeString(path).toMessage(header);
		}

		public static byte[] buildCommand_attach(Header header, String vcode)
		{
			return build(header, vcode);
		}

		public static byte[] buildCommand_QueryAppVersion(Header header, String appId)
		{
			return build(header, appId);
		}

		public static byte[] buildCommand_QueryCurrAppID(Header header)
		{
			return build(header);
		}

		public static byte[] buildCommand_QueryFirmwareVersion(Header header)
		{
			return build(header);
		}

		public static byte[] buildCommand_QueryHardwareVersion(Header header)
		{
			return build(header);
		}

		public static byte[] buildCommand_QueryIP(Header header)
		{
			return build(header);
		}

		public static byte[] buildCommand_QuerySSID(Header header)
		{
			return build(header);
		}

		public static byte[] buildCommand_QueryWiFiMode(Header header)
		{
			return build(header);
		}

		public static byte[] buildCommand_InstallAPK(Header header, String url)
		{
			return build(header, url);
		}

		public static byte[] buildCommand_UninstallAPK(Header header, String packageName)
		{
			return build(header, packageName);
		}

		public static byte[] buildCommand_SetupWiFi(Header header, String ssid, String password, String staticIP)
		{
			return new Writer().writeString(ssid).writeString(password).writeString(staticIP).toMessage(header);
		}
	}

	public static class Resolver
	{
		public static Header getHeader(byte[] data)
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			try
			{
				return new Header(in.readInt(), in.readInt());
			}
			catch (IOException e)
			{
				return new Header(-1, -1);
			}
		}

		/**
		 * The payload alone, cut at its stated length: a received buffer is longer than the message.
		 */
		static DataInputStream getPayload(byte[] data)
		{
			int length = 0;
			if (data.length >= HEADER_SIZE)
			{
				length = ((data[8] & 0xFF) << 24) | ((data[9] & 0xFF) << 16) | ((data[10] & 0xFF) << 8)
						| (data[11] & 0xFF);
				if (length < 0 || length > data.length - HEADER_SIZE)
					length = 0;
			}
			return new DataInputStream(new ByteArrayInputStream(data, HEADER_SIZE, length));
		}

		static byte[] readBytes(DataInputStream in) throws IOException
		{
			int length = in.readInt();
			if (length < 0)
				return null;
			if (length > in.available())
				throw new IOException("stated length exceeds payload");
			byte[] value = new byte[length];
			in.readFully(value);
			return value;
		}

		static String readString(DataInputStream in) throws IOException
		{
			byte[] value = readBytes(in);
			return value == null ? null : new String(value, "UTF-8");
		}

		public static String getPeerInfo(byte[] data)
		{
			return getResultString(data);
		}

		/**
		 * The first int of the payload, -1 when there is none.
		 */
		public static int getResultCode(byte[] data)
		{
			try
			{
				return getPayload(data).readInt();
			}
			catch (IOException e)
			{
				return -1;
			}
		}

		/**
		 * The first String of the payload, null when there is none.
		 */
		public static String getResultString(byte[] data)
		{
			try
			{
				return readString(getPayload(data));
			}
			catch (IOException e)
			{
				return null;
			}
		}
	}
}
