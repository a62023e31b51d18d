/*
 * Posts system notifications about book downloads: an indeterminate progress notification while a
 * book unzips, and a new-book notification once the book is on the shelf. A single instance is
 * shared, and a static list of finished titles grows across calls. When several books have
 * finished, they appear as lines in one inbox-style notification that opens the main screen. A
 * lone book gets a notification that opens the book or its info page, showing its cover when one
 * is found. The list is emptied only when both the download task list and the pending unzip list
 * are empty.
 */
package tw.rallanex.yaimmreader.ui.shelf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tw.rallanex.bindecyptzip.DownloadState;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.BookItem;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.ui.activity.EbookInfoActivity;
import tw.rallanex.yaimmreader.ui.activity.MainActivity;
import tw.rallanex.yaimmreader.util.BookOpener;

public final class NotificationHelper {
    /**
     * Created once by getInstance; the first Context passed is kept for all later calls.
     */
    private static NotificationHelper instance;
    /* 下載通知的頻道（Android 8.0 起通知必須屬於一個頻道） */
    private static final String CHANNEL_ID = "book_download";
    /**
     * Public and static, and set by the constructor, so it stays null until getInstance first
     * runs.
     */
    public static NotificationManager notificationManager;
    /* shelvedTitles: 書櫃中各別新書名稱 */
    private static ArrayList<String> shelvedTitles = new ArrayList<>();
    private Context context;

    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "書籍下載", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
    /**
     * Once an instance exists, any later Context argument is ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null)
            instance = new NotificationHelper(context);
        return instance;
    }

    public void showUnzipNotification(BookItem book) {
        NotificationCompat.Builder unzipBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

        // Indeterminate progress with no auto-cancel, so the notification stays until
        // showNewBookNotification cancels it by the same id.
        unzipBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle("解壓縮中...")
                .setContentText("成功下載：" + book.getName())
                .setAutoCancel(false)
                .setProgress(0,0,true);
        Notification unzipNotification = unzipBuilder.build();

        // The id is the book id without its first two characters, parsed as an int. For example,
        // "10000123" becomes "000123", which is 123. An id shorter than two characters, or one
        // with non-digits after them, throws.
        char[] cBookId = book.getId().toCharArray();
        StringBuilder sbBookId = new StringBuilder().append(cBookId, 2, cBookId.length -2); //字串轉成數字
        int notifyId = Integer.parseInt(sbBookId.toString());
        notificationManager.notify( notifyId , unzipNotification);
    }

    /**
     * 當新書籍下載完成(已解壓縮)時，進行新書籍通知，並同時檢查下載與解壓縮佇列是否皆已空無一項
     * 若皆已為空，則清除已加入書櫃的書名清單
     * @param book 已完成解壓縮的圖書物件
     */
    public void showNewBookNotification(BookItem book) {

        // Set only when a cover file is found and decoded; it decides whether the picture style
        // replaces the inbox style.
        boolean isImgFileExist = false;
        String name = book.getName();
        String bookId = book.getId();
        String imageURL = book.getImageUrl();

        // Titles are appended on every call and never de-duplicated, so a book that finishes twice
        // before the queues drain is listed twice.
        shelvedTitles.add(name + " 已放入書櫃中");

          /* 以 InboxStyle 列出批次下載完成的新書 */
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("新書已加入");
        // For example, after three books finish, the summary reports 3 and the inbox shows three
        // lines.
        inboxStyle.setSummaryText("您有 " + shelvedTitles.size() + " 個電子書完成下載");
        for (int i = 0; i < shelvedTitles.size(); i++){
            inboxStyle.addLine(shelvedTitles.get(i));
        }

         /* 指定內嵌的PendingIntent */
        Intent intent = BookOpener.getInstance().buildBookIntent(context, bookId);

        // When BookOpener gives no intent for the book, the fallback opens its info page, passing
        // the book and its image URL as extras.
        if (intent == null) {
            intent = new Intent(context, EbookInfoActivity.class);
            intent.putExtra("ebook", book);
            intent.putExtra("bookImageUrl", imageURL);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so tapping
        // it carries this book's data and not an earlier book's.
        PendingIntent infoIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent mainIntent = new Intent(context, MainActivity.class);

        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0 ,mainIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle("新書已加入")
                .setContentText(name + " 已放入書櫃中")
                .setStyle(inboxStyle)
                .setAutoCancel(true);

        // Below Jelly Bean, neither a content intent nor a picture style is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // More than one title means a batch, so tapping opens the main screen and not a single
            // book.
            if (shelvedTitles.size() > 1) {
                notificationBuilder.setContentIntent(mainPendingIntent);
            } else {
            /* 顯示新書下載通知 */
            /* 使用 NotificationCompat.BigPictureStyle 使批次通知時以 InboxStyle 顯示，單一通知以 BigPictureStyle 顯示並帶有圖片 */
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

            /* 搜尋本機圖片檔，並將檔案路徑放入imgPaths */
                List<String> imgPaths = com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.listResources(bookId);

                    /* 搜尋imgPaths檔案路徑中並判斷是否有合適的封面圖
                       找到後將設定檔案存在且是檔案 */
                for (String path : imgPaths) {
                    // The loop does not stop at a match, so the last qualifying path supplies the
                    // picture.
                    if (com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.isFileExist(path)) {
                        if (path.contains(bookId + ".jpg")) {
                            try {
                                // get blocks until the file is ready. An interruption or a failure
                                // is printed, and that path is skipped.
                                File coverFile = com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.getFile(path).get();
                                if (coverFile.isFile()) {
                                    isImgFileExist = true;
                                    bigPictureStyle.bigPicture(BitmapFactory.decodeFile(coverFile.getAbsolutePath()))
                                            .setSummaryText(book.getName());
                                }
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                notificationBuilder.setContentIntent(infoIntent);
                // Without a cover, the inbox style set earlier stays in place, listing the one
                // title.
                if (isImgFileExist)
                    notificationBuilder.setStyle(bigPictureStyle);
            }
        }

        // Same id derivation as showUnzipNotification, so the cancel below removes that book's
        // unzip notification.
        char[] cBookId = book.getId().toCharArray();
        StringBuilder sbBookId = new StringBuilder().append(cBookId, 2, cBookId.length -2); //字串轉成數字

        // Every new-book notification uses id 1, so each call replaces the previous one; the
        // book's unzip notification is removed first, because its id can also be 1 (pid "10000001").
        notificationManager.cancel(Integer.parseInt(sbBookId.toString()));
        notificationManager.notify(1 , notificationBuilder.build());

        /* 判斷下載與解壓縮是否皆已完成，是否清除書名清單 */
        int downloadQueueSize = DownloadTasks.tasks.size();
        int unzipQueueSize = DownloadState.pendingBookIds.size();

        if (downloadQueueSize == 0 && unzipQueueSize == 0) {
            shelvedTitles.clear();
        }

    }
}
