/*
 * Reply type with no fields of its own beyond the BaseResult status.
 */
package com.zallevan.officehelper.protocol.result;

public class CfwStatusResult extends BaseResult {
}
