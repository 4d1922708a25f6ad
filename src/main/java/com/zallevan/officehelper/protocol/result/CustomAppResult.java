/*
 * Carries the server's reply for custom app groups: BaseResult supplies the common reply fields,
 * and data holds the list of AppGroup entries, which stays null until setData is called.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.customview.AppGroup;

import java.util.List;

public class CustomAppResult extends BaseResult
{
  private CustomAppData	data;

  /**
   * @return the data
   */
  public CustomAppData getData()
  {
    return this.data;
  }

  /**
   * @param customAppData
   *            the data to set
   */
  public void setData(CustomAppData customAppData)
  {
    this.data = customAppData;
  }

  /**
   * CustomAppData is not static, so each instance must be created through an existing
   * CustomAppResult, for example result.new CustomAppData().
   */
  public class CustomAppData
  {
    private List<AppGroup>	resObjs;

    public List<AppGroup> getResObjs()
    {
      return this.resObjs;
    }

    public void setResObjs(List<AppGroup> resObjs)
    {
      this.resObjs = resObjs;
    }
  }
}
