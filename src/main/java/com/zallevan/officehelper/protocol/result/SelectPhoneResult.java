/*
 * Response adding no fields, so only BaseResult's members carry its content.
 */
package com.zallevan.officehelper.protocol.result;

public class SelectPhoneResult extends BaseResult {
}
