package com.zallevan.officehelper.activity.contact;

/**
 * 员工选择器
 */
public class ContactSelectOneActivity extends ContactBaseActivity {

}
