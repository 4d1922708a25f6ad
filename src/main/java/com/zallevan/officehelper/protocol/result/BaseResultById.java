/*
 * Reply type adding no fields, so only the shared status fields are read.
 */
package com.zallevan.officehelper.protocol.result;

public class BaseResultById extends BaseResult {
}
