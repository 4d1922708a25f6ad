/*
 * Reply type with nothing beyond the shared status fields of BaseResult.
 */
package com.zallevan.officehelper.protocol.result;

public class AuditResult extends BaseResult {
}
