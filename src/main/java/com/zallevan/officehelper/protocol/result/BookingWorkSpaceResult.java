/*
 * Reply type that carries only result, msg and force from BaseResult.
 */
package com.zallevan.officehelper.protocol.result;

public class BookingWorkSpaceResult extends BaseResult {
}
