package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.customview.CustomModuleList;

public class CustomModuleResult extends BaseResult
{
  private CustomModuleData	data;

  /**
   * @return the data
   */
  public CustomModuleData getData()
  {
    return this.data;
  }

  /**
   * @param data
   *            the data to set
   */
  public void setData(CustomModuleData data)
  {
    this.data = data;
  }

  /**
   * This inner class is not static, so it can only be created through an existing result, as
   * result.new CustomModuleData().
   */
  public class CustomModuleData
  {
    private CustomModuleList	resObj;

    /**
     * @return the resObj
     */
    public CustomModuleList getResObj()
    {
      return this.resObj;
    }

    /**
     * @param resObj
     *            the resObj to set
     */
    public void setResObj(CustomModuleList resObj)
    {
      this.resObj = resObj;
    }
  }
}
