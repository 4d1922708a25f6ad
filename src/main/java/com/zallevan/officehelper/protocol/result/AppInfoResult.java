package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.App;

/**
 * Result carrying a single App in data.resObj. Both levels are null until set.
 */
public class AppInfoResult extends BaseResult {

	private AppInfoData	data;

	/**
     * @return the data
     */
    public AppInfoData getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(AppInfoData data) {
        this.data = data;
    }

	/**
	 * This class is static, so it can be created on its own without an AppInfoResult instance.
	 */
	public static class AppInfoData
	  {
		  private App	resObj;

        /**
         * @return the resObj
         */
        public App getResObj() {
            return resObj;
        }

        /**
         * @param resObj the resObj to set
         */
        public void setResObj(App resObj) {
            this.resObj = resObj;
        }
	  }

}
