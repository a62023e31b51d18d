/*
 * Holds the four string fields of a login result; the getters return whatever was last stored,
 * with no checks, so any field may be null.
 */
package tw.rallanex.yaimmreader.beans.api.EbookLogin;

public class EbookLoginBean {

    private String cuid;
    private String errorMsg;
    private String nick;
    private String status;

    /**
     * Arguments map by position to cuid, errorMsg, nick and status; all four are Strings, so
     * swapped arguments still compile.
     */
    public EbookLoginBean(String cuid, String errorMsg, String nick, String status) {
        this.cuid = cuid;
        this.errorMsg = errorMsg;
        this.nick = nick;
        this.status = status;
    }

    public String getCuid() {
        return cuid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getNick() {
        return nick;
    }

    public String getStatus() {
        return status;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
