/*
 * Reply whose data is the list of Contacts itself, with no wrapper object around it.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.Contacts;

import java.util.List;

public class GetPersonalContactsResult extends BaseResult {
    /**
     * Null until setData is called.
     */
    private List<Contacts> data;

    public List<Contacts> getData() {
        return data;
    }

    public void setData(List<Contacts> data) {
        this.data = data;
    }
}
