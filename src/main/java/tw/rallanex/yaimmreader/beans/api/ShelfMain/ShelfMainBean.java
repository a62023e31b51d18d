/*
 * Models the main shelf reply: a status and an error message, an array of activity sections with
 * their count, and an array of scrolling sections, which reach ebooks through ScrollSectionBean.
 */
package tw.rallanex.yaimmreader.beans.api.ShelfMain;

import tw.rallanex.yaimmreader.beans.api.ShelfMain.ActSection.ActSectionBean;
import tw.rallanex.yaimmreader.beans.api.ShelfMain.ScrollSection.ScrollSectionBean;

public class ShelfMainBean {
  private ActSectionBean[] actSection;
  private String actTotalCount;
  private String errorMsg;
  private ScrollSectionBean[] scrollSection;
  private String status;

  /**
   * The accessor names are plural while the field is actSection, so bean property names derived
   * from the accessors read actSections.
   */
  public ActSectionBean[] getActSections() {
    return actSection;
  }

  public String getActTotalCount() {
    return actTotalCount;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  /**
   * The same naming split holds here, since the field is scrollSection.
   */
  public ScrollSectionBean[] getScrollSections() {
    return scrollSection;
  }

  public String getStatus() {
    return status;
  }

  public void setActSections(ActSectionBean[] actSection) {
    this.actSection = actSection;
  }

  public void setActTotalCount(String actTotalCount) {
    this.actTotalCount = actTotalCount;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public void setScrollSections(ScrollSectionBean[] scrollSection) {
    this.scrollSection = scrollSection;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
