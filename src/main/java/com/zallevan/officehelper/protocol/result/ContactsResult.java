/*
 * Adds a single contact tree to the shared status fields; contacts stays null when the reply has
 * no such key.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.Contacts;

/**
 * @title 联系人列表：根节点，下级在 contactsList 中
 */
public class ContactsResult extends BaseResult {
    private Contacts contacts;

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }
}
