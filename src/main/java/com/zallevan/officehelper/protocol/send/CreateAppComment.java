package com.zallevan.officehelper.protocol.send;

public class CreateAppComment
{
  private String	appId;
  /**
   * Defaults to "android", so callers set it only for another format. Passing null replaces the
   * default with null.
   */
  private String	appFormat	= "android";
  private String	contents;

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
   * @return the contents
   */
  public String getContents()
  {
    return this.contents;
  }

  /**
   * @param contents
   *            the contents to set
   */
  public void setContents(String contents)
  {
    this.contents = contents;
  }

}
