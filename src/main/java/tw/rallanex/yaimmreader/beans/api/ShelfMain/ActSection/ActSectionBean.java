/*
 * Describes one activity entry on the main shelf by four strings (banner, id, title and URL), each
 * set and read through plain accessors with no checks.
 */
package tw.rallanex.yaimmreader.beans.api.ShelfMain.ActSection;

public class ActSectionBean {
  private String actBanner;
  private String actId;
  private String actTitle;
  /**
   * Stored exactly as given, with no URL parsing or validation here.
   */
  private String actUrl;

  public String getActBanner() {
    return actBanner;
  }

  public String getActId() {
    return actId;
  }

  public String getActTitle() {
    return actTitle;
  }

  public String getActUrl() {
    return actUrl;
  }

  public void setActBanner(String actBanner) {
    this.actBanner = actBanner;
  }

  public void setActId(String actId) {
    this.actId = actId;
  }

  public void setActTitle(String actTitle) {
    this.actTitle = actTitle;
  }

  public void setActUrl(String actUrl) {
    this.actUrl = actUrl;
  }
}
