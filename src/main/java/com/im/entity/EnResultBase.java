package com.im.entity;

/**
 * The fields every answer of the story app's server has: result ("1" = ok) and errMsg.
 */
public class EnResultBase {
    public String result;
    public String errMsg;

    public boolean isResultOk() {
        return "1".equals(result);
    }

    public String getErrMsg() {
        return errMsg;
    }
}
