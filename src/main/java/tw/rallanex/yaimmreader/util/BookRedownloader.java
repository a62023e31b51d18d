/*
 * Starts a fresh download of one owned book, identified by the id given to the constructor.
 * redownloadBook reads the shelf JSON cached under "BookShelfCache" in SharedCore, finds the entry
 * whose pid equals the id and converts it with toShareBean. When the network is up, the space
 * check passes and no download or unzip for the id is under way, it enqueues the file with
 * DownloadRequester and tracks it through a DownloadTask registered in DownloadTasks.tasks.
 * Without a cached shelf it shows an alert instead.
 */
package tw.rallanex.yaimmreader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.SharedCore;

import java.util.concurrent.Executors;

import tw.rallanex.bindecyptzip.DownloadState;
import tw.rallanex.download.DownloadProgressController;
import tw.rallanex.download.DownloadRequester;
import tw.rallanex.download.DownloadTask;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.TrackerState;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.EbookShelfBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyBooks.MyBooksCatList.MyBooksCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapBooks.MyJapBooksCatList.MyJapBooksCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyJapMags.MyJapMagsCatList.MyJapMagsCatListBean;
import tw.rallanex.yaimmreader.beans.api.EbookShelf.MyMags.MyMagsCatList.MyMagsCatListBean;
import tw.rallanex.yaimmreader.beans.api.ShelfSingle.Mags.MagazineGroup.MagazineGroupBean;

public final class BookRedownloader {
    /**
     * Both fields are set once by the constructor. context serves the strings, the alert and the
     * download objects, and bookId serves the search and the duplicate checks.
     */
    private Context context;
    private String bookId;

    public BookRedownloader(Context context, String bookId){
        this.context = context;
        this.bookId = bookId;
    }

    public final void redownloadBook(){

        if (SharedCore.getString("BookShelfCache") != null) {
            String shelfCache = SharedCore.getString("BookShelfCache");
            // The cached JSON must parse to a shelf whose four sections and their lists are
            // non-null, and each entry's pid must be non-null, since the loops below use them
            // without checks.
            EbookShelfBean shelfBean = JsonParser.getInstance().fromJson(shelfCache, EbookShelfBean.class);
            BookItem shareBook = null;
            // the first match wins: books, magazines, Japanese books, then Japanese magazines
            findBook:
            {
                for (MyBooksCatListBean bookCat : shelfBean.getMyBooks().getCatList()){
                    for (EbookListBean book : bookCat.getEbookList()){
                        if (book.getPid().equals(this.bookId)){
                            shareBook = toShareBean(book);
                            break findBook;
                        }
                    }
                }
                // Magazine sections go one level deeper: category, then magazine group, then the
                // entries themselves.
                for (MyMagsCatListBean magsCat : shelfBean.getMyMags().getCatList()){
                    for (MagazineGroupBean magGroup : magsCat.getMagazineGroup()){
                        for (EbookListBean mag : magGroup.getEbookList()){
                            if (mag.getPid().equals(this.bookId)){
                                shareBook = toShareBean(mag);
                                break findBook;
                            }
                        }
                    }
                }
                for (MyJapBooksCatListBean japBooksCat : shelfBean.getMyJapBooks().getCatList()){
                    for (EbookListBean book : japBooksCat.getEbookList()){
                        if (book.getPid().equals(this.bookId)){
                            shareBook = toShareBean(book);
                            break findBook;
                        }
                    }
                }
                for (MyJapMagsCatListBean japMagsCat : shelfBean.getMyJapMags().getCatList()){
                    for (MagazineGroupBean japMagGroup : japMagsCat.getMagazineGroup()){
                        for (EbookListBean japMag : japMagGroup.getEbookList()){
                            if (japMag.getPid().equals(this.bookId)){
                                shareBook = toShareBean(japMag);
                                break findBook;
                            }
                        }
                    }
                }
            }
            
            // When no section holds the id, shareBook stays null and the method ends without any
            // message.
            if (shareBook != null){
                String pid = shareBook.getPid();
                String encodedPid = shareBook.getEncodedPid();
                String title = shareBook.getTitle();
                String fileSize = shareBook.getFileSize();
                
                // The network check comes first; when it fails, the no-network dialog is shown and
                // neither the space check nor the duplicate checks run.
                if (com.bumptech.glide.c.a.BookServerApi.isNetworkConnected()) {
                    // When the space check fails, this method shows nothing and starts no
                    // download.
                    if (AppUtils.StorageTarget.hasEnoughSpace(this.context, fileSize)){
                        // Two guards keep one job per book: an id already in DownloadTasks.tasks
                        // gets the alert_downloading_msg toast, and an id in
                        // DownloadState.pendingBookIds gets the alert_Unzip_msg toast; neither
                        // case starts a download.
                        if (DownloadTasks.tasks.containsKey(this.bookId)) {
                            Toast.makeText(AppState.context,context.getString(R.string.alert_downloading_msg), Toast.LENGTH_SHORT).show();
                        } else if (DownloadState.pendingBookIds.contains(this.bookId)) {
                            Toast.makeText(AppState.context,context.getString(R.string.alert_Unzip_msg), Toast.LENGTH_SHORT).show();
                        } else {
                            DownloadRequester requester = new DownloadRequester(context.getApplicationContext());
                            requester.setTitle(context.getString(R.string.app_name) + " Downloading book.....");

                            //start to download file
                            long downloadId = requester.enqueue(
                                    PathUtils.buildDownloadUrl(pid, encodedPid),
                                    PathUtils.getDownloadPath(),
                                    PathUtils.downloadFileName(pid + ".bin"),
                                    title
                            );

                            DownloadProgressController progressController = new DownloadProgressController(context, null);
                            // The task receives the download id returned by enqueue, together with
                            // the BookItem and a progress controller built with a null second
                            // argument.
                            @SuppressWarnings("unchecked") DownloadTask task = new DownloadTask(context, downloadId, shareBook, progressController);
                            // Each call runs its task on a newly created cached thread pool, with
                            // an empty argument array.
                            task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
                            // The task is stored under pid, which equals bookId because the search
                            // matched on equals, so a repeated call with the same id hits the
                            // containsKey guard above.
                            DownloadTasks.tasks.put(pid, task);
                            TrackerState.stopCount +=1;
                        }
                    }
                    
                } else {
                    AppState.showNoNetworkDialog(context);
                }
                
            }

        } else {
            // The alert has only an OK button, and that button just dismisses it.
            new AlertDialog.Builder(this.context)
                    .setTitle(R.string.alert_redownload_book_not_sync_title)
                    .setMessage(R.string.alert_redownload_book_not_sync_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        
    }

    /**
     * Uses the same field mapping as BookConverter.toShareBeans, for a single bean: each value is
     * copied from the bean except encodedPid, which SharedCore.coverUrl derives from the pid. A
     * null bean gives null.
     */
    private static BookItem toShareBean(EbookListBean aEbookBean){
        if (aEbookBean != null){
            String pid = aEbookBean.getPid();
            String title = aEbookBean.getTitle();
            String encodedPid = SharedCore.coverUrl(pid);
            String fileSize = aEbookBean.getFilesize();
            String author = aEbookBean.getAuthor();
            String publisher = aEbookBean.getPublisher();
            String publishDate = aEbookBean.getPublishDate();
            String format = aEbookBean.getFormat();
            String orderId = aEbookBean.getOrderId();
            String redownload = aEbookBean.getRedownload();
            String category = aEbookBean.getCategory();
            String listPrice = aEbookBean.getListPrice();
            String oid = aEbookBean.getOid();
            String preview = aEbookBean.getPreview();
            String saleDisc = aEbookBean.getSaleDisc();
            String salePrice = aEbookBean.getSalePrice();

            BookItem shareBook = new BookItem.Builder(pid)
                    .title(title)
                    .encodedPid(encodedPid)
                    .author(author)
                    .format(format)
                    .fileSize(fileSize)
                    .publisher(publisher)
                    .publishDate(publishDate)
                    .orderId(orderId)
                    .redownload(redownload)
                    .category(category)
                    .listPrice(listPrice)
                    .oid(oid)
                    .preview(preview)
                    .saleDisc(saleDisc)
                    .salePrice(salePrice)
                    .build();

            return shareBook;
        } else {
            return null;
        }
        
    }
}
