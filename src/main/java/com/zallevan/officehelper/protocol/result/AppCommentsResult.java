package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.AppComment;

import java.util.List;

/**
 * Result whose payload is a list of comments. Neither data nor resObjs has a default, so both are
 * null until set.
 */
public class AppCommentsResult extends BaseResult {

	private AppCommentsData data;

	/**
     * @return the data
     */
    public AppCommentsData getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(AppCommentsData data) {
        this.data = data;
    }

    /**
     * This class is static, so it can be created without an enclosing AppCommentsResult.
     */
    public static class AppCommentsData
	  {
		  private List<AppComment>	resObjs;

        /**
         * @return the resObjs
         */
        public List<AppComment> getResObjs() {
            return resObjs;
        }

        /**
         * @param resObjs the resObjs to set
         */
        public void setResObjs(List<AppComment> resObjs) {
            this.resObjs = resObjs;
        }
	  }
}
