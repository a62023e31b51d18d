/*
 * Removes downloaded ebook files together with the preference entries and bookmarks kept for them,
 * either for everything or for chosen pids. Each method fetches the shared PrefsHelper into the
 * cache field, then edits named SharedPreferences files and deletes files through
 * SharedCore.fileAdapter. It waits on each deletion with get(), so a method returns only after its
 * files are gone or a failure is caught.
 */
package tw.rallanex.yaimmreader.util;

import android.content.SharedPreferences;

import com.ashokvarma.bottomnavigation.SharedCore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tw.rallanex.dao.BookMark;
import tw.rallanex.dao.BookMarkDao;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.yaimmreader.AppState;

public final class CacheCleaner {
    private PrefsHelper cache;

    /** 清除所有快取（書籍檔案、Preference檔案、書籤資料庫） */
    public final void clearAll() {
        // One try wraps the whole loop, so the first failed or interrupted deletion stops the
        // remaining ones; the preference and bookmark clearing below still runs.
        try { // 刪除所有書
            for (String resource_path : SharedCore.fileAdapter.listAllResources()) {
                SharedCore.fileAdapter.deleteFile(resource_path).get();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // 清除 SharedPreferences
        cache = PrefsHelper.getInstance(AppState.context);
        // Each apply() writes asynchronously; clear() empties the whole file, not single keys.
        cache.getPrefs("TimeStamp").edit().clear().apply();
        cache.getPrefs("RecentBook").edit().clear().apply(); // 最近書單紀錄
        cache.getPrefs("ReDownload").edit().clear().apply(); // 可重新下載書單
        cache.getPrefs("YaimmPrefsFile").edit().clear().apply(); // 閱讀位置
        cache.getPrefs("PDFPrefsFile").edit().clear().apply(); // PDF 閱讀頁碼
        // 清除書籤
        SharedCore.bookMarkDao.deleteAll();
    }

    /** 根據 PID 清除電子書檔案 */
    public final void clearBook(String pid) {
        cache = PrefsHelper.getInstance(AppState.context);
        SharedPreferences timestamp = cache.getPrefs("TimeStamp"); // TimeStamp 的 SharedPreferences Name
        SharedPreferences redown = cache.getPrefs("ReDownload"); // ReDownload 的 SharedPreferences Name
        // Only the TimeStamp and ReDownload entries and the files go; reading position and
        // bookmarks stay, unlike in clearBooks. A null pid does nothing.
        if (pid != null) {
            timestamp.edit().remove(pid).apply();
            redown.edit().remove(pid).apply();
            try { // 刪除書
                for (String resource_path : SharedCore.fileAdapter.listResources(pid)) {
                    SharedCore.fileAdapter.deleteFile(resource_path).get();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /** 根據 PID（多個） 清除電子書檔案、閱讀位置與書籤 */
    public final void clearBooks(ArrayList<String> pids) {
        cache = PrefsHelper.getInstance(AppState.context);
        SharedPreferences timestamp = cache.getPrefs("TimeStamp"); // TimeStamp 的 SharedPreferences Name
        SharedPreferences redown = cache.getPrefs("ReDownload"); // ReDownload 的 SharedPreferences Name
        SharedPreferences yaimmprefs = cache.getPrefs("YaimmPrefsFile");
        SharedPreferences pdfprefs = cache.getPrefs("PDFPrefsFile");
        if (pids != null && pids.size() > 0) {
            for (String pid : pids) {
                timestamp.edit().remove(pid).apply();
                redown.edit().remove(pid).apply();
                // 移除位置設定
                if (yaimmprefs.contains("prog_ch_" + pid))
                    yaimmprefs.edit().remove("prog_ch_" + pid).apply();
                if (yaimmprefs.contains("prog_pp_" + pid))
                    yaimmprefs.edit().remove("prog_pp_" + pid).apply();
                if (pdfprefs.contains("page_" + pid))
                    pdfprefs.edit().remove("page_" + pid).apply();
                // 移除書籤
                List<BookMark> bookMarks = SharedCore.bookMarkDao.queryBuilder().where(BookMarkDao.Properties.BookId.eq(Long.valueOf(pid))).list();
                if (bookMarks != null && bookMarks.size() > 0) {
                    for (BookMark bookMark : bookMarks) {
                        SharedCore.bookMarkDao.delete(bookMark);
                    }
                }
                // 移除檔案
                try {
                    for (String resource_path : SharedCore.fileAdapter.listResources(pid)) {
                        SharedCore.fileAdapter.deleteFile(resource_path).get();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
