/*
 * Groups five identifying strings with a list of actionLog entries into one batch request, exposed
 * both as public fields and through getters and setters.
 */
package tw.rallanex.yaimmreader.beans.api.AddLogBatch;

import java.util.List;

public class addLogBatchResquest {
    /**
     * Keeps the given logList reference, not a copy, so later changes to the caller's list appear
     * in this request.
     */
    public addLogBatchResquest(String brand, String cuid, List<actionLog> logList, String model, String sn, String token) {
        this.brand = brand;
        this.cuid = cuid;
        this.logList = logList;
        this.model = model;
        this.sn = sn;
        this.token = token;
    }

    public String
            brand,
            cuid,
            model,
            sn,
            token;

    /**
     * Null and an empty list are both accepted; nothing here checks the entries.
     */
    public List<actionLog> logList;

    public String getBrand() {
        return brand;
    }

    public String getCuid() {
        return cuid;
    }

    public List<actionLog> getLogList() {
        return logList;
    }

    public String getModel() {
        return model;
    }

    public String getSn() {
        return sn;
    }

    public String getToken() {
        return token;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    /**
     * Replaces the reference; the old list object is left untouched.
     */
    public void setLogList(List<actionLog> logList) {
        this.logList = logList;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
