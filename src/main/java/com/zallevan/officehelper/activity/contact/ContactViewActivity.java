/*
 * Adds nothing to ContactBaseActivity; all behaviour is inherited.
 */
package com.zallevan.officehelper.activity.contact;

public class ContactViewActivity extends ContactBaseActivity {
}
