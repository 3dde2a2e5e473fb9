/*
 * Wraps a native user session held as a long handle. The address and port constructor opens it
 * through initUserSession and then sets the debug flag. The native data methods (push, commit,
 * count, get, clean) are called on this object. releaseSession clears the handle once, and
 * finalize calls it as a fallback.
 */
package com.nordelor.player.vip.jni;

import com.nordelor.player.util.Log;

public class Session {

    // Loads the native libraries when the class is first used.

    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("coolbase");
        System.loadLibrary("coolbase_jni");
    }

    private long sessionId = 0;

    /**
     * Leaves the handle at zero, so releaseSession does nothing for this object.
     */
    public Session() {
    }

    public Session(String address, int port) {
        this(address, port, false);
    }

    public Session(String address, int port, boolean isDebugEnable) {
        sessionId = initUserSession(address, port);
        setDebugEnable(isDebugEnable);

        Log.d("Session", "m_sessionID: " + sessionId);
    }

    /**
     * sessionId is reset here, so a later finalize does not pass the same handle to clearUserSession
     * again.
     */
    public synchronized void releaseSession() {
        // Zero means the session was never opened or has already been cleared. Because the method
        // is synchronized, two threads cannot clear the same handle.
        if (sessionId != 0) {
            clearUserSession(sessionId);
            sessionId = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        releaseSession();
    }

    public SessionData fetchData(int type, int index) {
        // Always passes 0 as the remove argument to getData.
        return getData(type, index, 0);
    }

    /**
     * Native
     */
    private native long initUserSession(String address, int port);

    private native void clearUserSession(long sessionID);

    public native void cleanData();

    public native long getDataCount(int type);

    public native SessionData getData(int type, int index, int remove);

    public native void pushData(int type, String str, int len);

    public native void pushData(int type, short code);

    public native void pushData(int type, int value);

    public native void pushData(int type, long value);

    public native int commitData(short msgId);

    public native void setDebugEnable(boolean isDebugEnable);

}
