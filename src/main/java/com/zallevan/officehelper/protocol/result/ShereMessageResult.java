/*
 * Response adding no fields to BaseResult; use the inherited members only.
 */
package com.zallevan.officehelper.protocol.result;

public class ShereMessageResult extends BaseResult {
}
