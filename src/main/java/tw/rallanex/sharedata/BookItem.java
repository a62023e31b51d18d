/*
 * Immutable set of String fields describing one book, made either through Builder or rebuilt from
 * a Parcel. writeToParcel and the Parcel constructor walk the sixteen fields in the same fixed
 * order, and that order is the whole wire format. Adding, removing or reordering a field therefore
 * means changing both together. Many getters are aliases: pid answers to five names, encodedPid to
 * four and fileSize to three.
 */
package tw.rallanex.sharedata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One book as the shelves, downloads and notifications pass it around (Intent extra "ebook").
 * Built from the shelf API beans by BookConverter and BookRedownloader. All values are Strings;
 * the size is in MB. Several getters return the same value under different names.
 */
public class BookItem implements Parcelable {
    /**
     * Android looks up this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<BookItem> CREATOR = new ParcelableCreator();

    private final String pid;
    private final String title;
    // The cover URL, SharedCore.coverUrl(pid); also sent with the download request
    private final String encodedPid;
    private final String author;
    private final String format;
    private final String fileSize;
    private final String publisher;
    private final String publishDate;
    private final String orderId;
    private final String redownload;
    private final String category;
    private final String listPrice;
    private final String oid;
    private final String preview;
    private final String saleDisc;
    private final String salePrice;

    /**
     * Package-private, so code outside this package can obtain a BookItem only through Builder.
     * The reads must follow the exact order of writeToParcel, because a Parcel has no field names;
     * reading title before pid would swap the two.
     */
    BookItem(Parcel in) {
        pid = in.readString();
        title = in.readString();
        encodedPid = in.readString();
        author = in.readString();
        format = in.readString();
        fileSize = in.readString();
        publisher = in.readString();
        publishDate = in.readString();
        orderId = in.readString();
        redownload = in.readString();
        category = in.readString();
        listPrice = in.readString();
        oid = in.readString();
        preview = in.readString();
        saleDisc = in.readString();
        salePrice = in.readString();
    }

    /**
     * Copies the builder's values once, so later calls on the builder do not change items already
     * built.
     */
    private BookItem(Builder builder) {
        pid = builder.pid;
        title = builder.title;
        encodedPid = builder.encodedPid;
        author = builder.author;
        format = builder.format;
        fileSize = builder.fileSize;
        publisher = builder.publisher;
        publishDate = builder.publishDate;
        orderId = builder.orderId;
        redownload = builder.redownload;
        category = builder.category;
        listPrice = builder.listPrice;
        oid = builder.oid;
        preview = builder.preview;
        saleDisc = builder.saleDisc;
        salePrice = builder.salePrice;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so unset fields
        // survive the round trip.
        out.writeString(pid);
        out.writeString(title);
        out.writeString(encodedPid);
        out.writeString(author);
        out.writeString(format);
        out.writeString(fileSize);
        out.writeString(publisher);
        out.writeString(publishDate);
        out.writeString(orderId);
        out.writeString(redownload);
        out.writeString(category);
        out.writeString(listPrice);
        out.writeString(oid);
        out.writeString(preview);
        out.writeString(saleDisc);
        out.writeString(salePrice);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only Strings and no file descriptors.
        return 0;
    }

    /* 書號 */
    public String getBookId() {
        return pid;
    }

    public String getId() {
        return pid;
    }

    public String getPid() {
        return pid;
    }

    public String getProductId() {
        return pid;
    }

    // 資源路徑的開頭 (資源以書號開頭存放)
    public String getPath() {
        return pid;
    }

    /* 書名 */
    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    /* 封面與下載 */
    public String getEncodedPid() {
        return encodedPid;
    }

    /**
     * getEncodedPid, getCoverUrl, getImageUrl and getDownloadUrl all return the same encodedPid
     * field, so changing what Builder.encodedPid receives changes all four.
     */
    public String getCoverUrl() {
        return encodedPid;
    }

    public String getImageUrl() {
        return encodedPid;
    }

    // Passed to PathUtils.buildDownloadUrl as the encoded pid
    public String getDownloadUrl() {
        return encodedPid;
    }

    /* 檔案大小 (MB) */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * getFileSize, getBookSize and getSize return the same String, which is not parsed here, so
     * callers that need a number must convert it themselves.
     */
    public String getBookSize() {
        return fileSize;
    }

    public String getSize() {
        return fileSize;
    }

    /**
     * publishDate is kept as the String it was given; no date format is checked.
     */
    public String getPublishDate() {
        return publishDate;
    }

    public String getFormat() {
        return format;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    // "Y" = 可重新下載
    public String getReDownload() {
        // Returns the raw field, which may be null when the builder never set it; callers compare
        // it with the string value, not a boolean.
        return redownload;
    }

    /**
     * The format. YaimmReceiver passes it to ActionLogger.logDownload in the pid's place and the
     * pid in the format's; logAction swaps the two again, so each reaches its own log field.
     */
    public String getLogTag() {
        return format;
    }

    public static class Builder {
        /**
         * The builder's only final field: the pid is required up front, and every other value
         * stays null unless its setter is called.
         */
        private final String pid;
        private String title;
        private String encodedPid;
        private String author;
        private String format;
        private String fileSize;
        private String publisher;
        private String publishDate;
        private String orderId;
        private String redownload;
        private String category;
        private String listPrice;
        private String oid;
        private String preview;
        private String saleDisc;
        private String salePrice;

        public Builder(String pid) {
            this.pid = pid;
        }

        /**
         * Each setter returns this so calls can be chained; calling one twice keeps the last
         * value.
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder encodedPid(String encodedPid) {
            this.encodedPid = encodedPid;
            return this;
        }

        public Builder author(String author) {
            this.author = author;
            return this;
        }

        public Builder format(String format) {
            this.format = format;
            return this;
        }

        public Builder fileSize(String fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder publisher(String publisher) {
            this.publisher = publisher;
            return this;
        }

        public Builder publishDate(String publishDate) {
            this.publishDate = publishDate;
            return this;
        }

        public Builder orderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder redownload(String redownload) {
            this.redownload = redownload;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder listPrice(String listPrice) {
            this.listPrice = listPrice;
            return this;
        }

        public Builder oid(String oid) {
            this.oid = oid;
            return this;
        }

        public Builder preview(String preview) {
            this.preview = preview;
            return this;
        }

        public Builder saleDisc(String saleDisc) {
            this.saleDisc = saleDisc;
            return this;
        }

        public Builder salePrice(String salePrice) {
            this.salePrice = salePrice;
            return this;
        }

        public BookItem build() {
            // build may be called more than once; each call makes a separate BookItem holding the
            // builder's current values.
            return new BookItem(this);
        }
    }
}
