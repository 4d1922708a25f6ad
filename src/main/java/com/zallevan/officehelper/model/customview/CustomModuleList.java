/*
 * Empty JSON target: because unknown keys are ignored, any object parses into it and no data is
 * kept.
 */
package com.zallevan.officehelper.model.customview;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomModuleList {
}
