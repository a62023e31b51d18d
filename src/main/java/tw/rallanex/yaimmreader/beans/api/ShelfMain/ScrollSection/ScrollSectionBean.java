/*
 * Describes one scrolling list on the main shelf: an id, a title, a type and a total count as
 * strings, plus the array of ebooks shown in it.
 */
package tw.rallanex.yaimmreader.beans.api.ShelfMain.ScrollSection;

import tw.rallanex.yaimmreader.beans.api.EbookList.EbookListBean;

public class ScrollSectionBean {
  private EbookListBean[] ebookList;
  private String listId;
  private String listTitle;
  /**
   * A String kept apart from ebookList, so nothing here ties it to the array's length.
   */
  private String listTotalCount;
  /**
   * The bean only stores this value and gives it no meaning of its own.
   */
  private String listType;

  public EbookListBean[] getEbookList() {
    return ebookList;
  }

  public String getListId() {
    return listId;
  }

  public String getListTitle() {
    return listTitle;
  }

  public String getListTotalCount() {
    return listTotalCount;
  }

  public String getListType() {
    return listType;
  }

  public void setEbookList(EbookListBean[] ebookList) {
    this.ebookList = ebookList;
  }

  public void setListId(String listId) {
    this.listId = listId;
  }

  public void setListTitle(String listTitle) {
    this.listTitle = listTitle;
  }

  public void setListTotalCount(String listTotalCount) {
    this.listTotalCount = listTotalCount;
  }

  public void setListType(String listType) {
    this.listType = listType;
  }
}
