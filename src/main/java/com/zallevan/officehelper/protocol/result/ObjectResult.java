/*
 * Generic response with no fields of its own beyond BaseResult.
 */
package com.zallevan.officehelper.protocol.result;

public class ObjectResult extends BaseResult {
}
