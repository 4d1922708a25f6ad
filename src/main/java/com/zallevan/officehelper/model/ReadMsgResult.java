/*
 * Reply type that adds nothing to BaseResult, so only result, msg and force are read from it.
 */
package com.zallevan.officehelper.model;

import com.zallevan.officehelper.protocol.result.BaseResult;

public class ReadMsgResult extends BaseResult {
}
