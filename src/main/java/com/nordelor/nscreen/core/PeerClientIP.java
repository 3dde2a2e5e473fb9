/*
 * Runs the client side of a UDP request and reply link to one remote peer on port 5998, together
 * with peer discovery and a heartbeat. Most query and command methods build a PeerMessage command
 * with a fresh Header, send it to the attached address and block in sendAndWaitForResult until a
 * reply with the same sequence number arrives or the wait times out. A UDPMessageLooper thread
 * receives every datagram and decodes its header. It passes replies to the waiting caller through
 * the shared semaphore, resultObj and recvSequence fields, and forwards discovery results and
 * unprompted messages to the listener or the media notice. A daemon timer sends heartbeats and
 * repeated search broadcasts, and drops the attachment when the heartbeatTimeout countdown runs
 * out. State changes go out as sticky broadcasts, and local APK files are installed through an
 * embedded NanoHTTPD server that the peer downloads from.
 */
package com.nordelor.nscreen.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.nordelor.nscreen.core.PeerMessage.Builder;
import com.nordelor.nscreen.core.PeerMessage.Header;
import com.nordelor.nscreen.core.PeerMessage.Resolver;
import com.nordelor.nscreen.core.net.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

public class PeerClientIP implements Peer {

    private final static String TAG = "PeerClientIP";
    // address the peer search is sent to; the system property (read once) lets a run keep it on this machine
    public static String searchAddress = System.getProperty("nscreen.search.address", "255.255.255.255");
    /**
     * Used to send the sticky state broadcasts and to open the "peer_config" preferences in the
     * discovery handler.
     */
    private Context mContext;
    /**
     * Address of the attached peer; non-null means attached. It is set only after a successful
     * attach. It is cleared by detachPeer, a failed attach, a heartbeat timeout and a 0x9005
     * reply. Methods copy it into a local destIP first, so a clear from another thread does not
     * change a call that has already started.
     */
    private String attachIP = null;
    /**
     * Set only by startHttpServer; setHttpServerRootDir does nothing until then.
     */
    private NanoHTTPD nanoHTTPD;
    /**
     * Heartbeat countdown in milliseconds; -1 or any value at or below zero means no countdown is
     * running. Attach and each 0xF003 reply reset it to 30000.
     */
    private int heartbeatTimeout = -1;
    /**
     * Receives the string payloads of 0xF00E, 0xF00F and 0xF01E frames.
     */
    private IRemoteMediaNotice mediaNotice = null;
    /**
     * Receives discovery results and unprompted 0xF000 messages from the looper thread.
     */
    private PeerListener peerListener = null;

    /**
     * recvSequence, resultObj and semaphore form a single-slot mailbox: the looper writes a reply
     * and its sequence under the lock, and the caller waiting on that sequence takes the object
     * out.
     */
    private int recvSequence = -1;
    private Object resultObj = null;
    private Object semaphore = new Object();
    /**
     * Created on the looper thread, not in the constructor, so it stays null until that thread has
     * run; senders either check for null or depend on it being set by then.
     */
    private DatagramSocket socket = null;
    /**
     * Daemon timer that drives HeartbeatTask; it is non-null only while the heartbeat is
     * scheduled.
     */
    private Timer timer = null;

    /**
     * Starts the receive thread at once; that thread creates the socket and schedules the
     * heartbeat, so neither exists when the constructor returns.
     */
    public PeerClientIP(Context context, String peerId) {
        mContext = context;
        new Thread(new UDPMessageLooper(), "UDPMessageLooper").start();
    }

    /**
     * Called from the looper thread for every reply type. It overwrites whatever result is still
     * in the slot, then wakes all waiting callers; each of them checks whether the sequence is its
     * own.
     */
    private void notifyResultObject(int sequence, Object ro) {
        synchronized (semaphore) {
            resultObj = ro;
            recvSequence = sequence;
            Log.i(TAG, "notifyResultObject : " + resultObj);
            semaphore.notifyAll();
        }
    }

    /**
     * The first tick comes after 1000 ms and the next ones every 5000 ms. A second call does
     * nothing while a timer exists.
     */
    private void scheduleHeartbeatTimerTask() {
        Log.i(TAG, "start Heartbeat timer task");
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new HeartbeatTask(), 1000, 5000);
        }

    }

    /**
     * Uses a 4000 ms limit for every request-reply method except installApp, which passes the
     * caller's timeout.
     */
    private Object sendAndWaitForResult(int sequence, DatagramPacket p)
            throws IOException, InterruptedException, TimeoutException {
        return sendAndWaitForResult(sequence, p, 4000);
    }

    /**
     * Sends p and waits until recvSequence equals sequence, then returns the reply object. It
     * throws TimeoutException when the limit passes, and IOException or InterruptedException from
     * the send or the wait.
     */
    private Object sendAndWaitForResult(int sequence, DatagramPacket p, long timeout)
            throws IOException, InterruptedException, TimeoutException {

        long start = SystemClock.uptimeMillis();
        Object tempResultObj = null;

        while (true) {
            synchronized (semaphore) {
                // The packet is sent again at the start of every round, so lost datagrams are
                // retried until the limit is reached.
                socket.send(p);

                // Taking the result clears the slot, but recvSequence keeps its value.
                if (recvSequence == sequence) {
                    tempResultObj = resultObj;
                    resultObj = null;
                    break;
                }

                // Waits at most one second. A notify for any reply, or from detachPeer, ends the
                // wait early, and the loop then checks the sequence again.
                semaphore.wait(1000);

                // Elapsed time is measured from the first send. With the 4000 ms default and
                // nothing waking it, the exception comes after the first one-second wait that ends
                // with more than 4000 ms gone, which is about the fourth or fifth round.
                if ((SystemClock.uptimeMillis() - start) > timeout) {
                    Log.e(TAG, "waitForResultObject timeout!!!");
                    throw new TimeoutException();
                }
            }

            // Read outside the lock. When the reply has still not arrived, the packet goes out
            // once more before the next round sends it again.
            if (recvSequence != sequence) {
                Log.w(TAG, "resend...");
                socket.send(p);
            }
        }

        return tempResultObj;
    }

    /**
     * Cancelling the Timer discards HeartbeatTask; setting the field to null lets
     * scheduleHeartbeatTimerTask create a new one.
     */
    private void stopHeartbeatTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * peerId is expected to hold at least three ';'-separated fields, the same shape the 0x9001
     * discovery handler passes to the listener: sender address, then two fields from the reply.
     * For "h;v;n", h is the destination and v goes into the attach command. Returns -1 for null or
     * short input, otherwise the peer's result code; 0 means attached.
     */
    @Override
    public int attachPeer(String peerId, String token) {
        int result = -1;

        final String[] split = peerId == null ? null : peerId.split(";");
        if (peerId == null || split.length < 3)
            return result;

        Log.i(TAG, "attachPeer >> peerId=" + peerId);
        final String destIP = split[0];
        if (destIP == null)
            return result;

        try {
            // The reply is matched by this header's sequence number and arrives in the looper
            // under the same type, 0x9002.
            Header header = new Header(0x9002);
            byte[] message = Builder.buildCommand_attach(header, split[1]
            );
            DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                    5998);

            // A missing or non-Integer reply throws here and is handled by the catch below, so
            // result stays -1.
            result = (Integer) sendAndWaitForResult(header.getSequence(), p);
            if (result == 0) {
                Intent intent = new Intent("COOL.NSCREEN.ACTION.STATE_CHANGE");
                intent.putExtra("COOL_NSCREEN_EXTRA_PEER_STATE", "PEER_ATTACH");
                intent.putExtra("PEER_INFO", peerId);
                // The success broadcast carries the full peerId string, not just the address.
                mContext.sendStickyBroadcast(intent);

                attachIP = destIP;
                // the receiver has just answered: its heartbeat timeout starts now, not at its first heartbeat
                heartbeatTimeout = 30000;
            }
        } catch (Exception e) {
            // Reached on timeout, send error, unknown host or a bad reply. Any earlier attachment
            // is dropped as well, and a detach broadcast goes out with the result code, which is
            // -1 in all these cases unless the reply was already stored.
            attachIP = null;
            e.printStackTrace();
            if (result != 0) {
                Intent intent = new Intent("COOL.NSCREEN.ACTION.STATE_CHANGE");
                intent.putExtra("COOL_NSCREEN_EXTRA_PEER_STATE", "PEER_DETACH");
                intent.putExtra("RESULT_CODE", result);
                mContext.sendStickyBroadcast(intent);
            }
        }

        return result;
    }

    /**
     * Clears the attachment locally only; nothing is sent to the peer. Always returns 0.
     */
    @Override
    public int detachPeer() {
        Log.i(TAG, "detachPeer>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        attachIP = null;
        // Waking the waiters does not cancel them; each one resends and keeps waiting for its own
        // sequence until its reply or its timeout.
        synchronized (semaphore) {
            semaphore.notifyAll();
            Intent intent = new Intent("COOL.NSCREEN.ACTION.STATE_CHANGE");
            intent.putExtra("COOL_NSCREEN_EXTRA_PEER_STATE", "PEER_DETACH");
            intent.putExtra("RESULT_CODE", -1);
            mContext.sendStickyBroadcast(intent);
        }

        return 0;
    }

    /**
     * Same pattern as the other queries: type 0x900B goes out, and the looper stores the reply as
     * a string under that type. Null means not attached, timed out or failed.
     */
    @Override
    public String getAppVersion(String appId) {
        String result = null;
        String destIP = attachIP;
        Log.i(TAG, "--------------------getAppVersion");
        if (destIP != null) {
            try {
                Header header = new Header(0x900B);
                byte[] message = Builder.buildCommand_QueryAppVersion(header, appId);
                DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                        5998);

                result = (String) sendAndWaitForResult(header.getSequence(), p);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    /**
     * Returns the bare address, not the three-field peerId string given to attachPeer.
     */
    @Override
    public String getAttachedPeerID() {
        return attachIP;
    }

    /**
     * Query with type 0x9013; the looper answers it with the reply's string. Returns null when not
     * attached or on any failure.
     */
    @Override
    public String getCurrentAppID() {
        String result = null;
        String destIP = attachIP;

        if (destIP == null)
            return result;

        try {
            Header header = new Header(0x9013);
            byte[] message = Builder.buildCommand_QueryCurrAppID(header);
            DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                    5998);

            result = (String) sendAndWaitForResult(header.getSequence(), p);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Query with type 0x900F, returning the reply string or null on any failure.
     */
    @Override
    public String getFirmwareVersion() {
        String result = null;
        String destIP = attachIP;
        if (destIP == null)
            return result;

        try {
            Header header = new Header(0x900F);
            byte[] message = Builder.buildCommand_QueryFirmwareVersion(header);
            DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                    5998);

            result = (String) sendAndWaitForResult(header.getSequence(), p);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Query with type 0x900D, returning the reply string or null on any failure.
     */
    @Override
    public String getHardwareVersion() {
        String result = null;
        String destIP = attachIP;
        if (destIP == null)
            return result;

        try {
            Header header = new Header(0x900D);
            byte[] message = Builder.buildCommand_QueryHardwareVersion(header);
            DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                    5998);

            result = (String) sendAndWaitForResult(header.getSequence(), p);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * The same type value is used when the looper passes messages to peerListener.
     */
    @Override
    public int getLocalPeerType() {
        return 0x6001;
    }

    /**
     * Query with type 0x9011, returning the reply string or null on any failure.
     */
    @Override
    public String getPeerIP() {
        String result = null;
        String destIP = attachIP;
        if (destIP == null)
            return result;

        try {
            Header header = new Header(0x9011);
            byte[] message = Builder.buildCommand_QueryIP(header);
            DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                    5998);

            result = (String) sendAndWaitForResult(header.getSequence(), p);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Uses type 0xF010, which the looper also resolves as a string.
     */
    @Override
    public String getRemoteSsid() {
        String result = null;
        String destIP = attachIP;
        if (destIP == null)
            return result;

        try {
            Header header = new Header(0xF010);
            byte[] message = Builder.buildCommand_QuerySSID(header);
            DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                    5998);

            result = (String) sendAndWaitForResult(header.getSequence(), p);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Fixed results: getVcode gives null, setCurrentAppID -1, isNetworkAvaiable 0, and the render
     * setters 0 without storing their argument.
     */
    @Override
    public String getVcode() {
        return null;
    }

    /**
     * Returns the Integer reply to type 0x901B. It returns -1 when not attached or when the wait
     * fails, because the catch leaves the initial value in place.
     */
    @Override
    public int getWiFiMode() {
        int result = -1;
        String destIP = attachIP;
        if (destIP != null) {
            try {
                Header header = new Header(0x901B);
                byte[] message = Builder.buildCommand_QueryWiFiMode(header);
                DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                        5998);

                result = (Integer) sendAndWaitForResult(header.getSequence(), p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Set by installApp2 and kept afterwards, so later plain installApp calls report to the same
     * callback.
     */
    private IRemoteProgressNotice progressCallback;

    /**
     * Installs in two requests. First 0x9007 is sent with the APK URL; a non-zero reply ends the
     * install with that code. After a 2 second pause, 0x9008 is sent with the same URL, and its
     * reply is treated as a progress value. Both waits use the caller's timeout in milliseconds.
     */
    @Override
    public int installApp(String apkPath, int timeout) {
        int result = -1;
        String destIP = attachIP;
        Log.i(TAG, "--------------------installApp");
        if (destIP == null)
            return result;


        String dir = "";
        if (!apkPath.toLowerCase().startsWith("http://")) {
            Log.i(TAG, "--------------------installApp  startHttpServer");
            File apkFile = new File(apkPath).getAbsoluteFile();
            String apkDir = apkFile.getParent();
            if (apkDir == null)
                apkDir = "/";
            // Reuses a running server if there is one, otherwise starts one on port 8033 rooted at
            // the APK's folder. A start failure returns -1.
            if (NanoHTTPD.getInstance() == null && startHttpServer(apkDir, 8033) != 0)
                return result;
            // The server's current document directory is saved here so that every exit path below
            // can restore it.
            dir = NanoHTTPD.getInstance().getDocumentDir();
            NanoHTTPD.getInstance().setDocumentDir(apkDir);
            apkPath = "http://" + PeerTools.getLocalIpAddress(mContext) + ":" + NanoHTTPD.getInstance().getPort()
                    + "/" + apkFile.getName();
        }
        Header header = new Header(0x9007);
        byte[] message = Builder.buildCommand_InstallAPK(header, apkPath);
        DatagramPacket p;

        try {
            p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP), 5998);
            // A timeout or a bad reply leaves result at -1, which the check below treats like a
            // refusal.
            result = (Integer) sendAndWaitForResult(header.getSequence(), p, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != 0) {
            if (!apkPath.toLowerCase().startsWith("http://")) {
            }
            if (NanoHTTPD.getInstance() != null) NanoHTTPD.getInstance().setDocumentDir(dir);
            return result;
        } else {
            if (!apkPath.toLowerCase().startsWith("http://")) {
            }
            if (NanoHTTPD.getInstance() != null) NanoHTTPD.getInstance().setDocumentDir(dir);
        }
        // Fixed 2 second gap between the two install requests.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Builds the follow-up request with a new header and sequence but the same URL.
        header = new Header(0x9008);
        message = Builder.buildCommand_InstallAPK(header, apkPath);
        try {
            p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP), 5998);
            result = (Integer) sendAndWaitForResult(header.getSequence(), p, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback gets the raw second reply, -1 included, before it is mapped to a return
        // value.
        if (progressCallback != null) {
            try {
                progressCallback.onProgress(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Mapping of the second reply: a negative value is returned as is, 100 or more becomes 0
        // (success), and 0 to 99 is returned unchanged. For example, 100 gives 0, 42 gives 42 and
        // -3 gives -3.
        if (result < 0) {
            if (!apkPath.toLowerCase().startsWith("http://")) {
            }
            if (NanoHTTPD.getInstance() != null) NanoHTTPD.getInstance().setDocumentDir(dir);
            return result;
        } else if (result >= 100)  //success
        {
            if (!apkPath.toLowerCase().startsWith("http://")) {
            }
            if (NanoHTTPD.getInstance() != null) NanoHTTPD.getInstance().setDocumentDir(dir);
            return 0;
        } else {
            if (!apkPath.toLowerCase().startsWith("http://")) {
            }
            if (NanoHTTPD.getInstance() != null) NanoHTTPD.getInstance().setDocumentDir(dir);
        }
        return result;
    }

    /**
     * Stores the callback in a field shared across calls, then runs the normal install.
     */
    @Override
    public int installApp2(String apkPath, int timeout, IRemoteProgressNotice Callback) {
        progressCallback = Callback;
        return installApp(apkPath, timeout);
    }

    @Override
    public int isNetworkAvaiable() {
        return 0;
    }

    /**
     * Broadcasts a 0x9001 request to searchAddress and returns 0 at once, even when the socket is
     * not yet created or the send fails. Replies come in through the looper's 0x9001 case and
     * reach peerListener. HeartbeatTask sends the same broadcast on every tick.
     */
    @Override
    public int searchPeer() {
        Header header = new Header(0x9001);
        byte[] message = Builder.build(header);
        DatagramPacket p;
        try {
            p = new DatagramPacket(message, message.length, InetAddress.getByName(searchAddress),
                    5998);
            // Before the looper thread has created the socket, the search is skipped without an
            // error.
            if (socket != null) {
                socket.send(p);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Sends a caller-built message and waits for the reply with the sequence stored in its first
     * four bytes. The wait uses the 4000 ms default, not the timeout argument. Returns 0 when any
     * reply with that sequence arrives, whatever its content, and -1 when not attached, on failure
     * or on timeout.
     */
    @Override
    public int sendMessage(int messageType, byte[] message, int timeout) {
        int result = -1;
        String destIP = attachIP;
        if (destIP != null) {
            // the sequence number is the big-endian int in the first four bytes
            int sequence = 0;
            try {
                // For leading bytes 00 00 01 02 the loop gives sequence 258. A message shorter
                // than four bytes throws inside the loop, and the method returns -1 before
                // anything is sent.
                for (int i = 0; i < 4; i++) {
                    int shift = (3 - i) * 8;
                    sequence |= (message[i] & 0xFF) << shift;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            try {
                DatagramPacket p = new DatagramPacket(message, message.length,
                        InetAddress.getByName(destIP), 5998);
                sendAndWaitForResult(sequence, p);
                result = 0;
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        return result;
    }

    /**
     * Sends once with no reply matching. A result of 0 only means the packet was given to the
     * socket, or that it was dropped because the socket did not exist yet.
     */
    @Override
    public int sendMessageNoWait(int messageType, byte[] message, int timeout) {
        int result = -1;
        String destIP = attachIP;
        if (destIP != null) {
            try {
                DatagramPacket p = new DatagramPacket(message, message.length,
                        InetAddress.getByName(destIP), 5998);

                if (socket != null) {
                    socket.send(p);
                }
                result = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public int setCurrentAppID(String appId) {
        return -1;
    }

    /**
     * Works only on a server started through startHttpServer in this object; otherwise it returns
     * -1.
     */
    @Override
    public int setHttpServerRootDir(String rootPath) {
        int result = -1;
        if (nanoHTTPD != null) {
            nanoHTTPD.setDocumentDir(new File(rootPath));
            result = 0;
        }

        return result;
    }

    /**
     * Replaces the previous listener; null turns off discovery and message forwarding.
     */
    @Override
    public int setListener(PeerListener listener) {
        this.peerListener = listener;
        return 0;
    }

    @Override
    public int setMediaNotice(IRemoteMediaNotice notice) {
        mediaNotice = notice;
        return 0;
    }

    @Override
    public int setMediaRender(IRemoteMediaRender remoteMediaRender) {
        return 0;
    }

    @Override
    public int setPhotoRender(IRemotePhotoRender remotePhotoRender) {
        return 0;
    }

    /**
     * Keeps the started server in nanoHTTPD. Returns 0 on success or -1 when starting throws
     * IOException.
     */
    @Override
    public int startHttpServer(String rootPath, int port) {
        int result = 0;
        try {
            nanoHTTPD = NanoHTTPD.startServer(port, new File(rootPath));
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Sends the WiFi setup as type 0x9005. The looper's handling of that reply also clears
     * attachIP and broadcasts a detach, so a successful call leaves this client unattached.
     */
    @Override
    public int startWiFi(String ssid, String pwd, String staticIP) {
        int result = -1;
        String destIP = attachIP;
        if (destIP != null) {
            try {
                Header header = new Header(0x9005);
                byte[] message = Builder.buildCommand_SetupWiFi(header, ssid, pwd, staticIP);
                DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                        5998);

                result = (Integer) sendAndWaitForResult(header.getSequence(), p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stops the static server instance; the nanoHTTPD field keeps its old reference.
     */
    @Override
    public int stopHttpServer() {
        NanoHTTPD.stopServer();
        return 0;
    }

    /**
     * Sends the package name as type 0x9009 and returns the Integer reply, or -1 when not attached
     * or on failure.
     */
    @Override
    public int uninstallApp(String pkgName) {
        int result = -1;
        String destIP = attachIP;
        Log.i(TAG, "--------------------uninstallApp");
        if (destIP != null) {
            try {
                Header header = new Header(0x9009);
                byte[] message = Builder.buildCommand_UninstallAPK(header, pkgName);
                DatagramPacket p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                        5998);

                result = (Integer) sendAndWaitForResult(header.getSequence(), p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The only receiver: replies are routed by header data type. Types answered with a code go to
     * notifyResultObject as an Integer; query types go as a string. Discovery, unprompted
     * messages, heartbeat replies and media notices have their own cases.
     */
    private class UDPMessageLooper implements Runnable {

        @Override
        public void run() {
            try {
                // Opened on an ephemeral port with broadcast enabled, so the search to
                // searchAddress can be sent and replies come back to the same socket.
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                socket.setReuseAddress(true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Scheduled even when the socket could not be created; HeartbeatTask checks for a null
            // socket before each send.
            scheduleHeartbeatTimerTask();

            // When the socket cannot be created, the loop never starts; nothing in this class sets
            // it back to null afterwards.
            while (socket != null) {
                // A fresh buffer for each datagram keeps the array given to peerListener from
                // being overwritten by the next receive.
                byte[] buf = new byte[4096];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                byte[] data = null;
                try {
                    socket.receive(p);
                    Intent intent = null;
                    data = p.getData();
                    Header header = Resolver.getHeader(data);
                    switch (header.getDataType()) {
                        // Discovery reply: the peer info is split on ';' and its second field is
                        // used as the preferences key.
                        case 0x9001: {
                            SharedPreferences sp = mContext.getSharedPreferences("peer_config",
                                    Context.MODE_PRIVATE);
                            String peerInfo = Resolver.getPeerInfo(data);
                            final String[] split = peerInfo.split(";");
                            // The sender's address is taken from the datagram, not from the
                            // payload, so the peerId below holds the address that really answered.
                            String ip = p.getAddress().getHostAddress();
                            String vCode = split[1];
                            // a known peer answered from a new address: update the stored entry
                            if (sp.contains(vCode)) {
                                String peerIdStr = sp.getString(vCode, "");
                                if (!"".equals(peerIdStr)) {
                                    final String[] ipSplit = peerIdStr.split(";");
                                    // Only entries with at least five fields are rewritten. For a
                                    // stored "a;old;c;d;e", a reply from "new" stores
                                    // "a;new;c;d;e"; fields after the fifth are dropped.
                                    if (ipSplit.length > 4) {
                                        if (!ipSplit[1].equals(ip)) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append(ipSplit[0]).append(";").append(ip).append(";")
                                                    .append(ipSplit[2]).append(";").append(ipSplit[3])
                                                    .append(";")
                                                    .append(ipSplit[4]);
                                            sp.edit().putString(vCode, sb.toString()).commit();
                                        }
                                    }
                                }
                            }
                            // Builds the three-field "address;field1;field2" form that attachPeer
                            // parses, and wraps it in a message with the same header before it is
                            // handed to the listener.
                            String peerId = ip + ";" + split[1] + ";" + split[2];
                            byte[] msg = Builder.build(header, peerId);

                            if (peerListener != null) {
                                try {
                                    peerListener.onMessage(0x6001, msg, msg.length);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                        case 0x9002:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        case 0x9003:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        case 0x9004:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        // The reply to startWiFi's request first wakes the waiting caller, then
                        // ends the attachment and broadcasts a detach.
                        case 0x9005:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            attachIP = null;
                            intent = new Intent("COOL.NSCREEN.ACTION.STATE_CHANGE");
                            intent.putExtra("COOL_NSCREEN_EXTRA_PEER_STATE", "PEER_DETACH");
                            intent.putExtra("RESULT_CODE", -1);
                            mContext.sendStickyBroadcast(intent);
                            break;

                        case 0x9007:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        case 0x9008:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        case 0x9009:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        // The query replies 0x900B, 0x900D, 0x900F, 0x9011 and 0x9013 are passed
                        // on as strings; the calling methods cast them to String.
                        case 0x900B:
                            notifyResultObject(header.getSequence(), Resolver.getResultString(data));
                            break;

                        case 0x900D:
                            notifyResultObject(header.getSequence(), Resolver.getResultString(data));
                            break;

                        case 0x900F:
                            notifyResultObject(header.getSequence(), Resolver.getResultString(data));
                            break;

                        case 0x9011:
                            notifyResultObject(header.getSequence(), Resolver.getResultString(data));
                            break;

                        case 0x901B:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        case 0x9013:
                            notifyResultObject(header.getSequence(), Resolver.getResultString(data));
                            break;

                        // 0xF000 is used two ways: a code of 0 is the reply to a waiting
                        // sendMessage, and any other code marks a message from the peer that goes
                        // to the listener as the whole receive buffer.
                        case 0xF000: {
                            int messageType = Resolver.getResultCode(data);
                            if (messageType == 0) {
                                notifyResultObject(header.getSequence(), messageType);
                            } else {
                                // 通知应用层有消息到了
                                if (peerListener != null) {
                                    try {
                                        Log.e(TAG, "[sequence] start onMessage....");
                                        peerListener.onMessage(0x6001, data, data.length);
                                        Log.e(TAG, "[sequence] end onMessage....");
                                    } catch (Exception e) {
                                        Log.e(TAG, "peerListener.onMessage error.... ", e);
                                    }
                                }
                            }
                        }
                        break;

                        case 0xF001:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        // A heartbeat reply only restarts the countdown; it does not restore an
                        // attachment that has already been cleared.
                        case 0xF003:
                            heartbeatTimeout = 30000;
                            break;

                        case 0xF004:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF009:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF00A:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF00B:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF00C:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF00D:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        // The media notice cases always report code 0 along with the reply string,
                        // and a failing callback is only logged.
                        case 0xF00E:
                            if (mediaNotice != null) {
                                try {
                                    String result1 = Resolver.getResultString(data);
                                    mediaNotice.onInfoReceive(0, result1);
                                } catch (Exception e) {
                                    Log.e(TAG, "mediaNotice.onInfoReceive error.... ", e);
                                }
                            }
                            break;

                        case 0xF00F:
                            if (mediaNotice != null) {
                                try {
                                    String result1 = Resolver.getResultString(data);
                                    mediaNotice.onInfoReceive(0, result1);
                                } catch (Exception e) {
                                    Log.e(TAG, "mediaNotice.onInfoReceive error.... ", e);
                                }
                            }
                            break;

                        case 0xF010:
                            notifyResultObject(header.getSequence(), Resolver.getResultString(data));
                            break;

                        case 0xF012:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF013:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF014:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF015:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF016:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        case 0xF018:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF019:
                            notifyResultObject(header.getSequence(), Resolver.getResultString(data));
                            break;

                        case 0xF01A:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF01B:
                            notifyResultObject(header.getSequence(), Resolver.getResultString(data));
                            break;

                        case 0xF01D:
                            notifyResultObject(header.getSequence(), new Integer(Resolver.getResultCode(data)));
                            break;

                        case 0xF01E:
                            if (mediaNotice != null) {
                                try {
                                    String result1 = Resolver.getResultString(data);
                                    mediaNotice.onInfoReceive(0, result1);
                                } catch (Exception e) {
                                    Log.e(TAG, "mediaNotice.onInfoReceive error.... ", e);
                                }
                            }
                            break;

                        case 0xF01F:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF020:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF021:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF023:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF024:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF025:
                            notifyResultObject(header.getSequence(), Resolver.getResultCode(data));
                            break;

                        case 0xF026:
                            notifyResultObject(header.getSequence(), Resolver.getResultString(data));
                            break;

                        // Unknown frame types are logged and dropped; no waiting caller is woken.
                        default:
                            Log.e(TAG, "Unknown UDP frame type!!!");
                            break;
                    }

                } catch (Exception e) {
                    // Any failure in decoding or handling a single datagram is caught here, so the
                    // loop keeps receiving.
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Runs on the timer thread every 5000 ms. Each tick sends a heartbeat when attached, then a
     * search broadcast, then advances the timeout countdown.
     */
    private class HeartbeatTask extends TimerTask {

        @Override
        public void run() {
            try {
                DatagramPacket p;
                // Copied once so that the heartbeat send and the check for an attachment use the
                // same address.
                String destIP = attachIP;
                if (destIP != null) {
                    Header header = new Header(0xF003);
                    byte[] message = Builder.build(header);
                    p = new DatagramPacket(message, message.length, InetAddress.getByName(destIP),
                            5998);

                    if (socket != null) {
                        socket.send(p);
                    }
                }

                // The search goes out on every tick whether attached or not, so discovery results
                // reach peerListener regularly.
                Header header = new Header(0x9001);
                byte[] message = Builder.build(header);
                p = new DatagramPacket(message, message.length,
                        InetAddress.getByName(searchAddress), 5998);
                if (socket != null) {
                    socket.send(p);
                }

                // Counts down only while the value is positive. A tick that brings it to zero or
                // below detaches, and counting then stops until an attach or a heartbeat reply
                // sets it back to 30000. As an example, a period of 5000 would detach on the sixth
                // tick without a reply.
                if (heartbeatTimeout > 0 && (heartbeatTimeout -= HEART_BEAT_PERIOD) <= 0) {
                    Log.e(TAG, "Heartbeat timeout!!!");

                    // 服务器的心跳超时了
                    attachIP = null;
                    // Announces the loss with the same detach broadcast and result code -1 that
                    // detachPeer uses.
                    Intent intent = new Intent("COOL.NSCREEN.ACTION.STATE_CHANGE");
                    intent.putExtra("COOL_NSCREEN_EXTRA_PEER_STATE", "PEER_DETACH");
                    intent.putExtra("RESULT_CODE", -1);
                    mContext.sendStickyBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
