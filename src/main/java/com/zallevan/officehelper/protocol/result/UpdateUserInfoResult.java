/*
 * Response whose data holds an UpdateUserInfoData, in addition to BaseResult's inherited fields.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * @title 获取个人信息结果
 */
public class UpdateUserInfoResult extends BaseResult {
    private UpdateUserInfoData data;

    public UpdateUserInfoData getData() {
        return data;
    }

    public void setData(UpdateUserInfoData data) {
        this.data = data;
    }
}
