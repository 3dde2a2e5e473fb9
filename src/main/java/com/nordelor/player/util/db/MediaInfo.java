/*
 * A mutable record for one media file that holds its descriptive metadata, playback progress,
 * download progress, extra transfer counters and on-screen selection flags, plus the column names
 * used to store these fields in a database table. Instances move between Android components
 * through Parcelable: the Parcel constructor reads fields in exactly the order that writeToParcel
 * writes them, so the two methods must be changed together. Through IMedia it acts as a leaf
 * entry: it is never a folder, has no parent or children, and ignores setters for those. The
 * static sort fields are shared by every instance rather than stored per object.
 */
package com.nordelor.player.util.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.List;

public class MediaInfo implements Parcelable,IMedia {
    private long id;
    /**
     * Name and path start as empty strings, so a new object returns non-null values here until a
     * setter or a parcel supplies null.
     */
    private String name = "";
    private String path = "";
    private long size;
    /**
     * A text form of size kept next to the numeric value; nothing in this class derives one from
     * the other, so callers must set both.
     */
    private String sizeValue;
    private long fileCreateTime;
    private int width;
    private int height;
    private int duration;
    private int playedDuration;
    private int bitrate;
    private String acodetype = "";// 音频解析码
    private String vcodetype = "";// 视频解析码
    private int samplerate;// 采样率
    private String artist = "";
    private String title = "";
    private String album = "";
    private String folder = "";
    private int folderFileNum;
    private Date createDate;
    private Date latestPlayDate;

    /**
     * Deletion selection flags, one for the main list and one for the history list; the second is
     * read through isSelectHistoryDel and written through setSelectHistroyDel.
     */
    private boolean selectDel;
    private boolean selectHistroyDel;

    private int type;

    /**
     * Values meant for the static sortType field below; they are not stored per object.
     */
    public static final int SORT_TYPE_BY_NAME = 0;
    public static final int SORT_TYPE_BY_TIME = 1;

    /**
     * Unlike the column names, the table name is not final, so any code can reassign it for all
     * instances.
     */
    public static String DATABASE_TABLE = "T_MEDIA_INFO";
    /**
     * The id column uses the name "_id", which Android cursor adapters expect for the row id.
     */
    public static final String T_ID = "_id";
    public static final String T_NAME = "t_name";
    public static final String T_PATH = "t_path";
    public static final String T_SIZE = "t_size";
    public static final String T_SIZE_VALUE = "t_size_value";
    public static final String T_WIDTH = "t_width";
    public static final String T_HEIGHT = "t_height";
    public static final String T_DURATION = "t_duration";
    public static final String T_PLAYED_DURATION = "t_played_duration";
    public static final String T_BITRATE = "t_bitrate";
    public static final String T_ACODETYPE = "t_acodetype";
    public static final String T_VCODETYPE = "t_vcodetype";
    public static final String T_SAMPLERATE = "t_samplerate";
    public static final String T_ARTIST = "t_artist";
    public static final String T_TITLE = "t_title";
    public static final String T_ALBUM = "t_album";
    public static final String T_FOLDER = "t_folder";
    public static final String T_LATEST_PLAY_DATE = "t_latest_play_date";
    public static final String T_CREATE_DATE = "t_create_date";
    public static final String T_TYPE = "t_type";
    public static final String T_FILE_CREATE_TIME = "t_file_create_time";
    public static final String T_SCAN = "t_scan";
    public static final String T_IS_PLAYED = "t_is_played";
    public static final String T_PIC = "t_pic";

    /**
     * Static, so changing the sort mode here changes it for every MediaInfo at once; the default
     * is sorting by name.
     */
    public static int sortType = SORT_TYPE_BY_NAME;
    public static String sortName;
    public static String sortTime;


    private boolean hasPic= false;

    /** 下载完成 */
    public static final int FINISH_Y = 1;
    /** 下载没完成 */
    public static final int FINISH_N = 0;
    /** 暂停 */
    public static final int DOWNLOAD_PAUSE = 2;
    /** 运行 */
    public static final int DOWNLOAD_RUN = 1;
    /** 停止 */
    public static final int DOWNLOAD_STOP = 3;
    /** 播放 */
    public static final int DOWNLOAD_PLAY = 4;
    /** 下载完成 */
    public static final int DOWNLOAD_COMPLETE = 6;
    /** 下载等待 */
    public static final int DOWNLOAD_WAITING = 5;


    /**
     * Download progress: a byte count, its text form, a rate and its text form, a status code, and
     * the content hash and target path below.
     */
    private long downloadSize;
    private String downloadSizeValue;
    private int scan;
    private int isPlayed;
    private boolean vipIsInCloud;

    private String hash;

    private String downloadPath;

    private int downloadRate;
    private String downloadRateValue;
    private int downloadStatus;

    /**
     * The referent of a soft reference can be cleared by the garbage collector when memory runs
     * low, so anything reading it must handle a null result from get().
     */
    private SoftReference pic;

    /**
     * Starts as FINISH_N (0). The FINISH_ and DOWNLOAD_ groups reuse the same numbers (FINISH_Y
     * and DOWNLOAD_RUN are both 1), so a caller must know which field it is comparing.
     */
    private int finished = FINISH_N;

    /**
     * 排序是否完成
     */
    private boolean sortFinsh;

    private int vipAccDownload;

    private int vipAccTotalDownload;

    private int vipAccDownloadSpeed;

    private String vipAccDownloadSpeedValue;

    /**
     * Both flags are bytes and are sent with writeByte and readByte, so they keep their full 8-bit
     * value through a parcel.
     */
    private byte vipAccStatus;

    private byte vipAccExistFlag;

    /**
     * Leaves the string fields at their empty-string defaults, the numbers at zero and both dates
     * null.
     */
    public MediaInfo() {
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getHash() {
        return this.hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAcodetype() {
        return acodetype;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * As a leaf this returns null rather than an empty list, so IMedia callers must check for null
     * before iterating.
     */
    @Override
    public List getChilds() {
        return null;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getDownloadRateValue() {
        return downloadRateValue;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getDownloadSizeValue() {
        return downloadSizeValue;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public int getDuration() {
        return duration;
    }

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    public int getFinished() {
        return finished;
    }

    public String getFolder() {
        return folder;
    }

    public int getFolderFileNum() {
        return folderFileNum;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public int getIsPlayed() {
        return isPlayed;
    }

    public Date getLatestPlayDate() {
        return latestPlayDate;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Always null; setParent below discards its argument, so a parent link can never be stored
     * here.
     */
    @Override
    public IMedia getParent() {
        return null;
    }

    public String getPath() {
        return path;
    }

    public int getPlayedDuration() {
        return playedDuration;
    }

    public int getSamplerate() {
        return samplerate;
    }

    public int getScan() {
        return scan;
    }

    public long getSize() {
        return size;
    }

    public String getSizeValue() {
        return sizeValue;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getVcodetype() {
        return vcodetype;
    }

    public int getVipAccDownload() {
        return vipAccDownload;
    }

    public int getVipAccDownloadSpeed() {
        return vipAccDownloadSpeed;
    }

    public String getVipAccDownloadSpeedValue() {
        return vipAccDownloadSpeedValue;
    }

    public byte getVipAccExistFlag() {
        return vipAccExistFlag;
    }

    public byte getVipAccStatus() {
        return vipAccStatus;
    }

    public int getVipAccTotalDownload() {
        return vipAccTotalDownload;
    }

    public boolean getVipIsInCloud() {
        return vipIsInCloud;
    }

    public int getWidth() {
        return width;
    }

    public boolean hasPic() {
        return hasPic;
    }

    /**
     * Always false, and setIsFolder is a no-op, so an instance can never report itself as a
     * folder.
     */
    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isSelectDel() {
        return selectDel;
    }

    public boolean isSelectHistoryDel() {
        return selectHistroyDel;
    }

    public void setAcodetype(String acodetype) {
        this.acodetype = acodetype;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Empty body: children passed in are discarded, which keeps getChilds returning null.
     */
    @Override
    public void setChilds(List childs) {
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDownloadRateValue(String downloadRateValue) {
        this.downloadRateValue = downloadRateValue;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setDownloadSizeValue(String downloadSizeValue) {
        this.downloadSizeValue = downloadSizeValue;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFolderFileNum(int folderFileNum) {
        this.folderFileNum = folderFileNum;
    }

    public void setHasPic(boolean hasPic) {
        this.hasPic = hasPic;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsFolder(boolean isFolder) {
    }

    public void setIsPlayed(int isPlayed) {
        this.isPlayed = isPlayed;
    }

    public void setLatestPlayDate(Date latestPlayDate) {
        this.latestPlayDate = latestPlayDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setParent(IMedia parent) {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlayedDuration(int playedDuration) {
        this.playedDuration = playedDuration;
    }

    public void setSamplerate(int samplerate) {
        this.samplerate = samplerate;
    }

    public void setScan(int scan) {
        this.scan = scan;
    }

    public void setSelectDel(boolean selectDel) {
        this.selectDel = selectDel;
    }

    public void setSelectHistroyDel(boolean selectHistroyDel) {
        this.selectHistroyDel = selectHistroyDel;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSizeValue(String sizeValue) {
        this.sizeValue = sizeValue;
    }

    /**
     * The flag is carried through the parcel as 1 or 0.
     */
    public void setSortFinsh(boolean sortFinsh) {
        this.sortFinsh = sortFinsh;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVcodetype(String vcodetype) {
        this.vcodetype = vcodetype;
    }

    public void setVipAccDownload(int vipAccDownload) {
        this.vipAccDownload = vipAccDownload;
    }

    public void setVipAccDownloadSpeed(int vipAccDownloadSpeed) {
        this.vipAccDownloadSpeed = vipAccDownloadSpeed;
    }

    public void setVipAccDownloadSpeedValue(String vipAccDownloadSpeedValue) {
        this.vipAccDownloadSpeedValue = vipAccDownloadSpeedValue;
    }

    public void setVipAccExistFlag(byte vipAccExistFlag) {
        this.vipAccExistFlag = vipAccExistFlag;
    }

    public void setVipAccStatus(byte vipAccStatus) {
        this.vipAccStatus = vipAccStatus;
    }

    public void setVipAccTotalDownload(int vipAccTotalDownload) {
        this.vipAccTotalDownload = vipAccTotalDownload;
    }

    public void setVipIsInCloud(boolean vipIsInCloud) {
        this.vipIsInCloud = vipIsInCloud;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getDownloadRate() {
        return downloadRate;
    }

    public void setDownloadRate(int downloadRate) {
        this.downloadRate = downloadRate;
    }

    /**
     * Package-private and reached only through CREATOR. Each read must match the type and position
     * of the matching write in writeToParcel; adding, removing or reordering a field on one side
     * only shifts every later read and fills fields with wrong values.
     */
    MediaInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        sizeValue = in.readString();
        fileCreateTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        playedDuration = in.readInt();
        bitrate = in.readInt();
        acodetype = in.readString();
        vcodetype = in.readString();
        samplerate = in.readInt();
        artist = in.readString();
        title = in.readString();
        album = in.readString();
        folder = in.readString();
        folderFileNum = in.readInt();
        // A stored 0 means the date was null. The encoding cannot tell null apart from a date
        // exactly at the epoch: writing new Date(0) gives 0, and reading it back gives null.
        Long longValue = in.readLong();
        createDate = longValue == 0 ? null : new Date(longValue);

        longValue = in.readLong();
        latestPlayDate = longValue == 0 ? null : new Date(longValue);

        // Booleans travel as ints; any value above zero reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        selectDel = in.readInt() > 0;
        selectHistroyDel = in.readInt() > 0;
        type = in.readInt();

        scan = in.readInt();
        isPlayed = in.readInt();

        // 下载信息
        downloadSize = in.readLong();
        downloadSizeValue = in.readString();
        downloadRate = in.readInt();
        downloadRateValue = in.readString();
        downloadStatus = in.readInt();
        hash = in.readString();
        downloadPath = in.readString();

        // Read back as a raw int, so finished may hold any code the writer had, not only FINISH_Y
        // or FINISH_N.
        finished = in.readInt();
        // Any nonzero value restores true; writeToParcel writes 1 or 0.
        sortFinsh = in.readInt() == 0 ? false : true;

        vipAccDownload = in.readInt();
        vipAccTotalDownload = in.readInt();
        vipAccDownloadSpeed = in.readInt();
        vipAccDownloadSpeedValue = in.readString();
        // These two bytes close the parcel. Anything added after them must be written after them
        // in writeToParcel too.
        vipAccStatus = in.readByte();
        vipAccExistFlag = in.readByte();
    }

    /**
     * Android looks up this public static field by name to rebuild objects; createFromParcel
     * delegates to the Parcel constructor, and newArray allocates a typed array of null slots.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    /**
     * The flags argument is not used, so every write produces the same layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeString(sizeValue);
        dest.writeLong(fileCreateTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
        dest.writeInt(playedDuration);
        dest.writeInt(bitrate);
        dest.writeString(acodetype);
        dest.writeString(vcodetype);
        dest.writeInt(samplerate);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(folder);
        dest.writeInt(folderFileNum);
        // A null date is written as 0 so that a long is always present and the reader stays
        // aligned; the constructor turns 0 back into null.
        dest.writeLong(this.createDate == null ? 0 : this.createDate.getTime());
        dest.writeLong(this.latestPlayDate == null ? 0 : this.latestPlayDate.getTime());
        // Each boolean becomes 1 or 0; the reader treats any positive value as true.
        dest.writeInt(this.selectDel ? 1 : 0);
        dest.writeInt(this.selectHistroyDel ? 1 : 0);
        dest.writeInt(this.type);

        // These two ints must stay between type and the download block, matching the read order in
        // the constructor.
        dest.writeInt(this.scan);
        dest.writeInt(this.isPlayed);

        // 下载信息
        dest.writeLong(this.downloadSize);
        dest.writeString(this.downloadSizeValue);
        dest.writeInt(this.downloadRate);
        dest.writeString(this.downloadRateValue);
        dest.writeInt(this.downloadStatus);
        dest.writeString(this.hash);
        dest.writeString(this.downloadPath);

        // Written between the download fields and sortFinsh; the constructor reads it at the same
        // position.
        dest.writeInt(this.finished);

        dest.writeInt(this.sortFinsh ? 1 : 0);
        dest.writeInt(this.vipAccDownload);
        dest.writeInt(this.vipAccTotalDownload);
        dest.writeInt(this.vipAccDownloadSpeed);
        dest.writeString(this.vipAccDownloadSpeedValue);
        // Both flags are written as single bytes, and the constructor reads them with readByte in
        // the same order.
        dest.writeByte(this.vipAccStatus);
        dest.writeByte(this.vipAccExistFlag);
    }

}
