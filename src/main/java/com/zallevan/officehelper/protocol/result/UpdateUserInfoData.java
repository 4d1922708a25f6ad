package com.zallevan.officehelper.protocol.result;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 修改个人信息结果
 */
public class UpdateUserInfoData {
    /**
     * Starts empty rather than null, so callers can add to it without first calling setResObjs.
     */
    private List<UpdateUserInfoObjs> resObjs = new ArrayList<UpdateUserInfoObjs>();

    /**
     * @return the resObjs
     */
    public List<UpdateUserInfoObjs> getResObjs() {
        return resObjs;
    }

    /**
     * @param resObjs
     *            the resObjs to set
     */
    public void setResObjs(List<UpdateUserInfoObjs> resObjs) {
        this.resObjs = resObjs;
    }
}
