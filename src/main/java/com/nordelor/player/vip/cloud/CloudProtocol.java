/*
 * Wraps each cloud drive request in the same Session sequence: cleanData, then pushData with
 * tagged values, then commitData with a command code, and only after that reads tagged reply
 * values. A non-zero commit status is thrown as a CloudException unchanged. Each reply value's
 * flags go through checkResult, which throws on any non-zero flag. Lists are rebuilt into the
 * caller's List, and uploads write the new id back into the CloudItem.
 */
package com.nordelor.player.vip.cloud;

import com.nordelor.player.util.Log;
import com.nordelor.player.vip.jni.Session;
import com.nordelor.player.vip.jni.SessionData;

import java.util.Iterator;
import java.util.List;

/** 网盘操作相应的网络协议 */
public class CloudProtocol {
    private static void checkResult(int error) throws CloudException {
        // Negative flags are shifted down by 100, e.g. -3 becomes code -103. Positive flags are
        // thrown as they are, and 0 passes.
        if (error < 0) {
            throw new CloudException(error - 100);
        } else if (error != 0)
            throw new CloudException(error);
    }

    /**
     * 删除网盘文件
     * 
     * @param session
     *        Session
     * @return int
     * @throws CloudException
     */
    public static int deleteFiles(Session session, List files) throws CloudException {
        // A null or empty list returns 0 without touching the session.
        if (files != null && files.size() > 0) {
            session.cleanData();
            Iterator iter = files.iterator();
            while (iter.hasNext()) {
                CloudItem item = (CloudItem) iter.next();
                Log.d("COOL_VIP", "deleteFile id:" + item.id);
                // Every id goes under tag 14 before one commit, so the whole list is deleted by a
                // single command 11.
                session.pushData(14, item.id);
            }
            // The commit status is thrown without the shift that checkResult applies to negative
            // flags.
            int result = session.commitData((short) 11);
            if (result != 0)
                throw new CloudException(result);
            // Returns the count under tag 25 once its flags pass checkResult.
            SessionData data = session.fetchData(25, 1);
            checkResult(data.flags);
            return data.count;
        }
        return 0;
    }

    /**
     * 删除文件夹
     * 
     * @param session
     *        Session
     * @return int
     * @throws CloudException
     */
    public static int deleteFolders(Session session, List folders) throws CloudException {
        // Unlike deleteFiles, there is no guard here. A null list throws NullPointerException, and
        // an empty one still commits command 8 with no ids.
        session.cleanData();
        Iterator itera = folders.iterator();
        while (itera.hasNext()) {
            CloudItem file = (CloudItem) itera.next();
            Log.d("COOL_VIP", "deleteFolder id:" + file.id);
            session.pushData(14, file.id);
        }
        int result = session.commitData((short) 8);
        if (result != 0)
            throw new CloudException(result);
        SessionData data = session.fetchData(25, 1);
        checkResult(data.flags);
        return data.count;
    }

    /**
     * 获取网盘空间信息
     * 
     * @param session
     *        Session
     * @param space
     *        SpaceInfo
     * @return int
     * @throws CloudException
     */
    public static int fetchSpaceInfo(Session session, SpaceInfo space) throws CloudException {
        session.cleanData();
        int ret = session.commitData((short) 15);
        if (ret != 0)
            throw new CloudException(ret);
        SessionData data = session.fetchData(25, 1);
        checkResult(data.flags);
        // used is written before total is read, so if the total read fails, space keeps the new
        // used value next to its old total.
        SessionData usedData = session.fetchData(41, 1);
        checkResult(usedData.flags);
        space.used = usedData.count;
        SessionData totalData = session.fetchData(42, 1);
        checkResult(totalData.flags);
        space.total = totalData.count;
        // The returned value is the tag-25 count, not the space figures.
        return data.count;
    }

    /**
     * 获取网盘文件列表
     * 
     * @param session
     *        Session
     * @param version
     *        int
     * @param out
     *        List
     * @throws CloudException
     */
    public static void listFiles(Session session, int version, List out) throws CloudException {
        // out is cleared first, so after an exception it holds only the items read before the
        // failing field.
        out.clear();
        Log.d("COOL_VIP", "getFiles remoteVer:" + version);
        long count;
        session.cleanData();
        // The caller's version is sent under tag 25 with command 13.
        session.pushData(25, version);
        int result = session.commitData((short) 13);
        if (result != 0)
            throw new CloudException(result);

        // The number of entries under tag 14 sets how many items are read. Each field is then read
        // by tag, type and index i.
        count = session.getDataCount(14);
        Log.d("COOL_VIP", "getFiles count : " + count);
        SessionData data = null;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                CloudItem item = new CloudItem();
                item.folder = false;
                // The second getData argument matches the SessionData field read: 1 gives count, 4
                // text, 0 code and 2 timestamp.
                data = session.getData(14, 1, i);
                checkResult(data.flags);
                item.id = data.count;
                data = session.getData(15, 1, i);
                checkResult(data.flags);
                item.parentId = data.count;
                data = session.getData(19, 4, i);
                checkResult(data.flags);
                item.hash = data.text;
                data = session.getData(31, 0, i);
                checkResult(data.flags);
                item.format = data.code;
                data = session.getData(21, 1, i);
                checkResult(data.flags);
                item.duration = data.count;
                data = session.getData(22, 1, i);
                checkResult(data.flags);
                item.rate = data.count;
                data = session.getData(18, 4, i);
                checkResult(data.flags);
                item.name = data.text;
                data = session.getData(20, 2, i);
                checkResult(data.flags);
                // Size comes from the timestamp field, the one read with type 2.
                item.size = data.timestamp;
                data = session.getData(37, 0, i);
                checkResult(data.flags);
                item.width = data.code;
                data = session.getData(38, 0, i);
                checkResult(data.flags);
                item.height = data.code;
                data = session.getData(23, 1, i);
                checkResult(data.flags);
                item.playedDuration = data.count;
                data = session.getData(24, 1, i);
                checkResult(data.flags);
                item.createDate = data.count;
                Log.d("COOL_VIP", "NetWorkHelper getFiles():" + item.toString());
                out.add(item);
            }
        }
    }

    /**
     * 获取网盘文件夹列表
     * 
     * @param session
     *        Session
     * @param version
     *        int
     * @param out
     *        List
     * @throws CloudException
     */
    public static void listFolders(Session session, int version, List out) throws CloudException {

        out.clear();
        Log.d("COOL_VIP", "getFolders remoteVer:" + version);

        long count;
        session.cleanData();
        session.pushData(25, version);
        // Same flow as listFiles but with command 12. Folders take their name from tag 17 instead
        // of 18, and only id, name, parentId and createDate are filled.
        int result = session.commitData((short) 12);
        Log.d("COOL_VIP", "getFolders commitData ret:" + result);
        if (result != 0)
            throw new CloudException(result);

        count = session.getDataCount(14);
        Log.d("COOL_VIP", "getFolders count:" + count);
        SessionData data = null;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                CloudItem item = new CloudItem();
                // The parent reference stays null here; only parentId is set.
                item.folder = true;
                data = session.getData(14, 1, i);
                checkResult(data.flags);
                item.id = data.count;
                data = session.getData(17, 4, i);
                checkResult(data.flags);
                item.name = data.text;
                data = session.getData(15, 1, i);
                checkResult(data.flags);
                item.parentId = data.count;
                data = session.getData(24, 1, i);
                checkResult(data.flags);
                item.createDate = data.count;

                Log.d("COOL_VIP", "NetWorkHelper getFolders() :" + item.toString());
                out.add(item);
            }
        }

    }

    /**
     * 文件上传
     * 
     * @param session
     *        Session
     * @param item
     *        CloudItem
     * @return int
     * @throws CloudException
     */
    public static int uploadFile(Session session, CloudItem item) throws CloudException {
        session.cleanData();
        Log.d("COOL_VIP", "JNI uploadFile, file_name:" + item.name + " format:" + item.format);
        session.pushData(15, item.parentId);
        // Strings are pushed with their length, so name and hash must be non-null.
        session.pushData(18, item.name, item.name.length());
        session.pushData(19, item.hash, item.hash.length());
        session.pushData(20, item.size);
        session.pushData(21, item.duration);
        session.pushData(22, item.rate);
        session.pushData(23, item.playedDuration);
        // format is pushed as a short, matching the code field that listFiles reads it from.
        session.pushData(31, (short) item.format);
        session.pushData(37, item.width);
        session.pushData(38, item.height);
        int result = session.commitData((short) 9);
        Log.d("COOL_VIP", "uploadFile commitData ret : " + result);
        if (result != 0)
            throw new CloudException(result);
        // Replies are read with getData at index 0. The new id from tag 14 is written into item.id
        // before the tag-25 count is returned.
        SessionData data = session.getData(25, 1, 0);
        checkResult(data.flags);
        SessionData idData = session.getData(14, 1, 0);
        checkResult(idData.flags);
        item.id = idData.count;
        return data.count;
    }

}
