/*
 * Reply type that declares nothing, so parsing keeps only the BaseResult fields.
 */
package com.zallevan.officehelper.protocol.result;

public class DeviceInfoResult extends BaseResult {
}
