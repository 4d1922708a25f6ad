/*
 * Response adding nothing to BaseResult; only the inherited fields carry content.
 */
package com.zallevan.officehelper.protocol.result;

public class IdleTimeResult extends BaseResult {
}
