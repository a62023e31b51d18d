/*
 * Wraps an array of EbookListBean entries with status, errorMsg and totalCount strings for one
 * list reply.
 */
package tw.rallanex.yaimmreader.beans.api.EbookList;

public class EbookListStatusBean {
    private EbookListBean[] ebookList;
    private String errorMsg;
    private String status;
    private String totalCount;
    /**
     * Exposes the field ebookList under the property name ebookLists, which is the name bean-style
     * tools see.
     */
    public EbookListBean[] getEbookLists() {
        return ebookList;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalCount() {
        return totalCount;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setEbookLists(EbookListBean[] ebookLists) {
        this.ebookList = ebookLists;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
