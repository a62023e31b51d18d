/*
 * Carries a shelf-list reply as a status string, an error message and an array of shelves, each
 * stored and returned as-is through plain getters and setters.
 */
package tw.rallanex.yaimmreader.beans.api.ShelfList;

import tw.rallanex.yaimmreader.beans.api.ShelfList.Shelves.ShelvesBean;

public class ShelfListStatusBean {
  private String errorMsg;
  private ShelvesBean[] shelves;
  private String status;

  public String getErrorMsg() {
    return errorMsg;
  }

  public ShelvesBean[] getShelves() {
    return shelves;
  }

  public String getStatus() {
    return status;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  /**
   * Stores the caller's array reference, not a copy.
   */
  public void setShelves(ShelvesBean[] shelves) {
    this.shelves = shelves;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
