/*
 * Response whose data holds a list of Contacts, next to the fields inherited from BaseResult; data
 * stays null until set.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.Contacts;

import java.util.List;

/**
 * @title 常用联系人列表
 */
public class GetCommenContactsResult extends BaseResult {
    private List<Contacts> data;

    public List<Contacts> getData() {
        return data;
    }

    public void setData(List<Contacts> data) {
        this.data = data;
    }
}
