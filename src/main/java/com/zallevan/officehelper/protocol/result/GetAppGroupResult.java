package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.customview.AppGroup;

import java.util.List;

/**
 * Carries the same List<AppGroup> payload as CustomAppResult, but its wrapper class is static.
 */
public class GetAppGroupResult extends BaseResult
{

  private AppGroupData	data;

  /**
   * @return the data
   */
  public AppGroupData getData()
  {
    return this.data;
  }

  /**
   * @param data
   *            the data to set
   */
  public void setData(AppGroupData data)
  {
    this.data = data;
  }

  /**
   * This class is static, so it can be built without a GetAppGroupResult. resObjs is null until
   * set.
   */
  public static class AppGroupData
  {
    private List<AppGroup>	resObjs;

    /**
     * @return the resObjs
     */
    public List<AppGroup> getResObjs()
    {
      return this.resObjs;
    }

    /**
     * @param resObjs
     *            the resObjs to set
     */
    public void setResObjs(List<AppGroup> resObjs)
    {
      this.resObjs = resObjs;
    }
  }
}
