/*
 * Exercises SharedCore's static helpers under Robolectric. The first test covers the key-value
 * cache: its string and object writers, listing and deleting by prefix. The second covers the
 * bookmark page map, which turns a stored reading progress into a page number of a chapter with a
 * given page count. Both go through the DAOs that SharedCore holds.
 */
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
        // A string written with putObject reads back unchanged through getString, and putString
        // then replaces it.
        SharedCore.putObject("BookShelfCache", "{\"status\":\"ok\"}");
        assertEquals("{\"status\":\"ok\"}", SharedCore.getString("BookShelfCache"));
        SharedCore.putString("BookShelfCache", "x");
        assertEquals("x", SharedCore.getString("BookShelfCache"));

        SharedCore.putObject("user_log_1", new actionLog("download", "1", "pdf", "10000003", "", ""));
        SharedCore.putObject("user_log_2", new actionLog("download", "2", "epub", "10000001", "", ""));
        // Both log entries share the prefix, so two are listed.
        List<?> logs = SharedCore.listByPrefix("user_log");
        assertEquals(2, logs.size());
        SharedCore.removeByPrefix("user_log");
        assertEquals(0, SharedCore.listByPrefix("user_log").size());
        // Removal by prefix spares keys without it.
        assertEquals("x", SharedCore.getString("BookShelfCache"));
        SharedCore.remove("BookShelfCache");
        assertNull(SharedCore.getString("BookShelfCache"));
    }

    @Test
    public void bookmarkPageMapFollowsThePageCountOfTheChapter() {
        EpubSummary summary = new EpubSummary();
        summary.setContent("第一頁");
        SharedCore.epubSummaryDao.insert(summary);
        BookMark mark = new BookMark();
        mark.setBookId(10000001L);
        mark.setType(1);
        mark.setIndex(3);
        // Progress is stored in per mille of the chapter, here 5/12 of the way in.
        mark.setProgress(SharedCore.toPermille(5f / 12));
        mark.setEpubSummary(summary);
        SharedCore.bookMarkDao.insert(mark);
        BookMark otherChapter = new BookMark();
        otherChapter.setBookId(10000001L);
        otherChapter.setType(1);
        otherChapter.setIndex(4);
        SharedCore.bookMarkDao.insert(otherChapter);

        // Chapter 3 with 12 pages: 5/12 of 12 gives page 5, keyed to the stored progress; the
        // chapter 4 mark is left out.
        HashMap<Integer, Integer> pages = SharedCore.chapterBookMarks(10000001L, 3, 12);
        assertEquals(1, pages.size());
        assertEquals(Integer.valueOf(mark.getProgress()), pages.get(5));
        // With twice the pages the same place falls on page 10.
        assertEquals(Integer.valueOf(mark.getProgress()), SharedCore.chapterBookMarks(10000001L, 3, 24).get(10));

        SharedCore.deleteBookMark(mark);
        assertEquals(0, SharedCore.chapterBookMarks(10000001L, 3, 12).size());
        // Deleting the bookmark also removes its linked summary.
        assertEquals(0, SharedCore.epubSummaryDao.count());
    }
}
