/*
 * Handles getting one book from its detail page. SaveToShelfClickListener and
 * ReadDownloadClickListener receive this activity, and the activity itself takes the reply to the
 * add-to-shelf request. A 200 reply refreshes the cached member shelf and, if downloadAfterAdd was
 * set, starts the download once storage write permission is held. startDownload enqueues the file
 * through DownloadRequester and binds a DownloadProgressController to this page's layout and ring.
 * It also records the DownloadTask in DownloadTasks.tasks by book id, which is how onCreate of a
 * later page finds a download still running and shows its progress.
 */
package tw.rallanex.yaimmreader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import org.json.JSONObject;

import java.util.concurrent.Executors;

import okhttp3.Response;
import tw.rallanex.download.DownloadProgressController;
import tw.rallanex.download.DownloadRequester;
import tw.rallanex.download.DownloadTask;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.sharedata.view.RingProgressBar;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.dialog.ErrorDialogBuilder;
import tw.rallanex.yaimmreader.util.AppUtils;
import tw.rallanex.yaimmreader.util.CoverLoader;
import tw.rallanex.yaimmreader.util.PathUtils;

/**
 * 電子書資訊頁：顯示 Intent 帶入的 "ebook" 與封面 "bookImageUrl"，可分享、加入書櫃、閱讀或下載。
 * 加入書櫃 (com.bumptech.glide.c.a.BookServerApi.addEbookShelf(pid, OkHttpResponseListener)) 的回覆由本頁接收。
 */
public class EbookInfoActivity extends AppCompatActivity implements OkHttpResponseListener {
    private static final String TAG = "EbookInfoActivity";

    /**
     * Key for the time-stamp prefs, the shelf cache text search and DownloadTasks.tasks.
     */
    String ebookId;
    BookItem ebook;
    /**
     * Only whether a key equal to ebookId exists is checked here.
     */
    SharedPreferences timeStampPrefs;
    Button getBookButton;
    AppBarLayout appBar;
    /**
     * Holds the latest add-to-shelf message; each reply builds a new one.
     */
    Snackbar snackbar;

    private Button readButton;
    private RelativeLayout downloadLayout;
    private RingProgressBar progressBar;
    /** 加入書櫃成功後是否接著下載 */
    private boolean downloadAfterAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The "ebook" extra is required: its id and title are read at once, before any view is set
        // up.
        ebook = getIntent().getParcelableExtra("ebook");
        ebookId = ebook.getBookId();
        timeStampPrefs = PrefsHelper.getInstance(AppState.context).getPrefs("TimeStamp");
        actionBar.setTitle(ebook.getTitle());

        appBar = findViewById(R.id.appBar);
        getBookButton = findViewById(R.id.getBook_btn);
        readButton = findViewById(R.id.read_btn);
        downloadLayout = findViewById(R.id.download_layout);
        progressBar = findViewById(R.id.progress);

        // The cover comes from the separate "bookImageUrl" extra, not from the book object.
        CoverLoader.loadCoverUrl(this, (ImageView) findViewById(R.id.ebook_info_image),
                getIntent().getStringExtra("bookImageUrl"));
        ((TextView) findViewById(R.id.ebook_info_title)).setText(ebook.getTitle());
        ((TextView) findViewById(R.id.ebook_info_author)).setText("作者：" + ebook.getAuthor());
        ((TextView) findViewById(R.id.ebook_info_publisher)).setText("出版社：" + ebook.getPublisher());
        ((TextView) findViewById(R.id.ebook_info_publishDate)).setText(
                "出版日期：" + com.bumptech.glide.c.a.BookServerApi.formatPublishDate(ebook.getPublishDate(), "/"));
        ((TextView) findViewById(R.id.ebook_info_fileSize)).setText("檔案大小：" + ebook.getBookSize() + "MB");
        ((TextView) findViewById(R.id.ebook_info_format)).setText(
                "格式：" + (ebook.getFormat().equals("pdf") ? "PDF" : "ePUB"));

        getBookButton.setOnClickListener(new SaveToShelfClickListener(this));
        readButton.setOnClickListener(new ReadDownloadClickListener(this));
        findViewById(R.id.share_btn).setOnClickListener(new ShareClickListener(this));
        // View.setOnScrollChangeListener exists only from API 23, so older devices get no scroll
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.ebook_info_scroll).setOnScrollChangeListener(new ScrollChangeListener(this));
        }

        // 已下載或已在會員書櫃中的書不需再「取得」
        String shelfCache = AppUtils.LoginState.restoreLogin()
                ? com.ashokvarma.bottomnavigation.SharedCore.getString("BookShelfCache") : null;
        // The cached shelf is searched as plain text, so any occurrence of the id string counts;
        // without a restored login only the downloaded mark is checked.
        if (timeStampPrefs.contains(ebookId) || (shelfCache != null && shelfCache.contains(ebookId))) {
            hideGetBookButton();
        }

        // 這本書若仍在下載，讓下載進度顯示在本頁
        DownloadTask running = DownloadTasks.tasks.get(ebookId);
        // The task outlives the page that started it; pointing its controller at this page's
        // layout and ring moves the live progress here.
        if (running != null) {
            running.getProgressController().setContainer(downloadLayout);
            running.getProgressController().setProgressBar(progressBar);
            downloadLayout.setVisibility(View.VISIBLE);
            running.getProgressController().showProgressBar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 向伺服器要求中，閱讀鍵暫停使用 */
    void setDownloading(boolean downloading) {
        readButton.setEnabled(!downloading);
    }

    void setDownloadAfterAdd(boolean downloadAfterAdd) {
        this.downloadAfterAdd = downloadAfterAdd;
    }

    void hideGetBookButton() {
        getBookButton.setVisibility(View.GONE);
    }

    void showLoginDialog() {
        // Login opens WebLoginActivity for a result with request code 302; cancel only closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle("尚未登入")
                .setMessage("請先登入會員")
                .setPositiveButton(R.string.login, new LoginClickListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void startDownload() {
        // When space is short nothing is enqueued and this method shows no message.
        if (AppUtils.StorageTarget.hasEnoughSpace(this, ebook.getBookSize())) {
            DownloadRequester downloader = new DownloadRequester(AppState.context);
            downloader.setTitle(getString(R.string.app_name) + " Downloading book.....");
            // 存成下載目錄中的 "<id>.bin"
            long downloadId = downloader.enqueue(PathUtils.buildDownloadUrl(ebookId, ebook.getDownloadUrl()),
                    PathUtils.getDownloadPath(), PathUtils.downloadFileName(ebookId + ".bin"), ebook.getTitle());
            // These are the same layout and ring that onCreate re-binds when it finds a running
            // task.
            DownloadProgressController progressView = new DownloadProgressController(this, downloadLayout, progressBar);
            downloadLayout.setVisibility(View.VISIBLE);
            progressView.showProgressBar();
            DownloadTask downloadTask = new DownloadTask(this, downloadId, ebook, progressView);
            // Each download gets its own new cached thread pool rather than sharing an executor.
            downloadTask.executeOnExecutor(Executors.newCachedThreadPool());
            // Registering under the book id is what lets a reopened info page find this task.
            DownloadTasks.tasks.put(ebookId, downloadTask);
            TrackerState.stopCount++;
        }
    }

    /** 加入書櫃的回覆：200 已加入；402 為付費書，未購買不能加入 */
    @Override
    public void onResponse(Response response) {
        // The read button is enabled again whatever the reply code.
        setDownloading(false);
        if (response.code() == 200) {
            snackbar = Snackbar.make(findViewById(android.R.id.content), "已加入書櫃", Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.ok, new DismissClickListener(this));
            snackbar.show();
            // 更新會員書櫃的快取
            com.bumptech.glide.c.a.BookServerApi.getEbookShelf(new ShelfCacheListener());
            // The flag is cleared before starting, so one add leads to at most one download. When
            // checkWritePermission returns false nothing starts here, and only
            // onRequestPermissionsResult with code 1 can start it later.
            if (downloadAfterAdd) {
                downloadAfterAdd = false;
                if (AppUtils.StorageTarget.checkWritePermission(this, AppState.storagePermission)) {
                    startDownload();
                }
            }
        } else {
            downloadAfterAdd = false;
            // Any failed reply clears the pending download and brings the get button back for
            // another try.
            getBookButton.setVisibility(View.VISIBLE);
            if (response.code() == 402) {
                snackbar = Snackbar.make(findViewById(android.R.id.content), "此書需購買後才能加入書櫃", Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.ok, new DismissClickListener(this));
                snackbar.show();
            } else {
                // Codes other than 200 and 402 are treated as a server error.
                ErrorDialogBuilder.create(this).showServerError();
            }
        }
    }

    @Override
    public void onError(ANError anError) {
        com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(TAG, anError);
        // A network failure resets the same state as a failed reply but shows the no-network
        // dialog instead.
        setDownloading(false);
        downloadAfterAdd = false;
        getBookButton.setVisibility(View.VISIBLE);
        AppState.showNoNetworkDialog(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with the first permission granted starts the download; an empty
        // result, as delivered when the request is cancelled, is ignored.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        }
    }

    /** 會員書櫃重新取得後存入快取 */
    private static final class ShelfCacheListener implements JSONObjectRequestListener {
        @Override
        public void onResponse(JSONObject response) {
            com.ashokvarma.bottomnavigation.SharedCore.putObject("BookShelfCache", response.toString());
        }

        @Override
        public void onError(ANError anError) {
            com.ashokvarma.bottomnavigation.SharedCore.logNetworkError(TAG, anError);
        }
    }

    /** 登入對話框的「登入」：開啟會員登入頁 */
    private static final class LoginClickListener implements DialogInterface.OnClickListener {
        private EbookInfoActivity activity;

        LoginClickListener(EbookInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.startActivityForResult(new Intent(activity, WebLoginActivity.class), 302);
        }
    }
}
