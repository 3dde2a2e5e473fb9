/*
 * Wraps a native media player behind PlayerBase and keeps one shared instance, built on the first
 * getInstance call after the static block has loaded the native libraries. The native side reports
 * through postEventFromNative, and the event type picks the route. Preview events update static
 * flags and go into a blocking queue, which callers drain with getEvent after startCreatePreview.
 * All other events go to a Handler as Messages. Preview pixels and metadata are first copied into
 * mAdapterMediaInfo by fillPreviewField and later turned into a MediaInfo and a thumbnail Bitmap
 * by formatMediaInfo.
 */
package com.nordelor.player;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.SystemUtility;
import com.nordelor.player.util.db.AdapterMediaInfo;
import com.nordelor.player.util.db.MediaInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NativePlayerN implements PlayerBase {

    /**
     * Created lazily by getInstance and returned by every later call, so listeners, handler and
     * native state are shared by all callers.
     */
    private static NativePlayerN playerN = null;
    private static PlayerBase.OnCreatePreviewCompleteListener mOnCreatePreviewCompleteListener = null;
    public static final String TAG = "NativePlayerN";
    /**
     * Holds the preview pixel array so fillPreviewField can reuse it across previews. The garbage
     * collector may clear it under memory pressure, and fillPreviewField then allocates a new one.
     */
    private SoftReference softReference = null;
    /**
     * Filled by fillPreviewField and consumed by formatMediaInfo. formatMediaInfo and
     * reasePreviewFields both set it to null.
     */
    public AdapterMediaInfo mAdapterMediaInfo = new AdapterMediaInfo();

    public static String[] audiocodec = { "UNKNOWN", "PCM", "AMR", "RA",
            "DPCM", "MP2", "MP3", "AAC", "AC3", "DTS", "VORBIS", "DVAUDIO",
            "WMAV1", "WMAV2", "MACE3", "MACE6", "VMDAUDIO", "SONIC",
            "SONIC_LS", "FLAC", "MP3ADU", "MP3ON4", "SHORTEN", "ALAC",
            "WESTWOOD_SND1", "GSM", "QDM2", "COOK", "TRUESPEECH", "TTA",
            "SMACKAUDIO", "QCELP", "WAVPACK", "DSICINAUDIO", "IMC",
            "MUSEPACK7", "MLP", "GSM_MS", "ATRAC3", "VOXWARE", "APE",
            "NELLYMOSER", "MUSEPACK8", "SPEEX", "WMAVOICE", "WMAPRO",
            "WMALOSSLESS", "ATRAC3P", "EAC3", "SIPR", "MP1", "TWINVQ",
            "TRUEHD", "MP4ALS", "ATRAC1", "BINKAUDIO_RDFT", "BINKAUDIO_DCT",
            "AAC_LATM", "QDMC", "CELT" };
    public static String[] videocodec = { "UNKNOWN", "MPEG1", "MPEG2",
            "MPEG2_XVMC", "H261", "H263", "RV10", "RV20", "MJPEG", "MJPEGB",
            "LJPEG", "SP5X", "JPEGLS", "MPEG4", "RAWVIDEO", "MSMPEG4V1",
            "MSMPEG4V2", "MSMPEG4V3", "WMV1", "WMV2", "H263P", "H263I",
            "FLV1", "SVQ1", "SVQ3", "DVVIDEO", "HUFFYUV", "CYUV", "H264",
            "INDEO3", "VP3", "THEORA", "ASV1", "ASV2", "FFV1", "4XM", "VCR1",
            "CLJR", "MDEC", "ROQ", "INTERPLAY_VIDEO", "XAN_WC3", "XAN_WC4",
            "RPZA", "CINEPAK", "WS_VQA", "MSRLE", "MSVIDEO1", "IDCIN", "8BPS",
            "SMC", "FLIC", "TRUEMOTION1", "VMDVIDEO", "MSZH", "ZLIB",
            "QTRLE", "SNOW", "TSCC", "ULTI", "QDRAW", "VIXL", "QPEG",
            "PNG", "PPM", "PBM", "PGM", "PGMYUV", "PAM", "FFVHUFF",
            "RV30", "RV40", "VC1", "WMV3", "LOCO", "WNV1", "AASC",
            "INDEO2", "FRAPS", "TRUEMOTION2", "BMP", "CSCD", "MMVIDEO", "ZMBV",
            "AVS", "SMACKVIDEO", "NUV", "KMVC", "FLASHSV", "CAVS", "JPEG2000",
            "VMNC", "VP5", "VP6", "VP6F", "TARGA", "DSICINVIDEO",
            "TIERTEXSEQVIDEO", "TIFF", "GIF", "FFH264", "DXA", "DNXHD", "THP",
            "SGI", "C93", "BETHSOFTVID", "PTX", "TXD", "VP6A", "AMV", "VB",
            "PCX", "SUNRAST", "INDEO4", "INDEO5", "MIMIC", "RL2", "8SVX_EXP",
            "8SVX_FIB", "ESCAPE124", "DIRAC", "BFI", "CMV", "MOTIONPIXELS",
            "TGV", "TGQ", "TQI", "AURA", "AURA2", "V210X", "TMV", "V210",
            "DPX", "MAD", "FRWU", "FLASHSV2", "CDGRAPHICS", "R210", "ANM",
            "BINKVIDEO", "IFF_ILBM", "IFF_BYTERUN1", "KGV1", "YOP", "VP8",
            "PICTOR", "ANSI", "A64_MULTI", "A64_MULTI5", "R10K", "MXPEG",
            "LAGARITH", "PRORES", "JV", "DFA", "8SVX_RAW" };

    static {
        // Element 0 is cast to Integer and element 1 to String below. Together they pick the
        // library build for the device, giving names like "ffmpeg-" followed by the number and the
        // suffix.
        Object[] obj = SystemUtility.getArmArchitecture();
        Log.i(TAG, "arch[0]:" + obj[0]);
        Log.i(TAG, "arch[1]:" + obj[1]);
        // The ffmpeg library is loaded before the player library, and both are loaded before any
        // native method of this class is called.
        System.loadLibrary(String.format("ffmpeg-%d%s", (Integer) obj[0],
                (String) obj[1]));
        System.loadLibrary(String.format("player-%d%s", (Integer) obj[0],
                (String) obj[1]));
        // Runs only after both loadLibrary calls, because a native method cannot be bound until
        // its library is loaded.
        classInitNative();
    }

    /**
     * Static preview state, written by postEventFromNative, startCreatePreview, stopCreatePreview
     * and the public setters, and read through the static is… accessors. It is not tied to one
     * instance.
     */
    private static boolean createPictureError = false;
    private static boolean isCreatedPictrue = false;
    private static boolean isCreatedPictrueClosed = true;

    // 播放事件常量值定义
    public static final int ON_PREPARED = 1;
    public static final int ON_CLOSED = 2;
    public static final int ON_COMPLETION = 3;
    public static final int ON_BEGIN_BUFFERING = 4;
    public static final int ON_END_BUFFERING = 5;
    public static final int ON_BUFFERING_UPDATE = 6;
    public static final int ON_VIDEO_SIZE_CHANGED = 7;
    public static final int ON_PREVIEW_STARTED = 8;
    public static final int ON_PREVIEW_CAPTURED = 9;
    public static final int ON_PREVIEW_STOPPED = 10;
    public static final int ON_NOTIFY_SEEK_POSITION = 11;
    public static final int ON_NOTIFY_READ_INDEX = 12;
    public static final int ON_ERROR = 13;
    public static final int ON_SEEK_COMPLETE = 14;

    /**
     * Only an ON_ERROR event whose arg1 equals this value is routed to the preview queue. Every
     * other error goes to the Handler.
     */
    public static final int E_BADPREVIEW = -8;

    int mVideoWidth = 0;
    int mVideoHeight = 0;
    PlayerBase.OnBufferingUpdateListener mOnBufferingUpdateListener;
    PlayerBase.OnCompletionListener mOnCompletionListener;
    PlayerBase.OnErrorListener mOnErrorListener;
    PlayerBase.OnInfoListener mOnInfoListener;
    PlayerBase.OnPreparedListener mOnPreparedListener;
    PlayerBase.OnSeekCompleteListener mOnSeekCompleteListener;
    PlayerBase.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private ItemProvider mCoolPlayer;
    private Surface mSurface = null;
    /**
     * Normally true. reset(false) clears it, so the next setDataSource replays events instead of
     * opening a stream, and the next seekTo is skipped and sets it back to true.
     */
    private boolean isPlayGone = true;

    private Handler mHandler = null;

    private String mHash = null;

    private static native void classInitNative();

    public static native int getChannelCount();

    public static native int getSamplingRate();

    public static native int getBytePerSample();

    private native int playerplay();

    private native int playerclose();

    private native int playeropen(String path, double start_time, int index);

    private native boolean playerIsClosed();

    private native boolean playerIsOpened();

    private native boolean playerIsPlaying();

    private native boolean playerIsPaused();

    private native boolean playerIsPreviewing();

    private native void playernative_setup();

    private native void playernative_release();

    private native int playerseek(double time);

    private native int playergetCurrentTime();

    private native int playergetDuration();

    private native int playerpause();

    public native int playercreate();

    private native int playerattach(Surface surface);

    public native void startDrawFrame();

    private native int playerdetach();

    private native int playersetVideoMode(int mode);

    public native int startpreview(String path);

    private native int getPictureData(byte[] by, int length);

    private native int getNativePreviewData(byte[] bytes, int length);

    private native int playergetVideoWidth();

    private native int playergetVideoHeight();

    private native int playergetVideoStreamCount();

    private native int playergetAudioStreamCount();

    private native int playergetSubtitleStreamCount();

    private static native int getVideoRate();

    private static native int getAudioRate();

    private native static String getStat();

    private native int startScreenshot();

    private static native int respondEvent(int msec);

    public static native String getVersion();

    private native void _reset();

    /**
     * The handler is assigned before the native calls, so events the native side posts during
     * setup or create pass the null check in postEventFromNative instead of being dropped.
     */
    private NativePlayerN() {
        mHandler = getHandler();
        playernative_setup();
        playercreate();
    }

    private Handler getHandler() {
        return new NativePlayerEventHandler(this);
    }

    /**
     * Routes native events. Preview started, captured, stopped and bad-preview errors update the
     * static flags and are put in eventBlockingQueue for getEvent. Any other event, including
     * ON_ERROR with a different arg1, is forwarded to mHandler as a Message carrying what, arg1
     * and arg2.
     */
    public void postEventFromNative(int what, int arg1, int arg2) {

        Log.d(TAG, "what = " + what + " arg1 = " + arg1 + " arg2 = " + arg2);

        if (what == ON_PREVIEW_STARTED) {
            isCreatedPictrue = false;
            createPictureError = false;
            try {
                eventBlockingQueue.put(ON_PREVIEW_STARTED);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "ON_PREVIEW_STARTED  ****************** what = " + what
                    + " arg1 = " + arg1 + " arg2 = " + arg2);
        } else if (what == ON_PREVIEW_CAPTURED) {
            isCreatedPictrue = true;
            Log.d(TAG, "ON_PREVIEW_CAPTURED  ****************** what = " + what
                    + " arg1 = " + arg1 + " arg2 = " + arg2);
            try {
                eventBlockingQueue.put(ON_PREVIEW_CAPTURED);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (what == ON_PREVIEW_STOPPED) {
            isCreatedPictrue = false;
            isCreatedPictrueClosed = true;
            Log.d(TAG, "ON_PREVIEW_STOPPED  ****************** what = " + what
                    + " arg1 = " + arg1 + " arg2 = " + arg2);
            try {
                eventBlockingQueue.put(ON_PREVIEW_STOPPED);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if ((what == ON_ERROR) && (arg1 == E_BADPREVIEW)) {
            createPictureError = true;
            isCreatedPictrue = false;
            isCreatedPictrueClosed = true;
            Log.d(TAG, "ON_ERROR E_BADPREVIEW  ****************** what = "
                    + what + " arg1 = " + arg1 + " arg2 = " + arg2);
            try {
                eventBlockingQueue.put(E_BADPREVIEW);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // If replaceHandler or release has left no handler, the event is only logged.
            if (mHandler != null) {
                Message msg2 = mHandler.obtainMessage(what, arg1, arg2);
                mHandler.sendMessage(msg2);
            }

            if (what == ON_VIDEO_SIZE_CHANGED) {
                Log.i(TAG,
                        "--------------Recieve video size change event from native! ------------------");
                Log.i(TAG, "--------------waiting begine ------------------");
                Log.i(TAG, "--------------waiting end ------------------");
            }

        }
    }

    private String getHash(String url) {
        if (url == null)
            return "";
        String[] strs = url.split("/");
        if (strs.length == 6 || strs.length == 5) {

            String hash = strs[4];
            if (hash != null && !hash.trim().equals("")) {
                return DownloadTaskManager.getInstance().qnet_httpHashToCoolHash(hash);
            } else
                return "";

        }
        return "";
    }

    /**
     * The first call also runs the static block, loading the libraries, and the constructor's
     * native setup.
     */
    public static NativePlayerN getInstance() {
        if (playerN == null) {
            playerN = new NativePlayerN();
        }
        return playerN;
    }

    public static boolean isPreviewError() {
        return createPictureError;
    }

    public static boolean isPreviewPictrueCreated() {
        return isCreatedPictrue;
    }

    public static boolean isPreviewStopped() {
        return isCreatedPictrueClosed;
    }

    public static void setOnCreatePreviewCompleteListener(
            PlayerBase.OnCreatePreviewCompleteListener listener) {
        mOnCreatePreviewCompleteListener = listener;
    }

    /**
     * Lets callers override the flag that postEventFromNative otherwise sets on capture.
     */
    public static void setPreviewCreatePicture(boolean isCreatePicture) {
        isCreatedPictrue = isCreatePicture;
    }

    public static void setPreviewStopped(boolean isStopped) {
        isCreatedPictrueClosed = isStopped;
    }

    /**
     * Discards queued preview events, so a later getEvent does not return an event left over from
     * an earlier preview.
     */
    public void clearEvent() {
        eventBlockingQueue.clear();
    }

    @Override
    public void close() {
        Log.i(TAG, "close() called!!!!!!!!!!!!!!!!!!!!");
        playerclose();
    }

    /**
     * Starts a fresh AdapterMediaInfo on each call, so values from an earlier preview never mix
     * in. The codec value is stored as the bitrate and the type as the sampling rate, and
     * formatMediaInfo reads them back under those same names.
     */
    public void fillPreviewField(int width, int height, int strides,
            int bitcount, int codec, int type, double duration, String artist,
            String title, String album) {
        mAdapterMediaInfo = new AdapterMediaInfo();
        mAdapterMediaInfo.setWidth(width);
        mAdapterMediaInfo.setHeight(height);
        mAdapterMediaInfo.setStride(strides);
        mAdapterMediaInfo.setFormat(bitcount);
        mAdapterMediaInfo.setBitrate(codec);
        mAdapterMediaInfo.setSamplingrate(type);
        mAdapterMediaInfo.setDuration(duration);
        mAdapterMediaInfo.setAlbum(album);
        mAdapterMediaInfo.setArtist(artist);
        mAdapterMediaInfo.setTitle(title);
        byte[] buffer = null;
        // Reuses the softly held array when it still exists and holds at least strides*height
        // bytes. For example, strides 640 and height 480 need 307200 bytes, so a 200000-byte array
        // is replaced and a 400000-byte one is kept.
        if (softReference == null) {
            buffer = new byte[strides * height];
            softReference = new SoftReference(buffer);
        } else {
            buffer = (byte[]) softReference.get();
        }
        if (buffer == null) {
            buffer = new byte[strides * height];
            softReference = new SoftReference(buffer);
        } else if (buffer.length < strides * height) {
            buffer = new byte[strides * height];
            softReference = new SoftReference(buffer);
        }
        // The native side fills the first strides*height bytes. A reused, larger array keeps stale
        // bytes past that point.
        getNativePreviewData(buffer, strides * height);
        mAdapterMediaInfo.setContent(buffer);
    }

    @Override
    protected void finalize() {
        playernative_release();
    }

    /**
     * Copies the metadata stored by fillPreviewField into mi, and for type 1 also builds a 160x120
     * thumbnail. It returns null when mi or the stored info is null, or when no bitmap applies.
     */
    public Bitmap formatMediaInfo(MediaInfo mi) {
        Log.i(TAG, "formatMediaInfo");
        Bitmap bitmap = null;
        if (mi != null && mAdapterMediaInfo != null) {
            int width = mAdapterMediaInfo.getWidth();
            int height = mAdapterMediaInfo.getHeight();

            Log.i(TAG, "formatMediaInfo mAdapterMediaInfo");

            mi.setAlbum(mAdapterMediaInfo.getAlbum());
            mi.setArtist(mAdapterMediaInfo.getArtist());
            mi.setTitle(mAdapterMediaInfo.getTitle());
            mi.setBitrate(mAdapterMediaInfo.getBitrate());
            mi.setSamplerate(mAdapterMediaInfo.getSamplingrate());
            mi.setDuration((int) mAdapterMediaInfo.getDuration());
            mi.setWidth(width);
            mi.setHeight(height);

            byte[] buffer = mAdapterMediaInfo.getContent();

            // copyPixelsFromBuffer reads width*height*2 bytes for RGB_565 and throws if the buffer
            // is shorter. The stride times height from fillPreviewField must therefore cover that.
            if (buffer != null && 1 == mi.getType() && width > 0
                    && height > 0) {
                ByteBuffer bbj = ByteBuffer.wrap(buffer);
                Bitmap bmj = Bitmap.createBitmap(width, height,
                        Bitmap.Config.RGB_565);
                bmj.copyPixelsFromBuffer(bbj);
                // createScaledBitmap makes a new bitmap, so the full-size source can be recycled
                // right after.
                bitmap = Bitmap.createScaledBitmap(bmj, 160, 120, true);
                bmj.recycle();

            }
        }

        // Cleared even when nothing was copied, so a second call without a new fillPreviewField
        // copies no fields and returns null.
        mAdapterMediaInfo = null;
        return bitmap;
    }

    public int getAudioData(byte[] window, int length) {
        return getNativeAudioData(window, length);
    }

    @Override
    public int getCurrentPosition() {
        // Scaled by 1000, the inverse of the division in seekTo. A native value of 12 becomes
        // 12000.
        return playergetCurrentTime() * 1000;
    }

    public int getDownloadSpeed() {
        Log.i(TAG, "getDownloadSpeed called!!!!!!!!!!!!!!!!!!!!");
        return mCoolPlayer != null ? mCoolPlayer.getCount() : 0;
    }

    @Override
    public int getDuration() {
        return playergetDuration() * 1000;
    }

    private LinkedBlockingQueue eventBlockingQueue = new LinkedBlockingQueue();

    /**
     * Waits up to 5 seconds for a preview event. It returns -1 on timeout or interrupt, which
     * never collides with the queued codes 8, 9, 10 or -8.
     */
    public int getEvent() {
        try {
            Integer ret = (Integer) eventBlockingQueue.poll(5,
                    TimeUnit.SECONDS);
            if (ret != null)
                return ret;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same as getEvent(), but the caller chooses the wait.
     */
    public int getEvent(long timeout, TimeUnit unit) {
        try {
            Integer ret = (Integer) eventBlockingQueue.poll(timeout, unit);

            if (ret != null)
                return ret;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getVideoHeight() {
        return playergetVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return playergetVideoWidth();
    }

    public boolean isPlayerClosed() {
        return playerIsClosed();
    }

    public boolean isPlayerPreviewing() {
        return playerIsPreviewing();
    }

    @Override
    public boolean isPlaying() {
        return playerIsPlaying();
    }

    /**
     * Returns -1 when no ItemProvider has been set through setPreviewService.
     */
    public int notifyIndexPosition(long index) {
        return mCoolPlayer != null ? mCoolPlayer.getPosition(index) : -1;
    }

    public int notifySeekPosition(long position) {
        return -1;
    }

    @Override
    public void pause() {
        playerpause();
    }

    @Override
    public void playerDetach() {
        playerdetach();
    }

    public void prepare() {
    }

    @Override
    public void prepareAsync() {
    }

    public void reasePreviewFields() {
        if (softReference != null) {
            softReference.clear();
            softReference = null;
        }
        mAdapterMediaInfo = null;

    }

    /**
     * Drops listeners and the provider, detaches the surface, and removes pending handler
     * messages. It does not call playerclose.
     */
    @Override
    public void release() {
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnPreparedListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mCoolPlayer = null;
        playerdetach();

        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Pending messages on the old handler are removed first, so they are not delivered after the
     * swap.
     */
    public void replaceHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mHandler = getHandler();
    }

    /**
     * Pending messages are dropped before the native reset. With isPlayGone false the surface is
     * detached, and the next setDataSource and seekTo act as described on the isPlayGone field.
     */
    @Override
    public void reset(boolean isPlayGone) {
        mHandler.removeCallbacksAndMessages(null);
        this.isPlayGone = isPlayGone;
        if (isPlayGone == false) {
            Log.i(TAG, "reset");
            playerdetach();
        }
        _reset();
    }

    @Override
    public void restart() {
        playerplay();
    }

    /**
     * Converts milliseconds to seconds, so 1500 becomes 1.5. While isPlayGone is false the seek is
     * skipped once and the flag is set back to true.
     */
    @Override
    public void seekTo(int pos) {
        if (isPlayGone) {
            Log.d(TAG, " seekTo : " + pos / 1000d);
            playerseek(pos / 1000d);
        } else {
            isPlayGone = true;
        }
    }

    /**
     * With isPlayGone true it opens the path natively from time 0. Otherwise it opens nothing and
     * posts ON_VIDEO_SIZE_CHANGED with the current native size, then ON_PREPARED, so the listener
     * flow continues on the stream that is already open.
     */
    @Override
    public void setDataSource(String path) {

        if (isPlayGone) {
            int index = 0;
            // Only URLs with this fixed prefix get index 1 and a hash from getHash. Any other path
            // stores "" in mHash.
            if (path.startsWith("http://127.0.0.1:18688/")) {
                index = 1;
            }
            if (index == 1) {
                String hash = getHash(path);
                mHash = hash;
            } else
                mHash = "";
            Log.i(TAG, "setDataSource  path = " + path + " remote = " + index);
            playeropen(path, 0.d, index);
        } else {
            Message msg = mHandler.obtainMessage(ON_VIDEO_SIZE_CHANGED,
                    playergetVideoWidth(), playergetVideoHeight());
            mHandler.sendMessage(msg);
            Message msg2 = mHandler.obtainMessage(ON_PREPARED);
            mHandler.sendMessage(msg2);

            Log.i(TAG, "setDataSource  path = " + path + " isPlayGone = "
                    + isPlayGone);
        }

    }

    /**
     * Sets the holder to RGBA_8888 before attaching its Surface. A null holder is only logged and
     * leaves the previous surface attached.
     */
    @Override
    public void setDisplay(SurfaceHolder surfaceholder) {
        Log.i(TAG, "setDisplay");

        if (surfaceholder != null) {
            surfaceholder.setFormat(PixelFormat.RGBA_8888);
            mSurface = surfaceholder.getSurface();
            Log.i(TAG,"setDisplay playerattach called");
            playerattach(surfaceholder.getSurface());
        } else {
            Log.i(TAG, "SurfaceHolder is null");
        }

        Log.i(TAG, "setDisplay end");
    }

    @Override
    public void setOnBufferingUpdateListener(
            PlayerBase.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(
            PlayerBase.OnCompletionListener listener) {
        mOnCompletionListener = listener;

    }

    @Override
    public void setOnErrorListener(PlayerBase.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(PlayerBase.OnInfoListener listener) {
        mOnInfoListener = listener;

    }

    @Override
    public void setOnPreparedListener(PlayerBase.OnPreparedListener listener) {
        mOnPreparedListener = listener;

    }

    @Override
    public void setOnSeekCompleteListener(
            PlayerBase.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(
            PlayerBase.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setPlayerService(ItemProvider localPlayerService) {

        mCoolPlayer = localPlayerService;
    }

    @Override
    public void start() {
        playerplay();
    }

    /**
     * start create player preview
     */
    public void startCreatePreview(String path, double timeSek) {
        File file = null;

        // The flags are reset before the path checks. A null, empty or missing path therefore
        // returns with isPreviewStopped false, no native call and nothing queued, so a getEvent
        // waiter gets -1 after its timeout. timeSek is not passed on.
        isCreatedPictrueClosed = false;
        isCreatedPictrue = false;
        createPictureError = false;
        if (path == null || path.equals("")) {
            return;
        }
        file = new File(path);
        if (file == null || !file.exists()) {
            return;
        }
        Log.i(TAG, "startpreview filePath: " + path);
        // Results arrive later through postEventFromNative as ON_PREVIEW_STARTED, CAPTURED,
        // STOPPED or E_BADPREVIEW in the queue.
        startpreview(path);
    }

    /**
     * This only resets the static flags, marking the preview as stopped. It makes no native call
     * and leaves queued events in place.
     */
    public void stopCreatePreview() {
        isCreatedPictrueClosed = true;
        isCreatedPictrue = false;
        createPictureError = false;
    }

    /**
     * Returns the native result code from startScreenshot.
     */
    public int screenshot(String path) {
        return startScreenshot();

    }

    public void createNetTaskThumbnail(String netfileName) {

        startScreenshot();
    }

    private void onPictureSize(int width, int height, int screensize) {

    }

    /**
     * Returns whatever string the native side reports. It is fetched again on every call.
     */
    public String getPlayerStat() {
        return getStat();
    }

    public int getPlayerVideoRate() {
        return getVideoRate();
    }

    public int getPlayerAudioRate() {
        return getAudioRate();
    }

    /**
     * Reached only through getAudioData, which returns its count unchanged.
     */
    private native int getNativeAudioData(byte[] window, int length);

}
