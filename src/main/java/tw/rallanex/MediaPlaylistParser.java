/*
 * Reads a property list that maps page numbers to media playlists and turns it into a SparseArray
 * of MediaItem arrays keyed by page. parseFile opens the file and hands the stream to parseStream,
 * which walks pagesHasMediaFiles. For each dictionary entry it builds one MediaItem through
 * obtain, the setters and build, then strips the empty slots. MediaItem instances come from a
 * shared pool of up to 50 and travel between components as Parcelables, written and read field by
 * field in one fixed order. Both methods return null when the file can't be opened or the list
 * doesn't have the expected shape.
 */
package tw.rallanex;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;
import android.util.Log;
import android.util.SparseArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MediaPlaylistParser {
    private static final String logTag = MediaPlaylistParser.class.getName();

    /**
     * An IOException from opening or closing the file is logged and gives null. parseStream also
     * returns null on bad content, so a null result covers both kinds of failure.
     */
    public static SparseArray<MediaItem[]> parseFile(File file) {
        SparseArray<MediaItem[]> result = null;
        try (InputStream in = new FileInputStream(file)) {
            result = parseStream(in);
        } catch (IOException e) {
            Log.e(logTag, "File not found");
            e.printStackTrace();
        }
        return result;
    }

    private static SparseArray<MediaItem[]> parseStream(InputStream inputStream) {
        SparseArray<MediaItem[]> result = null;
        try {
            if (inputStream == null) {
                throw new Exception("InputStream null");
            }

            // The root must be a dictionary, and pagesHasMediaFiles must be a dictionary of pages
            // keyed by page number. A wrong type throws ClassCastException, which the outer catch
            // turns into a null result for the whole call.
            NSDictionary pages = (NSDictionary) ((NSDictionary) PropertyListParser.parse(inputStream)).objectForKey("pagesHasMediaFiles");
            if (pages == null) {
                throw new Exception("Expect pagesHasMediaFiles");
            }

            result = new SparseArray<>();
            String[] pageKeys = pages.allKeys();
            for (int i = 0; i < pageKeys.length; i++) {
                NSDictionary page = (NSDictionary) pages.objectForKey(pageKeys[i]);
                int pageNumber, count;
                try {
                    // A key "7" with count "3" gives page 7 with three slots. A non-numeric key or
                    // count skips only that page, while a page with no count entry throws and
                    // voids the whole result.
                    count = Integer.parseInt(page.get("count").toString());
                    pageNumber = Integer.parseInt(pageKeys[i]);
                } catch (NumberFormatException ex) {
                    continue;
                }

                // Each page gets an array of count slots even without a playlist. Slots that are
                // never filled are dropped below, so the windows get no null item.
                result.put(pageNumber, new MediaItem[count]);
                // Parse page play lists.
                if (page.containsKey("pagePlayList")) {
                    NSObject[] playlist = ((NSArray) page.get("pagePlayList")).getArray();
                    // If the playlist length differs from count, the whole playlist is ignored and
                    // every slot stays null, so the page ends with no item.
                    if (playlist.length == count) {
                        MediaItem[] mediaItems = result.get(pageNumber);
                        for (int slot = 0; slot < playlist.length; slot++) {
                            // An entry that isn't a dictionary leaves its slot null, and the final
                            // removal drops it.
                            if (playlist[slot].getClass().equals(NSDictionary.class)) {
                                NSDictionary playlistItem = (NSDictionary) playlist[slot];
                                // Takes a free instance from the shared pool, or creates a new one
                                // when the pool is empty.
                                MediaItem mediaItem = MediaItem.obtain();
                                if (playlistItem.containsKey("fileTitle")) {
                                    mediaItem.setTitle(playlistItem.get("fileTitle").toString());
                                } else {
                                    Log.e(logTag, "No file title property");
                                }
                                if (playlistItem.containsKey("fileUrl")) {
                                    mediaItem.setUrl(playlistItem.get("fileUrl").toString());
                                } else {
                                    Log.e(logTag, "No file url property");
                                }
                                try {
                                    if (playlistItem.containsKey("fileLength")) {
                                        // A length that isn't a whole number is logged and leaves
                                        // the length field as it was; fileDuration below is
                                        // handled the same way.
                                        mediaItem.setLength(Long.parseLong(playlistItem.get("fileLength").toString()));
                                    }
                                } catch (NumberFormatException ex) {
                                    Log.w(logTag, "File length parse error");
                                }
                                try {
                                    if (playlistItem.containsKey("fileDuration")) {
                                        mediaItem.setDuration(Long.parseLong(playlistItem.get("fileDuration").toString()));
                                    }
                                } catch (NumberFormatException ex) {
                                    Log.w(logTag, "File duration parse error");
                                }
                                if (playlistItem.containsKey("fileFormat")) {
                                    mediaItem.setFormat(playlistItem.get("fileFormat").toString());
                                } else {
                                    Log.w(logTag, "No file format property");
                                }
                                // build returns the same instance, so the slot holds the pooled
                                // object itself.
                                mediaItems[slot] = mediaItem.build();
                            }
                        }
                    } else {
                        Log.e(logTag, "Media item count mismatch");
                    }
                }
                // removeAllOccurrences returns a new array without nulls: count 3 with one
                // non-dictionary entry stores an array of 2. The page key stays in the result even
                // when its array ends up empty.
                result.put(pageNumber, ArrayUtils.removeAllOccurrences(result.get(pageNumber), null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * A media entry filled by chained setters and finished with build(). Its instances are
     * recycled through the pool and passed between components as a Parcelable.
     */
    public static final class MediaItem implements Parcelable {
        @Override
        public final int describeContents() {
            // Zero says the parcel carries no file descriptors.
            return 0;
        }

        /**
         * Holds up to 50 released items. acquire gives null when the pool is empty, and obtain
         * then creates a new instance.
         */
        private static final Pools.Pool<MediaItem> pool = new Pools.SynchronizedPool<>(50);

        private int pageNumber;
        private String url;
        private String title;
        private String thumbnailUrl;
        private String fileName;
        private long fileId;
        private String path;
        private long length;
        private long duration;
        private String format;

        /**
         * Android uses it to rebuild items through the Parcel constructor below.
         */
        public static final Creator<MediaItem> CREATOR = new MediaItemCreator();

        protected MediaItem(){

        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
         * field means changing both methods, or values land in the wrong fields.
         */
        protected MediaItem(Parcel parcel) {
            pageNumber = parcel.readInt();
            url = parcel.readString();
            title = parcel.readString();
            thumbnailUrl = parcel.readString();
            fileName = parcel.readString();
            fileId = parcel.readLong();
            path = parcel.readString();
            length = parcel.readLong();
            duration = parcel.readLong();
            format = parcel.readString();
        }

        public static MediaItem obtain() {
            MediaItem instance = pool.acquire();
            return (instance != null) ? instance : new MediaItem();
        }

        public final MediaItem setPageNumber(int number) {
            this.pageNumber = number;
            return this;
        }

        public final MediaItem setLength(long length) {
            this.length = length;
            return this;
        }

        public final MediaItem setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Derives fileName and fileId only when url and format are both set. For path
         * /x/123/a.mp3, fileName is "a.mp3" and fileId is 123. A non-numeric or missing
         * second-to-last segment gives -1.
         */
        public final MediaItem build() {
            if (this.url != null && this.format != null) {
                Uri mediaUri = Uri.parse(url);
                List<String> pathSegments = mediaUri.getPathSegments();
                this.fileName = pathSegments.get(pathSegments.size() - 1);
                try {
                    this.fileId = Long.parseLong(pathSegments.get(pathSegments.size() - 2));
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    this.fileId = -1L;
                }
            }

            // Joins fileId, "media" and fileName in that order; with the example above it combines
            // 123, media and a.mp3.
            this.path = com.ashokvarma.bottomnavigation.SharedCore.joinPath(new String[]{String.valueOf(fileId), "media", fileName});
            return this;
        }

        public final MediaItem setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public final MediaItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public final String getUrl() {
            return url;
        }

        public final MediaItem setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public final int getPageNumber() {
            return pageNumber;
        }

        public final MediaItem setFormat(String fileFormat) {
            this.format = fileFormat;
            return this;
        }

        public final String getTitle() {
            return title;
        }

        public final String getThumbnailUrl() {
            return thumbnailUrl;
        }

        @Override
        protected final void finalize() throws Throwable {
            pool.release(this);
            super.finalize();
        }

        public final String getFileName() {
            return fileName;
        }

        public final long getFileId() {
            return fileId;
        }

        public final String getPath() {
            return path;
        }

        /**
         * The write order must match the read order in the Parcel constructor.
         */
        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(pageNumber);
            dest.writeString(url);
            dest.writeString(title);
            dest.writeString(thumbnailUrl);
            dest.writeString(fileName);
            dest.writeLong(fileId);
            dest.writeString(path);
            dest.writeLong(length);
            dest.writeLong(duration);
            dest.writeString(format);
        }
    }
}
