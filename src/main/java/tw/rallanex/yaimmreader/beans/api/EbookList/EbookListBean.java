/*
 * Describes one entry in an ebook list reply; EbookListStatusBean holds an array of these. Fifteen
 * private string fields each have a getter and a setter that store and return the value unchanged,
 * with no defaults, so unset fields read as null.
 */
package tw.rallanex.yaimmreader.beans.api.EbookList;

/**
 * Unlike EbookInfoBean it has setters, so it can be filled field by field in code with no
 * constructor arguments required.
 */
public class EbookListBean {
    private String author;
    private String category;
    /**
     * Filesize is text; a caller needing a number parses it, and this class fixes no unit.
     */
    private String filesize;
    private String format;
    /**
     * ListPrice, saleDisc and salePrice are strings, so "99" and "150" compare as text, with "150"
     * first, unless parsed to numbers.
     */
    private String listPrice;
    private String oid;
    private String orderId;
    private String pid;
    private String preview;
    private String publishDate;
    private String publisher;
    /**
     * Redownload and preview are strings rather than booleans; whatever flag text arrives is kept
     * as is.
     */
    private String redownload;
    private String saleDisc;
    private String salePrice;
    private String title;

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getFilesize() {
        return filesize;
    }

    public String getFormat() {
        return format;
    }

    public String getListPrice() {
        return listPrice;
    }

    public String getOid() {
        return oid;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPid() {
        return pid;
    }

    public String getPreview() {
        return preview;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getRedownload() {
        return redownload;
    }

    public String getSaleDisc() {
        return saleDisc;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Setters accept null and empty text without checks.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setRedownload(String redownload) {
        this.redownload = redownload;
    }

    public void setSaleDisc(String saleDisc) {
        this.saleDisc = saleDisc;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
