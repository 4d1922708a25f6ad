package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.OnlineUser;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 获取在线用户列表
 */
public class OnlineUserResult extends BaseResult {
    /**
     * Starts as an empty list, so getData returns non-null unless setData was given null.
     */
    private List<OnlineUser> data = new ArrayList<OnlineUser>();

    /**
     * @return the data
     */
    public List<OnlineUser> getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(List<OnlineUser> data) {
        this.data = data;
    }

}
