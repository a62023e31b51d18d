/*
 * Holds one book category's reply (status, error message, id, name, total count and its ebook
 * array), readable only through getters because no setter or constructor is declared.
 */
package tw.rallanex.yaimmreader.beans.api.ShelfSingle.Books;

import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;

public class ShelfSingleBookBean {
  private String catId;
  private String catName;
  private EbookListBean[] ebookList;
  private String errorMsg;
  private String status;
  private String totalCount;

  public String getCatId() {
    return catId;
  }

  public String getCatName() {
    return catName;
  }

  public EbookListBean[] getEbookList() {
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
}
