/*
 * Base for HTTP result entities, carrying an error number, an error string and a timestamp in
 * seconds, all public and also reachable through setters.
 */
package com.lanlavo.sdk.api.entity.base;

import app.util.AppUtils;

public abstract class BaseHttpResult extends BaseEntity {
    public long timeStamp;
    public int errNo;

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String getErrstr() {
        return errstr;
    }

    public void setErrstr(String errstr) {
        this.errstr = errstr;
    }

    public String errstr;


    /**
     * Each new result is stamped with AppUtils.currentTimeSeconds() and starts with errNo -1,
     * which stays until a subclass, parser or caller overwrites it.
     */
    public BaseHttpResult() {
        timeStamp = AppUtils.currentTimeSeconds();
        errNo = -1;
    }


    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
