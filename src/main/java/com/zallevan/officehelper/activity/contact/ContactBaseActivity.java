/*
 * An empty activity that adds nothing to BaseActivityWithPattern's inherited behaviour.
 */
package com.zallevan.officehelper.activity.contact;

import com.zallevan.officehelper.base.BaseActivityWithPattern;

public class ContactBaseActivity extends BaseActivityWithPattern {
}
