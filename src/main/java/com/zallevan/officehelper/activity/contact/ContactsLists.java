/*
 * Holds one mutable list of personal contact data, empty at creation and replaceable through the
 * setter. The getter returns the held list itself, so a caller changing it changes this object.
 */
package com.zallevan.officehelper.activity.contact;

import com.zallevan.officehelper.model.PersonalContactData;

import java.util.ArrayList;
import java.util.List;

public class ContactsLists implements Cloneable {


	private List<PersonalContactData> localContacts = new ArrayList<PersonalContactData>();

	public ContactsLists() {
		// Replaces the list from the field initializer with another empty one, so both paths leave
		// an empty list.
		this.localContacts = new ArrayList<PersonalContactData>();
	}

	/**
	 * @return localContacts
	 */
	public List<PersonalContactData> getLocalContacts() {
		return localContacts;
	}

	/**
	 * @param localContacts the localContacts to set
	 */
	public void setLocalContacts(List<PersonalContactData> localContacts) {
		this.localContacts = localContacts;
	}

}
