/*
 * Inherits the whole common-contacts list screen without changing any behaviour.
 */
package com.zallevan.officehelper.activity.contact;

public class ContactCommenSelectOneActivity extends ContactCommenActivity {
}
