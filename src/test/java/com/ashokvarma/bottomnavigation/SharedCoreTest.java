package com.ashokvarma.bottomnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.rallanex.dao.BookMark;
import tw.rallanex.dao.EpubSummary;
import tw.rallanex.yaimmreader.beans.api.AddLogBatch.actionLog;

/** The key-value cache and the bookmark page map, on the DAOs the app opens at its start. */
@RunWith(RobolectricTestRunner.class)
public class SharedCoreTest {

    @Test
    public void cacheReadsBothWritersAndListsAndDeletesByPrefix() {
        a_2.b("BookShelfCache", "{\"status\":\"ok\"}");
        assertEquals("{\"status\":\"ok\"}", a_2.k("BookShelfCache"));
        a_2.a("BookShelfCache", "x");
        assertEquals("x", a_2.k("BookShelfCache"));

        a_2.b("user_log_1", new actionLog("download", "1", "pdf", "10000003", "", ""));
        a_2.b("user_log_2", new actionLog("download", "2", "epub", "10000001", "", ""));
        List<?> logs = a_2.l("user_log");
        assertEquals(2, logs.size());
        a_2.j("user_log");
        assertEquals(0, a_2.l("user_log").size());
        assertEquals("x", a_2.k("BookShelfCache"));
        a_2.i("BookShelfCache");
        assertNull(a_2.k("BookShelfCache"));
    }

    @Test
    public void bookmarkPageMapFollowsThePageCountOfTheChapter() {
        EpubSummary summary = new EpubSummary();
        summary.setContent("第一頁");
        a_2.N.insert(summary);
        BookMark mark = new BookMark();
        mark.setBookId(10000001L);
        mark.setType(1);
        mark.setIndex(3);
        mark.setProgress(a_2.a(5f / 12));
        mark.setEpubSummary(summary);
        a_2.M.insert(mark);
        BookMark otherChapter = new BookMark();
        otherChapter.setBookId(10000001L);
        otherChapter.setType(1);
        otherChapter.setIndex(4);
        a_2.M.insert(otherChapter);

        HashMap<Integer, Integer> pages = a_2.a(10000001L, 3, 12);
        assertEquals(1, pages.size());
        assertEquals(Integer.valueOf(mark.getProgress()), pages.get(5));
        // With twice the pages the same place falls on page 10.
        assertEquals(Integer.valueOf(mark.getProgress()), a_2.a(10000001L, 3, 24).get(10));

        a_2.a(mark);
        assertEquals(0, a_2.a(10000001L, 3, 12).size());
        assertEquals(0, a_2.N.count());
    }
}
