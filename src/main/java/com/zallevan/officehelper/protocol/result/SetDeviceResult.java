/*
 * Response with only the fields it inherits from BaseResult.
 */
package com.zallevan.officehelper.protocol.result;

public class SetDeviceResult extends BaseResult {
}
