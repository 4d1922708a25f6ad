package com.zallevan.officehelper.protocol.send;

public class GetAllApps
{
  /**
   * Defaults to "android". The request needs no setter call unless another format is wanted.
   */
  private String	appFormat	= "android";

  /**
   * @return the appFormat
   */
  public String getAppFormat()
  {
    return this.appFormat;
  }

  /**
   * @param appFormat
   *            the appFormat to set
   */
  public void setAppFormat(String appFormat)
  {
    this.appFormat = appFormat;
  }

}
