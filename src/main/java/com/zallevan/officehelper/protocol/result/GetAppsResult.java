package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.App;

import java.util.ArrayList;
import java.util.List;

public class GetAppsResult extends BaseResult {

    private GetAppData data;

    /**
     * @return the data
     */
    public GetAppData getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(GetAppData data) {
        this.data = data;
    }

    /**
     * resObj has no default, so getResObj returns null until setResObj is called.
     */
    public static class GetAppData {
        private GetAppDataObj resObj;

        /**
         * @return the resObj
         */
        public GetAppDataObj getResObj() {
            return resObj;
        }

        /**
         * @param resObj
         *            the resObj to set
         */
        public void setResObj(GetAppDataObj resObj) {
            this.resObj = resObj;
        }

        /**
         * Both lists start empty rather than null, so an object built without its setters reads as
         * two empty lists. The setters replace the list itself, so passing null brings null back.
         */
        public static class GetAppDataObj {
            /** 基础应用 */
            private List<App> basic = new ArrayList<App>();
            /** 集成应用 */
            private List<App> integrate = new ArrayList<App>();

            /**
             * @return the basic
             */
            public List<App> getBasic() {
                return basic;
            }

            /**
             * @param basic
             *            the basic to set
             */
            public void setBasic(List<App> basic) {
                this.basic = basic;
            }

            /**
             * @return the integrate
             */
            public List<App> getIntegrate() {
                return integrate;
            }

            /**
             * @param integrate
             *            the integrate to set
             */
            public void setIntegrate(List<App> integrate) {
                this.integrate = integrate;
            }
        }
    }
}
