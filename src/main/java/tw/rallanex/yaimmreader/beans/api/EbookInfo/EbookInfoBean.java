/*
 * Holds the detail reply for one ebook as twenty-three private strings with getters only. With no
 * constructor arguments and no setters, the fields can be filled only by code that writes private
 * fields directly, such as a reflection-based JSON mapper; otherwise every getter returns null.
 */
package tw.rallanex.yaimmreader.beans.api.EbookInfo;

public class EbookInfoBean {
    private String author;
    private String authorPf;
    private String awardRec;
    private String catalogue;
    /**
     * Category is a single string here, not a list of category beans as in EbookCatBean.
     */
    private String category;
    private String errorMsg;
    private String format;
    /**
     * Prices and the discount stay as text, so comparing or summing them needs parsing first;
     * compared as strings, "1000" sorts before "350".
     */
    private String listPrice;
    private String mediaRcm;
    private String oid;
    private String personGuide;
    private String personRcm;
    private String pid;
    private String preFace;
    private String prodPf;
    private String publishDate;
    private String publisher;
    private String saleDisc;
    private String salePrice;
    private String spRec;
    /**
     * Status and errorMsg sit beside the data fields and are returned as received.
     */
    private String status;
    private String title;
    private String translatorPf;

    public String getAuthor() {
        return author;
    }

    public String getAuthorPf() {
        return authorPf;
    }

    public String getAwardRec() {
        return awardRec;
    }

    public String getCatalogue() {
        return catalogue;
    }

    public String getCategory() {
        return category;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFormat() {
        return format;
    }

    public String getListPrice() {
        return listPrice;
    }

    public String getMediaRcm() {
        return mediaRcm;
    }

    public String getOid() {
        return oid;
    }

    public String getPersonGuide() {
        return personGuide;
    }

    public String getPersonRcm() {
        return personRcm;
    }

    public String getPid() {
        return pid;
    }

    public String getPreFace() {
        return preFace;
    }

    public String getProdPf() {
        return prodPf;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSaleDisc() {
        return saleDisc;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getSpRec() {
        return spRec;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTranslatorPf() {
        return translatorPf;
    }
}
