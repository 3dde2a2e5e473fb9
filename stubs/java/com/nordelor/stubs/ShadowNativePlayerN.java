// Stands in for the native player libraries behind com.nordelor.player.NativePlayerN (ffmpeg-N and
// player-N, loaded by its static initializer), which can't be had here. A decoder and renderer are not
// rebuilt: the class loads without the libraries, and a preview opens the file and hands the Java side a
// blank frame, with the events the Java side waits for (started, captured, stopped); a file that can't be
// read gives started and a bad-preview error. Native setup and create have nothing to allocate here and
// keep Robolectric's default. Playback opens the input for real (a file, or an http link that is requested, so
// a link of the local P2P proxy starts its download), reads the size and length from its header, then runs a
// clock that advances while playing, seeks, and reports the end, with the events the Java side waits for.
package com.nordelor.stubs;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.nordelor.player.NativePlayerN;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(NativePlayerN.class)
public class ShadowNativePlayerN {

	/** Size of the blank preview frame; RGB_565, two bytes a pixel. */
	static final int FRAME_WIDTH = 320;
	static final int FRAME_HEIGHT = 240;

	@RealObject
	NativePlayerN player;

	// No System.loadLibrary and no classInitNative. Of the static fields only this flag starts
	// other than 0/null/false: no preview is running before the first one.
	@Implementation
	protected static void __staticInitializer__() {
		NativePlayerN.setPreviewStopped(true);
	}

	@Implementation
	protected int startpreview(String path) {
		player.postEventFromNative(NativePlayerN.ON_PREVIEW_STARTED, 0, 0);
		try (FileInputStream in = new FileInputStream(path)) {
			if (in.read() < 0) {
				throw new IOException("no data: " + path);
			}
		} catch (IOException e) {
			player.postEventFromNative(NativePlayerN.ON_ERROR, NativePlayerN.E_BADPREVIEW, 0);
			return NativePlayerN.E_BADPREVIEW;
		}
		// The frame's fields go to the Java side before it hears the frame is captured.
		player.fillPreviewField(FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH * 2, 16, 0, 0, 0, "", "", "");
		player.postEventFromNative(NativePlayerN.ON_PREVIEW_CAPTURED, 0, 0);
		player.postEventFromNative(NativePlayerN.ON_PREVIEW_STOPPED, 0, 0);
		return 0;
	}

	// The blank frame: every pixel 0.
	@Implementation
	protected int getNativePreviewData(byte[] bytes, int length) {
		int n = Math.min(length, bytes.length);
		Arrays.fill(bytes, 0, n, (byte) 0);
		return n;
	}

	// ---- playback ----
	// The clock is Android's (SystemClock, Robolectric's in a test); the end and the events reach the Java side
	// as the native player's would, through postEventFromNative.

	private int width, height, durationMs;
	private boolean opened, playing;
	private long basePos, startedAt;
	private int openGen, clockGen;
	private Surface surface;
	private Handler clock;

	// Opens the input on its own thread, as the library did: a file, or an http link that is requested for
	// real (the local proxy's links start their download that way). Then the size and prepared events, or an
	// error when the input can't be read or its kind is not one this stand-in reads (mp4/3gp/mov, avi, mp3, wav).
	@Implementation
	protected int playeropen(final String path, double startTime, int index) {
		final int gen;
		synchronized (this) {
			gen = ++openGen;
			clockGen++;
			opened = false;
			playing = false;
			width = height = durationMs = 0;
			basePos = (long) (startTime * 1000);
		}
		Thread t = new Thread(() -> open(path, gen), "player-open");
		t.setDaemon(true);
		t.start();
		return 0;
	}

	private void open(String path, int gen) {
		boolean network = path.regionMatches(true, 0, "http://", 0, 7);
		if (network) {
			player.postEventFromNative(NativePlayerN.ON_BEGIN_BUFFERING, 0, 0);
		}
		int[] info = null;
		HttpURLConnection c = null;
		try {
			long length;
			InputStream in;
			if (network) {
				c = (HttpURLConnection) new URL(path).openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(30000);
				if (c.getResponseCode() / 100 != 2) {
					throw new IOException("http " + c.getResponseCode());
				}
				length = c.getContentLengthLong();
				in = c.getInputStream();
			} else {
				File f = new File(path.startsWith("file://") ? path.substring(7) : path);
				length = f.length();
				in = new FileInputStream(f);
			}
			try {
				info = probe(in, length);
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			info = null;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
		synchronized (this) {
			if (gen != openGen) {
				return;
			}
			if (info != null) {
				width = info[0];
				height = info[1];
				durationMs = info[2];
				opened = true;
			}
		}
		if (info == null) {
			player.postEventFromNative(NativePlayerN.ON_ERROR, -38, 0);
			return;
		}
		if (network) {
			player.postEventFromNative(NativePlayerN.ON_END_BUFFERING, 0, 0);
		}
		if (info[0] > 0 && info[1] > 0) {
			player.postEventFromNative(NativePlayerN.ON_VIDEO_SIZE_CHANGED, info[0], info[1]);
		}
		player.postEventFromNative(NativePlayerN.ON_PREPARED, 0, 0);
	}

	@Implementation
	protected synchronized int playerattach(Surface s) {
		surface = s;
		return 0;
	}

	@Implementation
	protected synchronized int playerdetach() {
		surface = null;
		return 0;
	}

	@Implementation
	protected synchronized int playerplay() {
		if (!opened) {
			return -1;
		}
		if (!playing) {
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			scheduleEnd();
		}
		return 0;
	}

	@Implementation
	protected synchronized int playerpause() {
		if (playing) {
			basePos = position();
			playing = false;
			clockGen++;
		}
		return 0;
	}

	@Implementation
	protected synchronized boolean playerIsPlaying() {
		return playing;
	}

	@Implementation
	protected int playerseek(double time) {
		synchronized (this) {
			if (!opened) {
				return -1;
			}
			long to = Math.max(0, (long) (time * 1000));
			basePos = durationMs > 0 ? Math.min(to, durationMs) : to;
			startedAt = SystemClock.uptimeMillis();
			if (playing) {
				scheduleEnd();
			}
		}
		player.postEventFromNative(NativePlayerN.ON_SEEK_COMPLETE, 0, 0);
		return 0;
	}

	// Whole seconds, as the library gave them.
	@Implementation
	protected synchronized int playergetCurrentTime() {
		return (int) (position() / 1000);
	}

	@Implementation
	protected synchronized int playergetDuration() {
		return durationMs / 1000;
	}

	@Implementation
	protected synchronized int playergetVideoWidth() {
		return width;
	}

	@Implementation
	protected synchronized int playergetVideoHeight() {
		return height;
	}

	// Stops and rewinds; the opened input stays for a reset that keeps it.
	@Implementation
	protected synchronized void _reset() {
		playing = false;
		basePos = 0;
		clockGen++;
	}

	@Implementation
	protected synchronized int playerclose() {
		openGen++;
		clockGen++;
		opened = false;
		playing = false;
		surface = null;
		return 0;
	}

	private long position() {
		long p = playing ? basePos + SystemClock.uptimeMillis() - startedAt : basePos;
		return durationMs > 0 ? Math.min(p, durationMs) : p;
	}

	// At the end of a known duration the player stops and reports completion.
	private void scheduleEnd() {
		final int gen = ++clockGen;
		if (durationMs <= 0) {
			return;
		}
		if (clock == null) {
			clock = new Handler(Looper.getMainLooper());
		}
		clock.postDelayed(() -> {
			synchronized (ShadowNativePlayerN.this) {
				if (gen != clockGen || !playing) {
					return;
				}
				basePos = durationMs;
				playing = false;
			}
			player.postEventFromNative(NativePlayerN.ON_COMPLETION, 0, 0);
		}, Math.max(0, durationMs - position()));
	}

	// ---- reading the input's header: {width, height, duration ms}, or null for a kind not read here ----

	static int[] probe(InputStream raw, long length) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(raw, 64 * 1024));
		in.mark(16);
		byte[] h = new byte[12];
		in.readFully(h);
		in.reset();
		String box = new String(h, 4, 4, StandardCharsets.ISO_8859_1);
		String riff = new String(h, 0, 4, StandardCharsets.ISO_8859_1) + new String(h, 8, 4, StandardCharsets.ISO_8859_1);
		if (box.matches("ftyp|moov|mdat|free|wide|skip")) {
			return probeMp4(in);
		} else if (riff.equals("RIFFAVI ")) {
			byte[] a = new byte[72];
			in.readFully(a);
			if (!new String(a, 24, 4, StandardCharsets.ISO_8859_1).equals("avih")) {
				return null;
			}
			return new int[] { le32(a, 64), le32(a, 68), (int) ((long) le32(a, 32) * le32(a, 48) / 1000) };
		} else if (riff.equals("RIFFWAVE")) {
			return probeWav(in);
		} else if ((h[0] == 'I' && h[1] == 'D' && h[2] == '3') || ((h[0] & 0xFF) == 0xFF && (h[1] & 0xE0) == 0xE0)) {
			return probeMp3(in, length);
		}
		return null;
	}

	private static int[] probeMp4(DataInputStream in) throws IOException {
		while (true) {
			long size;
			try {
				size = in.readInt() & 0xFFFFFFFFL;
			} catch (EOFException e) {
				return null;
			}
			byte[] t = new byte[4];
			in.readFully(t);
			long body = size - 8;
			if (size == 1) {
				body = in.readLong() - 16;
			} else if (size == 0) {
				body = Long.MAX_VALUE;
			}
			if (new String(t, StandardCharsets.ISO_8859_1).equals("moov")) {
				if (body > (16 << 20)) {
					return null;
				}
				byte[] m = new byte[(int) body];
				in.readFully(m);
				int[] r = new int[3];
				mp4Boxes(m, 0, m.length, r);
				return r;
			}
			skip(in, body);
		}
	}

	private static void mp4Boxes(byte[] b, int p, int end, int[] r) {
		while (p + 8 <= end) {
			int size = be32(b, p);
			if (size < 8 || p + size > end) {
				return;
			}
			String type = new String(b, p + 4, 4, StandardCharsets.ISO_8859_1);
			boolean v1 = size > 8 && b[p + 8] == 1;
			if (type.equals("trak")) {
				mp4Boxes(b, p + 8, p + size, r);
			} else if (type.equals("mvhd")) {
				long scale = be32(b, p + (v1 ? 28 : 20)) & 0xFFFFFFFFL;
				long dur = v1 ? ((long) be32(b, p + 32) << 32) | (be32(b, p + 36) & 0xFFFFFFFFL) : be32(b, p + 24) & 0xFFFFFFFFL;
				r[2] = scale > 0 ? (int) (dur * 1000 / scale) : 0;
			} else if (type.equals("tkhd") && r[0] == 0) {
				int w = p + (v1 ? 96 : 84);
				if (w + 8 <= p + size) {
					r[0] = be32(b, w) >>> 16;
					r[1] = be32(b, w + 4) >>> 16;
				}
			}
			p += size;
		}
	}

	private static int[] probeWav(DataInputStream in) throws IOException {
		skip(in, 12);
		long byteRate = 0;
		byte[] c = new byte[8];
		while (true) {
			in.readFully(c);
			long size = le32(c, 4) & 0xFFFFFFFFL;
			String id = new String(c, 0, 4, StandardCharsets.ISO_8859_1);
			if (id.equals("fmt ")) {
				byte[] f = new byte[(int) Math.min(size, 64)];
				in.readFully(f);
				byteRate = le32(f, 8) & 0xFFFFFFFFL;
				skip(in, size - f.length + (size & 1));
			} else if (id.equals("data")) {
				return byteRate > 0 ? new int[] { 0, 0, (int) (size * 1000 / byteRate) } : null;
			} else {
				skip(in, size + (size & 1));
			}
		}
	}

	private static final int[][] MP3_KBPS = {
			{ 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 }, // MPEG-1 layer I
			{ 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 }, // MPEG-1 layer II
			{ 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 }, // MPEG-1 layer III
			{ 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 }, // MPEG-2/2.5 layer I
			{ 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } }; // MPEG-2/2.5 layers II, III
	private static final int[] MP3_RATES = { 44100, 48000, 32000 };

	// Audio has no picture. The duration comes from a Xing/Info frame count, else from the bit rate of the
	// first frame and the input's length.
	private static int[] probeMp3(DataInputStream in, long length) throws IOException {
		long pos = 0;
		byte[] h = new byte[10];
		in.mark(16);
		in.readFully(h);
		if (h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
			long tag = ((h[6] & 0x7F) << 21 | (h[7] & 0x7F) << 14 | (h[8] & 0x7F) << 7 | (h[9] & 0x7F)) + ((h[5] & 0x10) != 0 ? 10 : 0);
			skip(in, tag);
			pos = 10 + tag;
		} else {
			in.reset();
		}
		in.readFully(h, 0, 4);
		pos += 4;
		int b1 = h[0] & 0xFF, b2 = h[1] & 0xFF, b3 = h[2] & 0xFF;
		for (int n = 0; !(b1 == 0xFF && (b2 & 0xE0) == 0xE0 && ((b2 >> 3) & 3) != 1 && (b2 & 0x06) != 0 && (b3 >> 4) != 0 && (b3 >> 4) != 15 && ((b3 >> 2) & 3) != 3); n++) {
			if (n > 64 * 1024) {
				return null;
			}
			b1 = b2;
			b2 = b3;
			b3 = h[3] & 0xFF;
			h[3] = in.readByte();
			pos++;
		}
		long frameStart = pos - 4;
		int version = (b2 >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
		int layer = 4 - ((b2 >> 1) & 3); // 1, 2, 3
		int kbps = MP3_KBPS[version == 3 ? layer - 1 : (layer == 1 ? 3 : 4)][(b3 >> 4) - 1];
		int rate = MP3_RATES[(b3 >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
		int samples = layer == 1 ? 384 : (layer == 3 && version != 3 ? 576 : 1152);
		byte[] f = new byte[64];
		in.readFully(f);
		String s = new String(f, StandardCharsets.ISO_8859_1);
		int x = Math.max(s.indexOf("Xing"), s.indexOf("Info"));
		if (x >= 0 && (f[x + 7] & 1) != 0) {
			long frames = be32(f, x + 8) & 0xFFFFFFFFL;
			return new int[] { 0, 0, (int) (frames * samples * 1000 / rate) };
		}
		int ms = length > frameStart ? (int) ((length - frameStart) * 8 / kbps) : 0;
		return new int[] { 0, 0, ms };
	}

	private static void skip(DataInputStream in, long n) throws IOException {
		while (n > 0) {
			long s = in.skip(n);
			if (s <= 0) {
				in.readByte();
				s = 1;
			}
			n -= s;
		}
	}

	private static int be32(byte[] b, int p) {
		return (b[p] & 0xFF) << 24 | (b[p + 1] & 0xFF) << 16 | (b[p + 2] & 0xFF) << 8 | (b[p + 3] & 0xFF);
	}

	private static int le32(byte[] b, int p) {
		return (b[p + 3] & 0xFF) << 24 | (b[p + 2] & 0xFF) << 16 | (b[p + 1] & 0xFF) << 8 | (b[p] & 0xFF);
	}
}
