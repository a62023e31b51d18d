/*
 * Carries one user action record as six strings, filled through the constructor or the setters and
 * read through the getters or the public fields directly. It is Serializable, so it can go
 * wherever Java serialization is used, and a list of these travels inside addLogBatchResquest.
 */
package tw.rallanex.yaimmreader.beans.api.AddLogBatch;

import java.io.Serializable;

public class actionLog implements Serializable {
    /**
     * Stores each argument unchanged; nulls and any time text are accepted without checks.
     */
    public actionLog(String action_name, String action_time, String format, String pid, String position, String remark) {
        this.action_name = action_name;
        this.action_time = action_time;
        this.format = format;
        this.pid = pid;
        this.position = position;
        this.remark = remark;
    }

    /**
     * Public, so a direct write and a setter change the same value.
     */
    public String
            action_name,
            action_time,
            format,
            pid,
            position,
            remark;

    public String getAction_name() {
        return action_name;
    }

    public String getAction_time() {
        return action_time;
    }

    public String getFormat() {
        return format;
    }

    public String getPid() {
        return pid;
    }

    public String getPosition() {
        return position;
    }

    public String getRemark() {
        return remark;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public void setAction_time(String action_time) {
        this.action_time = action_time;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
