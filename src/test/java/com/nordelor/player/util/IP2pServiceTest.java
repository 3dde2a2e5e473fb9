package com.nordelor.player.util;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.vip.entity.CoolUserInfor;
import com.nordelor.player.vip.entity.VipAccInfor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IP2pServiceTest {
    static class Svc extends IP2pService.Stub {
        String last;
        public boolean vipUserLogout() { return true; }
        public int vipUserLogin(String u, String p, String a) { last = u + p + a; return 7; }
        public int runTask(String h) { last = "run" + h; return 1; }
        public int deleteTask(String h) { last = "del" + h; return 0; }
        public String createTask(String url, int t) { return url + t; }
        public int pauseTask(String h) { return 2; }
        public MediaInfo queryTask(String h) { if (h == null) return null; MediaInfo m = new MediaInfo(); m.setHash(h); m.setName("n.mp4"); m.setDownloadStatus(1); m.setSize(100); return m; }
        public List queryTaskList(String s, List rows) { List r = new ArrayList(); MediaInfo m = new MediaInfo(); m.setHash(s + rows.size()); r.add(m); return r; }
        public TaskBitInfor queryBitInfo(String h) { TaskBitInfor t = new TaskBitInfor(); t.blockNum = 5; t.szBitField.set(3); return t; }
        public int queryRunningTaskCount() { return 3; }
        public void searchAccHash(String h) { last = "acc" + h; }
        public int setFileIndexPosition(String h, long p) { return (int) (p - 5000000000L); }
        public int setVipTaskAccelerate(String h, boolean b) { return b ? 11 : 10; }
        public int getVipUserInfor(CoolUserInfor u) { u.userName = "bob"; u.isVip = 0; return 0; }
        public VipAccInfor getVipGlobalAccelerateInfo() { VipAccInfor v = new VipAccInfor(); v.availableAccCount = 4; return v; }
    }

    @Test
    public void proxyCarriesEveryCallThroughParcelToStub() throws RemoteException {
        final Svc svc = new Svc();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return svc.onTransact(code, data, reply, flags);
            }
        };
        IP2pService p = IP2pService.Stub.asInterface(remote);
        assertNotSame(svc, p);
        assertSame(svc, IP2pService.Stub.asInterface(svc));
        assertTrue(p.vipUserLogout());
        assertEquals(7, p.vipUserLogin("a", "b", "c")); assertEquals("abc", svc.last);
        assertEquals(1, p.runTask("H")); assertEquals("runH", svc.last);
        assertEquals(0, p.deleteTask("D")); assertEquals("delD", svc.last);
        assertEquals(2, p.pauseTask("P"));
        assertEquals("cool://x3", p.createTask("cool://x", 3));
        MediaInfo m = p.queryTask("ABC");
        assertEquals("ABC", m.getHash()); assertEquals("n.mp4", m.getName()); assertEquals(1, m.getDownloadStatus()); assertEquals(100, m.getSize());
        assertNull(p.queryTask(null));
        List rows = new ArrayList(); rows.add(new MediaInfo()); rows.add(null);
        List r = p.queryTaskList("asc", rows);
        assertEquals("asc2", ((MediaInfo) r.get(0)).getHash());
        TaskBitInfor t = p.queryBitInfo("h"); assertEquals(5, t.blockNum); assertTrue(t.szBitField.get(3));
        assertEquals(3, p.queryRunningTaskCount());
        p.searchAccHash("Q"); assertEquals("accQ", svc.last);
        assertEquals(42, p.setFileIndexPosition("h", 5000000042L));
        assertEquals(11, p.setVipTaskAccelerate("h", true)); assertEquals(10, p.setVipTaskAccelerate("h", false));
        CoolUserInfor u = new CoolUserInfor();
        assertEquals(0, p.getVipUserInfor(u)); assertEquals("bob", u.userName);
        assertEquals(4, p.getVipGlobalAccelerateInfo().availableAccCount);
    }
}
