/*
 * Keeps the signed-in user's cloud listing in memory, both as flat files and folders lists and as
 * a tree hung under a root folder with id 0, and keeps it in step with the server and the local
 * SQLite cache. getInstance hands out one shared instance per login key. A refresh runs on an
 * AsyncTask: it loads the cached rows first and announces them by broadcast, then optionally
 * fetches the server version and listing and rewrites the cache when the two versions differ.
 * Uploads and deletes call CloudProtocol with a Session that is released afterwards, then update
 * the in-memory lists and, for deletes and folder uploads, the cache. RefreshBroadCastReceiver
 * turns the refresh broadcasts into callbacks.
 */
package com.nordelor.player.vip.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.jni.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudManager
{
    /**
     * Shared instance that getInstance replaces whenever the login key changes; cachedKey records
     * the key it was built for.
     */
    private static CloudManager instance;
    /**
     * Static, so every instance passes this same SpaceInfo to fetchSpaceInfo.
     */
    private static SpaceInfo versionHolder = new SpaceInfo();
    /**
     * Flat lists of every known item, filled from the cache or the server. Uploads and deletes
     * update these lists directly, alongside the tree under rootNode.
     */
    private ArrayList files = new ArrayList();
    private ArrayList folders = new ArrayList();
    CloudItem rootNode = new CloudItem();
    private String sessionId;
    /**
     * Listing version: -100 until first loaded, then overwritten by the cached value (-1 when
     * there is none), and by the server value once loadVersion runs.
     */
    private int version = -100;
    private RefreshTask refreshTask;
    /**
     * Login key handed to each Session. A value of 0 means not logged in and makes refreshData and
     * loadVersion return early.
     */
    private int key;
    private static int cachedKey = 0;

    private CloudManager(String sessionId, int key)
    {
        Log.d("CloudDataManager", "init session:" + sessionId +" key:" + key);

        // The root is a nameless folder with id 0, matching the parentId 0 that attachNode treats
        // as top level.
        this.rootNode.name = "";
        this.rootNode.folder = true;
        this.rootNode.parent = null;
        this.rootNode.id = 0;
        this.sessionId = sessionId;
        this.key = key;
    }

    /**
     * Walks the list depth first, sending files to dstFiles and folders to dstfolders, and
     * descends into each folder's children so that a folder's whole subtree is collected. The two
     * targets may be the same list, as deleteFiles passes them. A null or empty list adds nothing.
     */
    public static void collectNodes(ArrayList dstFiles, ArrayList dstfolders, List src) {
        if ((src == null) || (src.size() <= 0))
            return;
        for (int i = 0; i < src.size(); i++)
        {
            CloudItem n = (CloudItem)src.get(i);
            if (!n.folder)
            {
                dstFiles.add(n);
            } else {
                dstfolders.add(n);
                if (n.childs.size() > 0)
                    collectNodes(dstFiles, dstfolders, n.childs);
            }
        }
    }

    /**
     * Depth-first search that can only return a folder: non-folder children are skipped and parent
     * itself is not compared. Returns null when no folder below parent has that id.
     */
    public static CloudItem findNodeById(CloudItem parent, int fid)
    {
        for (Iterator iterator = parent.childs.iterator(); iterator.hasNext(); ) {
            CloudItem f = (CloudItem)iterator.next();
            if (!f.folder) continue;
            if (f.id == fid) return f;
            if (f.childs.size() > 0)
            {
                CloudItem found = findNodeById(f, fid);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * When no user is logged in, the key is 0 and the session is empty. Example: with an instance
     * built for key 5, a login whose key is 7 gives 7 != 5, so a fresh instance with empty lists
     * is built; asking again with key 7 returns that same instance.
     */
    public static CloudManager getInstance()
    {
        CoolUserInfor user = VipLoginMgr.getUserInfo();
        String session = "";
        int key = 0;
        if (user != null)
        {
            session = user.cloudSessionId;
            key = user.key;
        }

        if ((instance == null) || (cachedKey != key))
        {
            Log.d("COOL_VIP", "create new CloudManager session:" + session);
            instance = new CloudManager(session, key);
            cachedKey = key;
        }
        return instance;
    }

    private void loadFiles(Session s)	throws CloudException
    {
        CloudProtocol.listFiles(s, 0, this.files);
        Log.d("CloudDataManager", "getAllFiles");
    }

    private void loadFolders(Session s) throws CloudException
    {
        CloudProtocol.listFolders(s, 0, this.folders);
        Log.d("CloudDataManager", "getAllFolders");
    }

    /**
     * Folders are attached before files so that each file can find its folder. A folder whose
     * parent appears later in the folders list finds no parent and is left out of the tree.
     */
    final void attachToRoot()
    {
        Iterator iterator;
        CloudItem f;
        for (iterator = this.folders.iterator(); iterator.hasNext();) 	{
            f = (CloudItem)iterator.next();
            attachNode(this.rootNode, f);
        }
        for (iterator = this.files.iterator(); iterator.hasNext();) {
            f = (CloudItem)iterator.next();
            attachNode(this.rootNode, f);
        }
    }

    /**
     * Items with parentId 0 go directly under rootNode; all others go under the folder that
     * findNodeById finds. When no such folder exists the item stays unattached; the flat lists are
     * not touched here. Each attached folder raises sortedCount on its parent's child list, so
     * that list must be a MediaList.
     */
    public static void attachNode(CloudItem rootNode, CloudItem f)
    {
        if (f.parentId == 0)
        {
            f.parent = rootNode;
            rootNode.childs.add(f);
            if (f.folder)
                ((MediaList)rootNode.childs).sortedCount += 1;
        } else {
            CloudItem p = findNodeById(rootNode, f.parentId);
            if (p != null) {
                f.parent = p;
                p.childs.add(f);
                if (f.folder)
                    ((MediaList)p.childs).sortedCount += 1;
            }
        }
    }

    /**
     * Runs on the RefreshTask worker thread. It sends the begin broadcast, loads the cache into
     * the lists, and broadcasts first=true with db=true and server=false, stopping there unless
     * refreshServer is set. Otherwise it fetches the server version and full listing over one
     * Session, broadcasts first=false with err=0, and replaces the user's cached rows only if the
     * cached and server versions differ. A CloudException from the server steps propagates out
     * once the Session has been released.
     */
    private void refreshData(Activity ctx, boolean refreshServer) throws CloudException
    {
        Log.d("COOL_VIP", "refreh");

        if (this.key == 0)
        {
            Log.d("COOL_VIP", "call refresh but key == 0 ,so return");
            return;
        }
        ctx.sendBroadcast(new Intent("com.nordelor.player.cloud.refreshe_begin"));
        int versionInDB = 0;

        Log.d("COOL_VIP", "refreh from DB");
        // Dereferences getUserInfo without a null check, so a login is required here. The cache
        // uid is the user's userName, not the session id.
        loadFromDb(ctx, VipLoginMgr.getUserInfo().userName);
        try
        {
            // At this point this.version holds the cached version, which is -1 when the user has
            // no row.
            versionInDB = this.version;
            Log.d("COOL_VIP", "refreh from DB ok,version : " + versionInDB);
        }
        catch (Exception e)
        {
            Log.d("COOL_VIP", "refreh from DB failed:" + e.getMessage());
        }

        Intent i = new Intent("com.nordelor.player.cloud.refreshed");
        i.putExtra("db", true);
        i.putExtra("server", false);
        i.putExtra("onlydb", !refreshServer);
        i.putExtra("first", true);
        ctx.sendBroadcast(i);

        if (!refreshServer)
        {
            Log.d("COOL_VIP", "according to config,do not refresh from svr.");
            return;
        }

        Session s = new Session(this.sessionId, this.key);

        int versionInSvr = 0;

        try
        {
        Log.d("COOL_VIP", "refreh from Server loadVersoin");
        // Overwrites this.version with the server value, so from here on the in-memory version is
        // the server's.
        loadVersion(s);
        versionInSvr = this.version;
        Log.d("COOL_VIP", "refreh from Server version:" + versionInSvr);

        Log.d("COOL_VIP", "diff Version ,now load from server");
        refreshFromServer(ctx, s);

        try
        {
            Log.d("COOL_VIP", "load from server complete ,now write to db");
        }
        catch (Exception localException3)
        {
        }

        }
        finally
        {
            s.releaseSession();
        }

        // This second broadcast goes out before the cache is rewritten below.
        Intent i1 = new Intent("com.nordelor.player.cloud.refreshed");
        i1.putExtra("db", true);
        i1.putExtra("server", true);
        i1.putExtra("onlydb", !refreshServer);
        i1.putExtra("first", false);
        i1.putExtra("err", 0);
        ctx.sendBroadcast(i1);
        if (versionInDB == versionInSvr) {
            Log.d("COOL_VIP", "versionInDB:" + versionInDB + " versionInSvr:" + versionInSvr + " refreshsvr sucess:true so ,dont write to db");
        }

        SQLiteDatabase db = null;
        // Example: with the cache at version 12 and the server at 15, the rows are replaced; with
        // both at 15, the cache is left as it is.
        if (versionInDB != versionInSvr)
        {
            Log.d("COOL_VIP", "DB Version equals Cloud Version:"+ versionInSvr);
            CloudDbHelper dbhelper = new CloudDbHelper(ctx);
            db = dbhelper.getWritableDatabase();
            if (db == null) {
                Log.d("COOL_VIP", "db is null ,return");
                return;
            }
            CoolUserInfor user = VipLoginMgr.getUserInfo();

            try
            {
                // The delete, both inserts and the version write share one transaction. A failure
                // before setTransactionSuccessful therefore leaves the old rows and the old
                // version in place.
                db.beginTransaction();
                CloudDbHelper.deleteUserFiles(db, user.userName);
                Log.d("COOL_VIP", "clearFile userName:" + user.userName);

                CloudDbHelper.insertFiles(db, this.folders, user.userName);
                Log.d("COOL_VIP", "insertFolders count:" + this.folders.size());

                CloudDbHelper.insertFiles(db, this.files, user.userName);
                Log.d("COOL_VIP", "insertFiles count:" + this.files.size());

                CloudDbHelper.setVersion(db, user.userName, this.version);
                Log.d("COOL_VIP", "write Version :" + this.version + " to DB");

                Log.d("COOL_VIP", "write to DB ok ");

                db.setTransactionSuccessful();
                db.endTransaction();
                if (db != null)
                    db.close();
                else {
                    Log.d("COOL_VIP", "write to DB failed ");
                    db.endTransaction();
                    if (db != null) {
                        db.close();
                    }

                }

            }
            catch (Exception e)
            {
                db.endTransaction();
                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Replaces the contents of folders and files with the user's cached rows and posts
     * CloudReloadTask to the UI thread; the helper is closed right after the post.
     */
    private void loadFromDb(Activity ctx, String userName)
    {
        Log.d("CloudDataManager", "refresh FromDB");
        CloudDbHelper dbhelper = new CloudDbHelper(ctx);
        this.version = dbhelper.getVersion(userName);
        dbhelper.queryNodes(true, this.folders, userName);
        dbhelper.queryNodes(false, this.files, userName);
        ctx.runOnUiThread(new CloudReloadTask(this));
        if (dbhelper != null)
            dbhelper.close();
    }

    /**
     * Fills folders and then files from the server on the calling worker thread, then posts
     * CloudRefreshTask to the UI thread.
     */
    private void refreshFromServer(Activity ctx, Session s) throws CloudException
    {
        Log.d("CloudDataManager", "call refreshFromServer");
        loadAll(s);
        ctx.runOnUiThread(new CloudRefreshTask(this));
    }

    // Appends "(n)" before the extension when a sibling already uses a matching name.
    private void assignUniqueName(CloudItem nf, CloudItem parent)
    {
        // Splits off the extension at the last dot. With no dot, or only a leading dot at position
        // 0, the whole name becomes the base and the suffix stays empty.
        int pos = nf.name.lastIndexOf(".");
        String suffix = "";
        if (pos > 0)
            suffix = nf.name.substring(pos);
        if (pos > 0)
            nf.name = nf.name.substring(0, pos);
        int last=0;
        if ((parent.childs == null) || (parent.childs.size() == 0))
        {
            last=0;
        }
        else
        {
            for (int i = 0; i < parent.childs.size(); i++)
            {
                String tmp = ((CloudItem)parent.childs.get(i)).name;
                if (tmp.indexOf(nf.name) != 0)
                    continue;
                // An exact match of base plus suffix forces at least (1), even when no numbered
                // sibling exists. Example: with "clip.mp4" as the only sibling, last becomes 1 and
                // the new name is "clip(1).mp4".
                if (tmp.equals(nf.name + suffix))
                {
                    if (last == 0)
                        last = 1;
                    continue;
                }
                int pos2 = tmp.lastIndexOf(".");
                // A sibling with a different extension does not count, while a sibling with no
                // extension is compared by its full text.
                if ((pos2 > 0) && (!tmp.substring(pos2).equals(suffix))) {
                    continue;
                }
                if (pos2 >= 0)
                    tmp = tmp.substring(0, pos2);
                int lastR = tmp.lastIndexOf(")");
                int lastL = tmp.lastIndexOf("(");
                // Counts only names of the exact form base + "(n)"; other matching siblings are
                // skipped. Example: base "clip" with sibling "clip(1).mp4"
                // gives n=1, last=2, so the name becomes "clip(2).mp4".
                if ((lastR != tmp.length() - 1) || (lastL != nf.name.length())) {
                    continue;
                }

                int n;
                try
                {
                    // Non-numeric text inside the parentheses, such as "clip(a)", makes the
                    // sibling be skipped.
                    n = Integer.parseInt(tmp.substring(lastL + 1, lastR));
                }
                catch (NumberFormatException e)
                {
                    continue;
                }
                // last ends one above the highest number in use, so gaps are not reused: siblings
                // clip(1).mp4 and clip(3).mp4 give clip(4).mp4.
                if (n >= last)
                    last = n + 1;
            }
        }
        if (last == 0)
            nf.name = (nf.name + suffix);
        else
            nf.name = (nf.name + "(" + last + ")" + suffix);
    }

    /**
     * Rejects a null context, a null item or parent, or a cachedKey of 0 with CloudException(-1).
     * Gives the item a unique name among parent's children, uploads it, and only after a
     * successful upload adds it to parent's children and the flat lists. Folders are also written
     * to the cache, and when setDbVersion is set the cache version becomes the version the upload
     * returned; files are not cached here. The Session and the helper are released in finally
     * whether or not the upload throws.
     */
    public void addFile(Context ctx, CloudItem nf, CloudItem parent,boolean setDbVersion) throws CloudException
    {
        if (ctx == null)
        {
            Log.d("COOL_VIP", "addFile cause ctx is null ,return false");
            throw new CloudException(-1);
        }

        if ((this.cachedKey == 0) || (nf == null) || (parent == null)) {
            throw new CloudException(-1);
        }
        nf.parentId = parent.id;

        Log.d("COOL_VIP", "addFile :"+nf.toString());
        assignUniqueName(nf, parent);
        Session s = new Session(this.sessionId, this.key);

        Log.d("COOL_VIP", "addFile rename : " + nf.name);
        CloudDbHelper d = new CloudDbHelper(ctx);

        try
        {
            // If the upload throws, nothing is added to the tree, the lists or the cache.
            int ver = CloudProtocol.uploadFile(s, nf);
            Log.d("COOL_VIP", "addFile uploadToCloud new Version:" + ver + " fileID:" + nf.id +" name:"+nf.name);

            parent.childs.add(nf);
            if (!nf.folder)
            {
                this.files.add(nf);
            } else {
                ArrayList tmp = new ArrayList();
                tmp.add(nf);

                Log.d("COOL_VIP", "addFile add to DB");
                CoolUserInfor user = VipLoginMgr.getUserInfo();
                d.insertFilesTx(tmp, user.userName);
                if(setDbVersion)
                {
                    d.setVersion(user.userName, ver);
                    Log.d("COOL_VIP", "addFile set DB VERSION");
                }
                this.folders.add(nf);
                s.releaseSession();
                d.close();
            }
        }
        finally
        {
            s.releaseSession();
            d.close();
        }
    }

    /**
     * True when the server's version is known and equals the stored one. Either side is -1 when missing or when the
     * fetch fails.
     */
    public boolean isInSync(Context ctx)
    {
        CloudDbHelper helper = new CloudDbHelper(ctx);
        int dbVersion = helper.getVersion(VipLoginMgr.getUserInfo().userName);

        int svrVersion = fetchServerVersion();

        helper.close();

        return (svrVersion != -1) && (dbVersion == svrVersion);
    }

    /**
     * Throws CloudException(-1) for a null context, a missing login key or an empty list, before
     * any server call is made. The server delete runs first, so if it throws, the lists and cache
     * stay unchanged. Afterwards the cache version is set to the version returned by the folder
     * delete, but only when setDbVersion is set.
     */
    public void deleteFiles(Context ctx, List list,boolean setDbVersion) throws CloudException
    {
        Log.d("COOL_VIP", "delete");
        if (ctx == null)
        {
            Log.d("COOL_VIP", "delete casuse ctx is null  ,return");
            throw new CloudException(-1);
        }

        if (this.cachedKey == 0)
        {
            Log.d("COOL_VIP", "delete not logined!");
            throw new CloudException(-1);
        }

        if ((list == null) || (list.size() <= 0)) {
            Log.d("COOL_VIP", "delete Empty file list");
            throw new CloudException(-1);
        }

        CloudDbHelper helper = new CloudDbHelper(ctx);
        int version = 0;
        try{
            Log.d("COOL_VIP", "remove files in cloud  ");
            version = deleteRemote(list);
            Log.d("COOL_VIP", "remove files in cloud complete version: "+version);
            Object o;
            // Removes the listed items and every descendant of a listed folder from the flat
            // lists, as deleteRemote also sends them to the server.
            ArrayList all = new ArrayList();
            collectNodes(all, all, list);
            for (Iterator i = all.iterator(); i.hasNext(); )
            {
                o = (IMedia)i.next();
                if (!((CloudItem)o).folder)
                    this.files.remove(o);
                else
                    this.folders.remove(o);
            }

            Log.d("COOL_VIP", "remove files in db  ");
            CoolUserInfor user = VipLoginMgr.getUserInfo();
            // Cached rows are deleted by id for each collected item, including the descendants of
            // listed folders.
            helper.deleteFiles(all, user.userName);
            if(setDbVersion)
            {
                Log.d("COOL_VIP", "remove files in db complete begin writer version");
                helper.setVersion(user.userName, version);
            }
        }
        finally
        {
            helper.close();
        }
    }

    /**
     * Splits the list, together with all descendants of listed folders, into files and folders. It
     * deletes the files and then the folders over one Session and returns the version from the
     * folder call. A null or empty list makes no call and returns 0.
     */
    public int deleteRemote(List list) throws CloudException
    {
        if ((list != null) && (list.size() > 0))
        {
            Session s = new Session(this.sessionId, this.key);
            ArrayList fdlist = new ArrayList();
            ArrayList fllist = new ArrayList();
            collectNodes(fllist, fdlist, list);
            int version = 0;
            try
            {
                CloudProtocol.deleteFiles(s, fllist);
                version = CloudProtocol.deleteFolders(s, fdlist);
                Log.d("CloudDataManager", "delete sucessful version:" + this.version);
                return version;
            }
            finally
            {
                s.releaseSession();
            }
        }

        return 0;
    }

    public SpaceInfo getVersionHolder()
    {
        return versionHolder;
    }

    public CloudItem getRootNode()
    {
        return this.rootNode;
    }

    /**
     * Unlike loadVersion, this leaves this.version alone and swallows CloudException, returning -1
     * instead. It still passes the shared versionHolder to fetchSpaceInfo.
     */
    public int fetchServerVersion()
    {
        Log.d("CloudDataManager", "call getVersionFromServer");
        Session s = new Session(this.sessionId, this.key);

        int version = -1;
        try {
             version = CloudProtocol.fetchSpaceInfo(s, getVersionHolder());
        } catch (CloudException e) {
            e.printStackTrace();
        }
        s.releaseSession();

        Log.d("COOL_VIP", "getVersionFromServer version:" + version);

        return version;
    }

    /**
     * True from the moment refreshAsync starts a task until that task's status is FINISHED.
     */
    public boolean isRefreshing()
    {
        return (this.refreshTask != null) && (this.refreshTask.getStatus() != AsyncTask.Status.FINISHED);
    }

    /**
     * Returns true only when logged in and some cloud file's hash equals the argument.
     */
    public boolean containsHash(String hash)
    {
        Object o;
        if ((VipLoginMgr.isLoggedIn()) && (this.files != null) && (this.files.size() != 0)) {
            for (Iterator i = this.files.iterator(); i.hasNext(); ) {
                o = i.next();
                if ((((CloudItem)o).hash != null) && (((CloudItem)o).hash.equals(hash)))
                    return true;
            }
            return false;
        }
        return false;
    }

    public void loadAll(Session s) throws CloudException
    {
        loadFolders(s);
        loadFiles(s);
    }

    /**
     * Opens and releases its own Session. With key 0 it returns without touching this.version. A
     * CloudException leaves this.version unchanged and propagates once the Session has been
     * released.
     */
    public void loadVersion() throws CloudException
    {
        Log.d("COOL_VIP", "call loadVersion");
        if (this.key == 0)
        {
            Log.d("COOL_VIP", "call loadVersion but key == 0 ,so return sessionId:" + this.sessionId);
            return;
        }
        Session s = new Session(this.sessionId, this.key);
        try
        {
            this.version = CloudProtocol.fetchSpaceInfo(s, getVersionHolder());
        }
        finally
        {
            s.releaseSession();
        }
       Log.d("CloudDataManager", "mVersion : " + this.version);
        s.releaseSession();
    }

    /**
     * Uses the caller's Session and leaves releasing it to the caller, as refreshData does.
     */
    public void loadVersion(Session s) throws CloudException
    {
        Log.d("CloudDataManager", "call loadVersion");
        if (this.key == 0)
        {
            Log.d("COOL_VIP", "call loadVersion but key == 0 ,so return");
            return;
        }
        this.version = CloudProtocol.fetchSpaceInfo(s, getVersionHolder());
        Log.d("CloudDataManager", "mVersion : " + this.version);
    }

    /**
     * Returns false without starting any work when ctx is null, when no network is available (a
     * toast is shown), or while an earlier task has not finished. Otherwise it starts a new
     * RefreshTask and returns true, so at most one refresh per instance runs at a time.
     */
    public boolean refreshAsync(Activity ctx, boolean refreshServer)
    {
        if (ctx == null)
        {
            Log.d("COOL_VIP", "refreshAsync cause ctx is null ,return false");
            return false;
        }

        if (!CoolTools.isNetworkAvailable(ctx))
        {
            Log.d("COOL_VIP", "refreshAsync cause no 3g or wifi  ,return false");

            Toast.makeText(ctx, R.string.dialog_network_not_available, Toast.LENGTH_SHORT).show();

            return false;
        }

        if ((this.refreshTask == null) || (this.refreshTask.getStatus() == AsyncTask.Status.FINISHED))
        {
            Log.d("COOL_VIP", "begin refreshAsync");
            this.refreshTask = new RefreshTask();
            this.refreshTask.activity = ctx;
            this.refreshTask.refreshServer = refreshServer;
            this.refreshTask.execute(new Void[0]);
            return true;
        }
        return false;
    }

    /**
     * refreshAsync assigns activity and refreshServer before execute, and doInBackground reads
     * them on the worker thread.
     */
    class RefreshTask extends AsyncTask<Void, Integer, Void>
    {
        public Activity activity;
        public boolean refreshServer;

        RefreshTask()
        {
        }

        /**
         * On an exception, receivers get a "refreshed" broadcast with first=false and err=-1.
         */
        protected Void doInBackground(Void[] params)
        {
            try
            {
                CloudManager.this.refreshData(this.activity, this.refreshServer);
            }
            catch (Exception e)
            {
                Intent i = new Intent("com.nordelor.player.cloud.refreshed");
                i.putExtra("server", false);
                i.putExtra("onlydb", !this.refreshServer);
                i.putExtra("first", false);
                i.putExtra("err", -1);
                this.activity.sendBroadcast(i);
            }
            return null;
        }
    }

    /**
     * Missing extras read as false or 0. So the first broadcast, which carries no err, reports
     * error 0, and the failure broadcast, which carries no db, reports db false. Only the
     * refreshed and refreshe_begin actions are handled; any other action is ignored.
     */
    public static abstract class RefreshBroadCastReceiver extends BroadcastReceiver
    {
        public abstract void onRefreshBegin();

        public abstract void onRefreshed(boolean first, boolean onlyDb, boolean server, boolean db, int error);

        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.nordelor.player.cloud.refreshed"))
            {
                boolean db = intent.getBooleanExtra("db", false);
                boolean svr = intent.getBooleanExtra("server", false);
                boolean onlyDb = intent.getBooleanExtra("onlydb", false);
                boolean first = intent.getBooleanExtra("first", false);
                int error = intent.getIntExtra("err", 0);
                onRefreshed(first, onlyDb, svr, db, error);
            } else if (intent.getAction().equals("com.nordelor.player.cloud.refreshe_begin")) {
                onRefreshBegin();
            }
        }
    }
}
