/*
 * Response with no fields beyond those inherited from BaseResult.
 */
package com.zallevan.officehelper.protocol.result;

public class GetCFWResult extends BaseResult {
}
