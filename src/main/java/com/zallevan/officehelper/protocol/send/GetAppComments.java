package com.zallevan.officehelper.protocol.send;

public class GetAppComments
{
  private String	appId;
  /**
   * Defaults to "android", the same as in CreateAppComment and GetAllApps.
   */
  private String	appFormat	= "android";
  /**
   * offsetId and length are ints, so they are never null. Both are 0 when unset. For example, a
   * fresh instance carries offsetId 0 and length 0.
   */
  private int		offsetId;
  private int		length;

  /**
   * @return the appId
   */
  public String getAppId()
  {
    return this.appId;
  }

  /**
   * @param appId
   *            the appId to set
   */
  public void setAppId(String appId)
  {
    this.appId = appId;
  }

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

  /**
   * @return the offsetId
   */
  public int getOffsetId()
  {
    return this.offsetId;
  }

  /**
   * @param offsetId
   *            the offsetId to set
   */
  public void setOffsetId(int offsetId)
  {
    this.offsetId = offsetId;
  }

  /**
   * @return the length
   */
  public int getLength()
  {
    return this.length;
  }

  /**
   * @param length
   *            the length to set
   */
  public void setLength(int length)
  {
    this.length = length;
  }
}
