/*
 * Binds a list of BookItem to shelf cells, each showing a cover, a caption, download and update
 * icons and a ring progress bar. Download state comes from the shared static DownloadTasks.tasks
 * and DownloadState.pendingBookIds. Unpacked state comes from the TimeStamp and ReDownload
 * preference groups, opened once in the constructor. Each bound cell stores its position as the
 * view id and its progress bar as the tag, and all cells share one BookClickListener that reads
 * them back. Instances come from create. setBooks only swaps the list, so a change shows only
 * after the adapter is notified.
 */
package tw.rallanex.yaimmreader.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import tw.rallanex.bindecyptzip.DownloadState;
import tw.rallanex.download.DownloadRequester;
import tw.rallanex.download.DownloadTasks;
import tw.rallanex.sharedata.BookItem;
import tw.rallanex.sharedata.helper.PrefsHelper;
import tw.rallanex.sharedata.view.RingProgressBar;
import tw.rallanex.yaimmreader.AppState;
import tw.rallanex.yaimmreader.R;
import tw.rallanex.yaimmreader.util.CoverLoader;

public final class BookShelfAdapter extends RecyclerView.Adapter {
    /**
     * clickedPosition, progressBar, downloader and downloadId are written by the click and
     * re-download listeners for the latest tap, not by the adapter.
     */
    int clickedPosition;
    long downloadId;
    Context context;
    Activity activity;
    ArrayList<BookItem> books;
    RingProgressBar progressBar;
    DownloadRequester downloader;
    private String timeStampKey = "TimeStamp";
    private String reDownloadKey = "ReDownload";
    private View.OnClickListener itemClickListener;
    /**
     * Keyed by book id with a long timestamp as value. A present key means the book has been
     * downloaded and unpacked.
     */
    SharedPreferences timeStampPrefs;
    /**
     * Keyed by book id, holding the re-download flag saved after unpacking. An empty value
     * together with a current item flag of Y marks an update.
     */
    SharedPreferences reDownloadPrefs;

    private BookShelfAdapter(Context context, Activity activity, ArrayList<BookItem> books) {
        this.context = context;
        this.activity = activity;
        this.books = books;
        this.itemClickListener = new BookClickListener(this);

        // Both groups are opened through AppState.context with the same keys YaimmReceiver writes
        // to, so they see its saved entries.
        timeStampPrefs = PrefsHelper.getInstance(AppState.context).getPrefs(timeStampKey);
        reDownloadPrefs = PrefsHelper.getInstance(AppState.context).getPrefs(reDownloadKey);
    }

    public static BookShelfAdapter create(Context context, Activity activity, ArrayList<BookItem> books){
        return new BookShelfAdapter(context, activity, books);
    }

    public final void setBooks(ArrayList<BookItem> books){
        this.books = books;
    }

    @Override
    public final int getItemCount() {
        return books.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
        BookViewHolder holder = (BookViewHolder) viewHolder;
        String bookId = books.get(position).getBookId();
        // The progress ring shows for an active download or for a book still in pendingBookIds, and
        // is hidden otherwise. Holders are recycled, so an active task's progress view is
        // re-pointed at this holder's ring on every bind.
        if(DownloadTasks.tasks.get(bookId) != null){
            holder.progressBar.setVisibility(View.VISIBLE);
            DownloadTasks.tasks.get(bookId).getProgressController().setProgressBar(holder.progressBar);
        } else
        if(DownloadState.pendingBookIds.contains(bookId)){
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        // Downloaded books show the locally stored cover
        if (this.timeStampPrefs.contains(bookId)){
            // Every listed resource whose name contains the id plus .jpg is loaded, and if several
            // match the last load wins. future.get() holds this bind until the lookup ends, and a
            // failed lookup only prints a stack trace, leaving the cover unset by this bind.
            try {
                for(String s : com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.listResources(bookId)){
                    if(s.contains(bookId+".jpg")){
                        Future<?> future = com.ashokvarma.bottomnavigation.SharedCore.fileAdapter.getFile(s);
                        File file = (File) future.get();
                        if(file != null && file.isFile()){
                            String bookCover = file.getAbsolutePath();
                            CoverLoader.getInstance();
                            CoverLoader.loadCoverUrl(context,holder.coverView,bookCover);
                        }
                    }
                }
            } catch (NullPointerException | InterruptedException | ExecutionException e) { e.printStackTrace(); }
        } else {
            // A book not yet downloaded takes its cover from the item's cover URL instead.
            String coverPath = books.get(position).getCoverUrl();
            CoverLoader.getInstance();
            CoverLoader.loadCoverUrl(context,holder.coverView,coverPath);
        }

        String caption;
        BookItem item = books.get(position);
        // sortWay picks the caption: 0 gives the download date or a not-downloaded label, 1 gives
        // the title, and 2 gives the publish date formatted with a dash separator. Any other value
        // sets a null caption, which blanks the text.
        switch (AppState.sortWay){
            case 0: {
                if(this.timeStampPrefs.contains(item.getBookId())){
                    // The 0 default is never used, because contains was checked just above. The
                    // stored long is turned into a string before formatDownloadDate formats it.
                    long ts = this.timeStampPrefs.getLong(item.getBookId(),0);
                    String s = String.valueOf(ts);
                    s = com.bumptech.glide.c.a.BookServerApi.formatDownloadDate(s,"-");
                    caption = "下載日期"+"\n" + s;
                } else {
                    caption = "尚未下載";
                }
                break;
            }
            case 1: {
                caption = item.getTitle();
                break;
            }
            case 2: {
                String s = item.getPublishDate();
                s = com.bumptech.glide.c.a.BookServerApi.formatPublishDate(s,"-");
                caption = "出版日期"+"\n" +s;
                break;
            }
            default:
                caption = null;
                break;
        }
        holder.titleView.setText(caption);

        View redownloadIcon = holder.redownloadIcon;
        // Same update rule as BookClickListener: a missing key fails contains whatever the N
        // default, so the icon shows only for a stored empty flag and a current item flag of Y.
        String reDownloadDate = this.reDownloadPrefs.getString(item.getBookId(),"N");
        if(this.reDownloadPrefs.contains(item.getBookId()) && reDownloadDate.equals("")
                && item.getReDownload().equals("Y")){
            redownloadIcon.setVisibility(View.VISIBLE);
        } else {
            redownloadIcon.setVisibility(View.GONE);
        }

        View downloadIcon = holder.downloadIcon;
        if(timeStampPrefs.contains(item.getBookId())){
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
        }
        // BookClickListener finds the tapped book and its ring only through this id and tag, so
        // both are reset on every bind, including rebinds of recycled holders.
        holder.itemView.setId(position);
        holder.itemView.setTag(holder.progressBar);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookshelf, parent, false);
        return new BookViewHolder(convertView);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder){
        BookViewHolder bookViewHolder = (BookViewHolder) holder;
        super.onViewRecycled(bookViewHolder);
        CoverLoader.getInstance();
        // Clearing the cover on recycle keeps the previous book's image from showing in the reused
        // cell before the new cover loads.
        CoverLoader.clearCover(context,bookViewHolder.coverView);
    }

    public final class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        ImageView downloadIcon;
        ImageView redownloadIcon;
        TextView titleView;
        RingProgressBar progressBar;

        /**
         * Child views are looked up once per inflated cell, and the cover view is passed to
         * CoverSizer.sizeCover only here, never on rebind.
         */
        public BookViewHolder(View bookView){
            super(bookView);
            coverView = bookView.findViewById(R.id.bookshelf_image);
            downloadIcon = bookView.findViewById(R.id.icon_download_image);
            redownloadIcon = bookView.findViewById(R.id.icon_alert_redownload_image);
            titleView = bookView.findViewById(R.id.bookshelf_bookTitle);
            progressBar = bookView.findViewById(R.id.progress);
            com.bumptech.glide.c.b.a.CoverSizer.sizeCover(coverView, true);
        }
    }
}
