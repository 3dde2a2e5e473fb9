/*
 * Stand-in for the native P2P download engine libcoolnet_jni (the JNI side of
 * com.nordelor.player.util.DownloadTaskManager), as a Robolectric shadow.
 * The P2P network is not rebuilt: the "peers" are a local folder holding one file per task, named by its hash
 * (system property nordelor.peers.dir, default <config dir>peers/). While a task runs and the network is on,
 * a worker copies its blocks from there into <download dir><HASH>/<name> at nordelor.peers.rate bytes/s
 * (default 512 KiB). The task table is kept in <config dir>engine_tasks.txt across restarts. The local HTTP
 * proxy is EngineHttpProxy (port nordelor.proxy.port, default 18688).
 * Member calls: accounts come from nordelor.vip.accounts ("user:password,..."); a signed-in account is never
 * a VIP and has no speed-up count and no cloud key. nordelor.vip.session=invalid|offline gives the -9/-10 codes.
 */
package com.nordelor.stubs;

import android.os.StatFs;
import android.util.Log;

import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.NetTaskInfo;
import com.nordelor.player.util.PlayerActivity;
import com.nordelor.player.util.TaskBitInfor;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.entity.VipAccInfor;
import com.nordelor.player.vip.jni.CryptTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(DownloadTaskManager.class)
public class ShadowDownloadTaskManager {
	private static final String TAG = "EngineStandIn";
	static final int BLOCK = 64 * 1024;
	private static final String TABLE = "engine_tasks.txt";
	private static final String HASH = "[0-9A-Za-z]{40}|[0-9A-Za-z]{70}";

	static final class Task {
		String hash, name, path;
		long size, createTime;
		int status, rate, window, cursor;
		BitSet done = new BitSet();

		int blocks() {
			return (int) ((size + BLOCK - 1) / BLOCK);
		}

		long doneBytes() {
			if (size <= 0) {
				return 0;
			}
			long bytes = (long) done.cardinality() * BLOCK;
			return done.get(blocks() - 1) ? bytes - ((long) blocks() * BLOCK - size) : bytes;
		}
	}

	// One engine per process, as the native library was; all state is guarded by tasks.
	private static final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	private static final List<String> cacheServers = new ArrayList<String>();
	private static String cfgDir, downDir;
	private static boolean network = true, dirty;
	private static int rateLimitKBps, onceReqNum;
	private static DownloadTaskManager owner;
	private static volatile String account;
	private static volatile Thread pump;
	private static volatile EngineHttpProxy proxy;

	@RealObject
	private DownloadTaskManager real;

	@Implementation
	protected static void __staticInitializer__() {
		// The real static initializer's field values, without System.loadLibrary.
		DownloadTaskManager.lens = new int[4];
		DownloadTaskManager.errortype = 0;
		ReflectionHelpers.setStaticField(DownloadTaskManager.class, "INIT_ERROE", false);
		ReflectionHelpers.setStaticField(DownloadTaskManager.class, "m_haveINitSucc", false);
		ReflectionHelpers.setStaticField(DownloadTaskManager.class, "downloadTaskManager",
				ReflectionHelpers.callConstructor(DownloadTaskManager.class));
	}

	@Implementation
	protected int qnet_init(String cfg) {
		if (cfg == null || !(new File(cfg).isDirectory() || new File(cfg).mkdirs())) {
			return -1;
		}
		shutdown();
		synchronized (tasks) {
			cfgDir = cfg.endsWith("/") ? cfg : cfg + "/";
			owner = real;
			network = true;
			load();
		}
		Thread t = new Thread(ShadowDownloadTaskManager::pump, "engine-pump");
		t.setDaemon(true);
		pump = t;
		t.start();
		proxy = EngineHttpProxy.start(Integer.getInteger("nordelor.proxy.port", 18688));
		return 0;
	}

	@Implementation
	protected void qnet_uninit() {
		shutdown();
		synchronized (tasks) {
			tasks.clear();
			cfgDir = null;
		}
	}

	/** Stops the worker and the proxy and writes the table. */
	static void shutdown() {
		pump = null;
		EngineHttpProxy p = proxy;
		proxy = null;
		if (p != null) {
			p.close();
		}
		synchronized (tasks) {
			save();
		}
	}

	@Implementation
	protected String qnet_getConfigPath() {
		synchronized (tasks) {
			return cfgDir;
		}
	}

	@Implementation
	protected int qnet_setDefaultDownPath(String dir) {
		if (dir == null) {
			return -1;
		}
		synchronized (tasks) {
			downDir = dir.endsWith("/") ? dir : dir + "/";
		}
		return 0;
	}

	@Implementation
	protected int qnet_setSmallFile(boolean small) {
		return 0;
	}

	@Implementation
	protected int qnet_setUploadStatus(boolean upload) {
		return 0;
	}

	@Implementation
	protected int qnet_setRateLimit(int kBps) {
		rateLimitKBps = kBps;
		return 0;
	}

	@Implementation
	protected int qnet_setNetworkStatus(boolean valid) {
		synchronized (tasks) {
			network = valid;
		}
		return 0;
	}

	@Implementation
	protected int qnet_createTask(String url, byte[] outHash, int type) {
		if (url == null) {
			return -14;
		}
		String s = url.trim();
		if (s.toLowerCase(Locale.US).startsWith("cool://")) {
			s = s.substring("cool://".length());
		}
		String[] p = s.split("\\|");
		if (p.length < 3 || !p[0].trim().matches("\\d{1,18}") || !p[1].trim().matches(HASH)) {
			return -14;
		}
		long size = Long.parseLong(p[0].trim());
		String hash = p[1].trim().toUpperCase(Locale.US);
		String name = new File(p[2].trim()).getName();
		synchronized (tasks) {
			if (cfgDir == null) {
				return -1;
			}
			if (size <= 0 || name.matches("\\.*")) {
				return -14;
			}
			if (tasks.containsKey(hash)) {
				return -17;
			}
			addTask(hash, name, size);
		}
		if (outHash != null) {
			byte[] h = hash.getBytes(StandardCharsets.US_ASCII);
			// The caller's buffer holds 40 bytes: a 70-character hash fills it with its first 40.
			System.arraycopy(h, 0, outHash, 0, Math.min(h.length, outHash.length));
		}
		return 0;
	}

	@Implementation
	protected int qnet_queryTaskInfo(NetTaskInfo[] arr, int[] num) {
		synchronized (tasks) {
			int n = tasks.size();
			num[0] = n;
			if (n == 0) {
				return -1;
			}
			if (arr == null || arr.length < n) {
				return -15;
			}
			int i = 0;
			for (Task t : tasks.values()) {
				if (arr[i] == null) {
					arr[i] = new NetTaskInfo();
				}
				fill(arr[i++], t);
			}
			return 0;
		}
	}

	@Implementation
	protected int qnet_queryTaskByHash(String hash, NetTaskInfo info) {
		synchronized (tasks) {
			Task t = find(hash);
			if (t == null || info == null) {
				return -24;
			}
			fill(info, t);
			return 0;
		}
	}

	@Implementation
	protected int qnet_runTask(String hash) {
		return setStatus(hash, 1);
	}

	@Implementation
	protected int qnet_pauseTask(String hash) {
		return setStatus(hash, 2);
	}

	@Implementation
	protected int qnet_deleteTask(String hash) {
		synchronized (tasks) {
			Task t = find(hash);
			if (t == null) {
				return -24;
			}
			tasks.remove(t.hash);
			save();
			return 0;
		}
	}

	@Implementation
	protected int qnet_queryBitInfo(String hash, TaskBitInfor bit) {
		synchronized (tasks) {
			Task t = find(hash);
			if (t == null || bit == null) {
				return -1;
			}
			long d = t.doneBytes();
			bit.blockSize = BLOCK;
			bit.blockNum = t.blocks();
			bit.hiDownLoadlen = (int) (d >>> 32);
			bit.loDownLoadLen = (int) d;
			bit.downLoadSpeed = t.rate;
			bit.szReserved = "";
			if (bit.szBitField == null) {
				bit.szBitField = new BitSet();
			}
			for (int b = t.done.nextSetBit(0); b >= 0; b = t.done.nextSetBit(b + 1)) {
				bit.szBitField.set(b);
			}
			return 0;
		}
	}

	@Implementation
	protected int qnet_setFileIndexPosition(String hash, long pos) {
		synchronized (tasks) {
			Task t = find(hash);
			if (t == null) {
				return -24;
			}
			// The worker fetches from this block on, then fills what it skipped.
			t.cursor = (int) Math.max(0, Math.min(pos / BLOCK, t.blocks()));
			return 0;
		}
	}

	@Implementation
	protected int qnet_setDownloadPos(String hash, long pos, int strategy) {
		return qnet_setFileIndexPosition(hash, pos);
	}

	@Implementation
	protected String qnet_decodeHash(String hash) {
		return hash == null ? null : hash.toUpperCase(Locale.US);
	}

	@Implementation
	protected String qnet_httpHashToCoolHash(String hash) {
		return hash == null ? null : hash.toUpperCase(Locale.US);
	}

	@Implementation
	protected int qnet_isAccHash(String url) {
		return 0;
	}

	@Implementation
	protected int qnet_cacheServerAdd(String peerId) {
		if (peerId == null || peerId.isEmpty()) {
			return -1;
		}
		synchronized (cacheServers) {
			if (!cacheServers.contains(peerId)) {
				cacheServers.add(peerId);
			}
		}
		return 0;
	}

	@Implementation
	protected int qnet_cacheServerClear() {
		synchronized (cacheServers) {
			cacheServers.clear();
		}
		return 0;
	}

	@Implementation
	protected int qnet_cacheServerSetOnceReqNum(int num) {
		onceReqNum = num;
		return 0;
	}

	/** The caller passes (user name or null, e-mail or null, password hash). */
	@Implementation
	protected int qnet_vipUserLogin(String user, String mail, String pswHash) {
		String accounts = System.getProperty("nordelor.vip.accounts", "").trim();
		if (accounts.isEmpty()) {
			return -10; // no member server configured: it is out of reach
		}
		String name = user != null ? user : mail;
		for (String pair : accounts.split(",")) {
			int i = pair.indexOf(':');
			if (name != null && pswHash != null && i > 0 && pair.substring(0, i).trim().equals(name)
					&& pswHash.equals(hashOf(pair.substring(i + 1)))) {
				account = name;
				return 0;
			}
		}
		return -3;
	}

	private static String hashOf(String password) {
		try {
			return CryptTool.getPswHash(password);
		} catch (Throwable e) {
			return null;
		}
	}

	@Implementation
	protected int qnet_vipLogout() {
		account = null;
		return 0;
	}

	@Implementation
	protected int qnet_vipGetUserInfo(CoolUserInfor info) {
		String name = account;
		String session = System.getProperty("nordelor.vip.session", "");
		if ("offline".equals(session)) {
			return -10;
		}
		if ("invalid".equals(session)) {
			return -9;
		}
		if (name == null || info == null) {
			return -1; // no account signed in: a failure, not a lost session
		}
		info.userName = name;
		info.petName = name;
		info.extraString = name.contains("@") ? name : ""; // the e-mail, when that is how the account signed in
		info.isVip = 0;
		info.vipLevel = 0;
		info.surplusAccFlow = 0;
		info.key = 0;
		info.cloudSessionId = null;
		return 0;
	}

	@Implementation
	protected int qnet_getVipGlobalAccelerateInfo(VipAccInfor info) {
		if (info == null) {
			return -1;
		}
		info.availableAccCount = 0;
		return 0;
	}

	@Implementation
	protected int qnet_setVipTaskAccelerate(String hash, boolean on) {
		synchronized (tasks) {
			if (find(hash) == null) {
				return -24;
			}
		}
		return on ? -1 : 0; // speed-up is for members, and no account here is one
	}

	// ---- task table ----

	private static Task find(String hash) {
		return hash == null ? null : tasks.get(hash.trim().toUpperCase(Locale.US));
	}

	private static Task addTask(String hash, String name, long size) {
		Task t = new Task();
		t.hash = hash;
		t.name = name;
		t.size = size;
		t.status = 2;
		t.createTime = System.currentTimeMillis();
		t.path = (downDir != null ? downDir : cfgDir) + hash + "/" + name;
		new File(t.path).getParentFile().mkdirs();
		tasks.put(hash, t);
		save();
		return t;
	}

	private static int setStatus(String hash, int status) {
		synchronized (tasks) {
			if (cfgDir == null) {
				return -1;
			}
			Task t = find(hash);
			if (t == null) {
				return -24;
			}
			if (t.status != 6) {
				t.status = status;
				save();
			}
			return 0;
		}
	}

	private static void fill(NetTaskInfo info, Task t) {
		info.hash = t.hash.getBytes(StandardCharsets.US_ASCII);
		info.filelen = t.size;
		info.totaldownload = t.doneBytes();
		info.downloadrate = t.rate;
		info.status = (byte) t.status;
		info.npeers = (byte) (peerFile(t.hash).isFile() ? 1 : 0);
		info.createTime = t.createTime;
		info.files = 1;
		info.szFileName = t.path;
		info.szReserved = new byte[0];
	}

	private static void save() {
		if (cfgDir == null) {
			return;
		}
		StringBuilder sb = new StringBuilder("# Task table of the download engine stand-in (libcoolnet_jni); "
				+ "bytes come from a local peers folder.\n"
				+ "# hash\tname\tsize\tpath\tstatus\tcreateTime\tbytesDone\tdoneBlocks(base64)\n");
		for (Task t : tasks.values()) {
			sb.append(t.hash).append('\t').append(t.name).append('\t').append(t.size).append('\t').append(t.path)
					.append('\t').append(t.status).append('\t').append(t.createTime).append('\t')
					.append(t.doneBytes()).append('\t')
					.append(Base64.getEncoder().encodeToString(t.done.toByteArray())).append('\n');
		}
		try {
			File tmp = new File(cfgDir, TABLE + ".tmp");
			Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), new File(cfgDir, TABLE).toPath(), StandardCopyOption.REPLACE_EXISTING);
			dirty = false;
		} catch (IOException e) {
			Log.w(TAG, "cannot write the task table: " + e);
		}
	}

	private static void load() {
		tasks.clear();
		File f = new File(cfgDir, TABLE);
		if (!f.isFile()) {
			return;
		}
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String[] p = line.split("\t", -1);
				if (line.startsWith("#") || p.length < 8) {
					continue;
				}
				Task t = new Task();
				t.hash = p[0];
				t.name = p[1];
				t.size = Long.parseLong(p[2]);
				t.path = p[3];
				t.status = Integer.parseInt(p[4]);
				t.createTime = Long.parseLong(p[5]);
				t.done = BitSet.valueOf(Base64.getDecoder().decode(p[7]));
				// Blocks beyond a truncated or removed file are gone.
				long have = new File(t.path).length();
				t.done.clear(have >= t.size ? t.blocks() : (int) (have / BLOCK), Integer.MAX_VALUE);
				tasks.put(t.hash, t);
			}
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "cannot read the task table: " + e);
		}
	}

	// ---- the "peers": a local folder ----

	static File peerFile(String hash) {
		String dir = System.getProperty("nordelor.peers.dir", cfgDir + "peers/");
		File f = new File(dir, hash);
		return f.isFile() ? f : new File(dir, hash.toLowerCase(Locale.US));
	}

	private static void pump() {
		long windowStart = System.currentTimeMillis();
		while (Thread.currentThread() == pump) {
			long rate = Integer.getInteger("nordelor.peers.rate", 512 * 1024);
			if (rateLimitKBps > 0) {
				rate = Math.min(rate, rateLimitKBps * 1024L);
			}
			boolean diskFull = false;
			DownloadTaskManager mgr;
			synchronized (tasks) {
				for (Task t : tasks.values()) {
					if (t.status == 1 && network) {
						diskFull |= fetchBlock(t);
					}
				}
				long now = System.currentTimeMillis();
				if (now - windowStart >= 1000) {
					for (Task t : tasks.values()) {
						t.rate = (int) (t.window * 1000L / (now - windowStart));
						t.window = 0;
					}
					windowStart = now;
					if (dirty) {
						save();
					}
				}
				mgr = owner;
			}
			if (diskFull && mgr != null) {
				mgr.postEventFromNative(3, PlayerActivity.E_NET_DISK_NOT_ENOUGH, 0);
			}
			try {
				Thread.sleep(Math.max(1, BLOCK * 1000L / Math.max(rate, 1)));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Copies the task's next wanted block from its peer file; true when the disk is full. */
	private static boolean fetchBlock(Task t) {
		int n = t.blocks();
		int b = t.done.nextClearBit(t.cursor);
		if (b >= n) {
			b = t.done.nextClearBit(0);
		}
		if (b >= n) {
			t.status = 6;
			save();
			return false;
		}
		long off = (long) b * BLOCK;
		int len = (int) Math.min(BLOCK, t.size - off);
		File peer = peerFile(t.hash);
		if (peer.length() < off + len) {
			return false; // no peer holds this block
		}
		File out = new File(t.path);
		File dir = out.getParentFile();
		dir.mkdirs();
		byte[] buf = new byte[len];
		try (RandomAccessFile in = new RandomAccessFile(peer, "r"); RandomAccessFile o = new RandomAccessFile(out, "rw")) {
			if (!fits(t, dir)) {
				throw new IOException("disk full");
			}
			in.seek(off);
			in.readFully(buf);
			o.seek(off);
			o.write(buf);
		} catch (IOException e) {
			Log.w(TAG, "task " + t.hash + " paused: " + e);
			t.status = 2;
			save();
			return !fits(t, dir);
		}
		t.done.set(b);
		t.cursor = b + 1;
		t.window += len;
		dirty = true;
		if (t.done.cardinality() == n) {
			t.status = 6;
			save();
		}
		return false;
	}

	/** Whether the rest of the task fits in its folder: the device's free space (android.os.StatFs), or the host's where the device has no figures for it. */
	private static boolean fits(Task t, File dir) {
		StatFs fs = new StatFs(dir.getPath());
		return (fs.getBlockCountLong() > 0 ? fs.getAvailableBytes() : dir.getUsableSpace()) >= t.size - t.doneBytes();
	}

	// ---- used by the proxy ----

	/** The task a proxy request names; when there is none it is created and run. */
	static Task proxyTask(long size, String hash, String name) {
		synchronized (tasks) {
			if (cfgDir == null || !hash.matches(HASH)) {
				return null;
			}
			Task t = find(hash);
			if (t == null) {
				String key = hash.toUpperCase(Locale.US);
				long len = size > 0 ? size : peerFile(key).length();
				name = new File(name).getName();
				if (len <= 0 || name.matches("\\.*")) {
					return null;
				}
				t = addTask(key, name, len);
				t.status = 1;
				save();
			}
			return t;
		}
	}

	/** Waits while the task runs until block b has arrived; false when it will not come. */
	static boolean awaitBlock(Task t, int b) {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			synchronized (tasks) {
				if (t.done.get(b)) {
					return true;
				}
				if (t.status != 1 || !network || tasks.get(t.hash) != t
						|| peerFile(t.hash).length() < Math.min(t.size, (long) (b + 1) * BLOCK)) {
					return false;
				}
				t.cursor = b;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
