/*
 * Tests the three local stores under Robolectric. IdDao maps package names to game names and back.
 * UnloadDao keeps download records that can be added, updated either as a full row or by name,
 * listed and deleted. MessageDao stores message rows that are read back through cursors.
 */
package com.zalriren.mrhf.dao;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import com.zalriren.mrhf.bean.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

// 本地数据：包名/游戏名、下载记录、消息
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void idDaoFindsPackageAndGameBothWays() {
        IdDao dao = new IdDao(c);
        assertTrue(dao.add("com.a", "A"));
        assertTrue(dao.add("com.b", "B"));
        assertEquals("B", dao.find("com.b"));
        // The overload with an extra int looks up by game name and returns the package, and an
        // unknown package gives null.
        assertEquals("com.a", dao.find("A", 0));
        assertNull(dao.find("com.c"));
    }

    @Test
    public void unloadDaoAddsUpdatesListsAndDeletes() {
        UnloadDao dao = new UnloadDao(c);
        dao.add("1", "f", "A", 0, "/a.apk", "p", "pr", "http://x/a.apk", "pu", "1");
        dao.add("2", "f", "B", 0, "/b.apk", "p", "pr", "http://x/b.apk", "pu", "1");
        // The long update fills in progress, the stop flag, the id, and the current and total byte
        // counts. The three-argument update below changes only the state and time of the row named
        // B.
        assertTrue(dao.update("1", "A", 50, "/a.apk", true, "id1", "p", "pr", "http://x/a.apk", "pu", "1", 512, 1024));
        assertTrue(dao.update("B", "2", "t2"));
        List<DownloadInfo> all = dao.findAll();
        assertEquals(2, all.size());
        // findAll returns rows in insertion order, so A comes first. B keeps its added path and a
        // total of 0, because no update ever gave it sizes.
        DownloadInfo a = all.get(0), b = all.get(1);
        assertEquals("A", a.getFileName());
        assertEquals(50, a.getProgress());
        assertFalse(a.isStop()); // Stop 存的是已暂停
        assertEquals("id1", a.getId());
        assertEquals(512, a.getCurrent());
        assertEquals(1024, a.getTotal());
        assertEquals("B", b.getFileName());
        assertEquals("2", b.getItemState());
        assertEquals("t2", b.getTime());
        assertEquals("/b.apk", b.getFileSavePath());
        assertEquals(0, b.getTotal());
        assertTrue(dao.delete("A"));
        assertEquals(1, dao.findAll().size());
        // Updating by a name whose row was deleted reports false.
        assertFalse(dao.update("A", "3", "t3"));
    }

    @Test
    public void messageDaoAddsListsUpdatesAndFinds() {
        MessageDao dao = new MessageDao(c);
        assertTrue(dao.add("m", "t", "imei1", "imsi1", "111", "f", "", "A"));
        assertTrue(dao.add("m", "t", "imei2", "imsi2", "222", "f", "", "B"));
        Cursor all = dao.findAll();
        assertEquals(2, all.getCount());
        all.moveToLast();
        assertEquals("imei2", all.getString(2));
        assertEquals("222", all.getString(4));
        all.close();
        assertTrue(dao.update("222", "9", "C"));
        // find matches the value that update wrote and returns a narrower projection, with imei in
        // column 0 and imsi in column 1; in findAll, imei sits in column 2.
        Cursor found = dao.find("9");
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("imei2", found.getString(0));
        assertEquals("imsi2", found.getString(1));
        found.close();
    }
}
