/*
 * Represents one node of the cloud drive tree, either a file or a folder, and exposes it through
 * IMedia so media lists can show it. Children live in a MediaList and the parent link in parent,
 * which getFullPath walks upward. The recursive sumDescendants serves countFiles, countFolders and
 * getTotalSizeText. Playback goes through getPath, which builds a loopback HTTP URL from size,
 * decoded hash and name. Node state is filled by writing the public fields directly, as
 * CloudProtocol does.
 */
package com.nordelor.player.vip.cloud;

import android.content.Context;

import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DownloadTaskManager;
import com.nordelor.player.util.db.IMedia;

import java.text.SimpleDateFormat;
import java.util.List;

/** 云端数据节点 */
public class CloudItem implements IMedia {
    public int id; // 数据id
    public int parentId; // 父id
    public String name; // 名子
    public int format; // 格式
    public int duration; // 时间长
    /**
     * Seconds since the epoch, since getCreateDateText multiplies it by 1000 before formatting.
     */
    public int createDate; // 创建日期
    public long size; // 大小
    public int version; // 版本
    public int rate; // 比率
    public int playedDuration; // 播放上一播放位置
    public boolean folder; // 是否文件夹
    public short width; // 宽度
    public short height; // 高度
    public String hash; // 哈希
    /**
     * The constructor makes this a MediaList, so each add goes through addMedia and resets the
     * list's sort mode.
     */
    public List childs; // 文件中名下的子文件
    /**
     * Walked upward by getFullPath; a null parent ends the walk.
     */
    public CloudItem parent; // 父节点
    boolean selectDel;

    public CloudItem() {
        super();
        this.childs = new MediaList();
        this.folder = false;
    }

    /**
     * 递归统计一个文件夹节点下的所有子节点
     * 
     * @param node
     *        CloudItem
     * @param child
     *        int 0: 递归计算子文件夹的数量; 1: 递归计算子文件的数量; 2:
     *        递归计算子文件的大小之和
     * @return Long
     */
    private static long sumDescendants(CloudItem node, int child) {
        // Mode 0 counts descendant folders, 1 counts descendant files and 2 sums descendant file
        // sizes. Any other mode, a null node, a non-folder or null childs gives 0. Example: a
        // folder holding a 10-byte file and a subfolder with files of 5 and 7 bytes gives 1, 3 and
        // 22 for modes 0, 1 and 2.
        long result = 0;
        if (node != null && node.folder && node.childs != null) {
            int len = node.childs.size();
            CloudItem temp;
            for (int i = 0; i < len; i++) {
                // Each child is cast to CloudItem, so childs must hold only CloudItem nodes.
                temp = (CloudItem) node.childs.get(i);
                if (child == 0) {
                    // 计算子文件夹的数量
                    if (temp.folder)
                        result = result + 1 + sumDescendants(temp, child);
                } else if (child == 1) {
                    // 计算子文件的数量
                    if (!temp.folder)
                        result = result + 1;
                    else
                        result += sumDescendants(temp, child);
                } else if (child == 2) {
                    // 计算子文件的大小之和
                    if (!temp.folder)
                        result = result + temp.size;
                    else
                        result += sumDescendants(temp, child);
                }
            }
        }
        return result;
    }

    public List getChilds() {
        return childs;
    }

    public void setChilds(List childs) {

    }

    public String getFullPath(Context context) {
        // Items directly under the root return just a slash plus the root label string resource.
        if (parentId == 0)
            return "/" + context.getResources().getString(R.string.player_vip_cloud_root_path);
        StringBuffer path = new StringBuffer();
        CloudItem current = this;
        // Builds the path of the containing folder, not including this item's own name. Example:
        // for X under B under A, where A has no parent, the walk yields "B", "/B", "A/B" and then
        // "/root/A/B", with root standing for the label.
        while (current.parent != null) {
            path.insert(0, current.parent.name);

            current = current.parent;
            // The topmost ancestor, whose parent is null, is prefixed with the root label instead
            // of a bare slash. When parent is null but parentId is not 0, the result is empty.
            if (current.parent != null)
                path.insert(0, "/");
            else
                path.insert(0, "/" + context.getResources().getString(R.string.player_vip_cloud_root_path));
        }
        return path.toString();
    }

    public String getCreateDateText() {
        String createDateText = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Casting to long before multiplying keeps large second counts from overflowing int.
            // Any formatting exception leaves the empty string, and the text uses the default time
            // zone.
            createDateText = formatter.format((long) createDate * 1000);
        } catch (Exception e) {
        }
        return createDateText;
    }

    public String getCoolLink() {
        return "cool://" + size + "|" + hash + "|" + name + "|";
    }

    public int getDownloadRate() {
        return 0;
    }

    public String getDownloadRateValue() {
        return "";
    }

    public long getDownloadSize() {
        return 0;
    }

    public String getDownloadSizeValue() {
        return "";
    }

    public int getDownloadStatus() {
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public String getTotalSizeText() {
        // Sums the sizes of all files below this node; for a file node sumDescendants returns 0,
        // so 0 is what gets formatted.
        long totalSize = sumDescendants(this, 2);
        return CoolTools.parseFileSizeF(totalSize);
    }

    public String getHash() {
        return hash;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public int getIsPlayed() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public IMedia getParent() {
        return parent;
    }

    public String getPath() {
        // Files map to a URL on the loopback address at port 18688, built from size, the hash as
        // decoded by DownloadTaskManager, and name. Folders get an empty string.
        if (!folder)
            return "http://127.0.0.1:18688/" + size + "/"
                    + DownloadTaskManager.getInstance().qnet_decodeHash(hash) + "/" + name;
        return "";
    }

    public int getPlayedDuration() {
        return playedDuration;
    }

    public int getScan() {
        return 0;
    }

    public long getSize() {
        return size;
    }

    public String getSizeValue() {
        // Folders yield an empty string; their recursive total comes from getTotalSizeText.
        if (folder)
            return "";
        return CoolTools.parseFileSizeF(size);
    }

    public long countFiles() {
        return sumDescendants(this, 1);
    }

    public long countFolders() {
        return sumDescendants(this, 0);
    }

    public int getType() {
        // Folders report type 4 and files type 1.
        if (folder)
            return 4;
        else
            return 1;
    }

    public int getWidth() {
        return width;
    }

    public boolean hasPic() {
        return false;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isSelectDel() {
        return selectDel;
    }

    public void setDownloadRate(int getDownloadRate) {

    }

    public void setDownloadRateValue(String getDownloadRateValue) {

    }

    public void setDownloadSize(long getDownloadSize) {

    }

    public void setDownloadSizeValue(String getDownloadSizeValue) {

    }

    public void setDownloadStatus(int setDownloadStatus) {

    }

    public void setDuration(int duration) {

    }

    public void setHasPic(boolean hasPic) {

    }

    public void setHash(String hash) {

    }

    public void setHeight(int height) {

    }

    public void setId(long id) {

    }

    public void setIsFolder(boolean isFolder) {

    }

    public void setIsPlayed(int isPlayed) {

    }

    public void setName(String name) {

    }

    public void setParent(IMedia parent) {

    }

    public void setPath(String path) {

    }

    public void setPlayedDuration(int playedDuration) {

    }

    public void setScan(int scan) {

    }

    public void setSelectDel(boolean isSelectDel) {
        // Stores the delete-selection flag that isSelectDel reads back.
        this.selectDel = isSelectDel;
    }

    public void setSize(long size) {

    }

    public void setSizeValue(String sizeValue) {

    }

    public void setType(int type) {

    }

    public void setWidth(int width) {

    }

    public String toString() {
        // Leaves out folder, width, height, hash and the links; used for the debug logs in
        // CloudProtocol.
        StringBuilder sb = new StringBuilder();
        sb.append("id:").append(id);
        sb.append(" pid:").append(parentId);
        sb.append(" name:").append(name);
        sb.append(" format:").append(format);
        sb.append(" duration:").append(duration);
        sb.append(" createDate:").append(createDate);
        sb.append(" size:").append(size);
        sb.append(" version:").append(version);
        sb.append(" rate:").append(rate);
        sb.append(" lastTime:").append(playedDuration);

        return sb.toString();
    }
}
