package com.zallevan.officehelper.protocol.result;

import java.util.List;

/**
 * @title 关注结果
 */
public class GetFoucsResult extends BaseResult {
    /**
     * data is null until set, so check it before reading either list.
     */
    private GetFoucsResultData data;

    /**
     * @return the data
     */
    public GetFoucsResultData getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(GetFoucsResultData data) {
        this.data = data;
    }

    /**
     * Holds two separate lists of strings. Neither has a default, so each is null until set. This
     * differs from the empty lists that GetAppDataObj starts with.
     */
    public static class GetFoucsResultData {
        private List<String> myFocus;
        private List<String> focusMe;

        /**
         * @return the myFocus
         */
        public List<String> getMyFocus() {
            return myFocus;
        }

        /**
         * @param myFocus
         *            the myFocus to set
         */
        public void setMyFocus(List<String> myFocus) {
            this.myFocus = myFocus;
        }

        /**
         * @return the focusMe
         */
        public List<String> getFocusMe() {
            return focusMe;
        }

        /**
         * @param focusMe
         *            the focusMe to set
         */
        public void setFocusMe(List<String> focusMe) {
            this.focusMe = focusMe;
        }

    }
}
