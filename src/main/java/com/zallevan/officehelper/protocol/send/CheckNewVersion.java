package com.zallevan.officehelper.protocol.send;

/**
 * Both values are plain strings that default to null. No format is checked here for either one.
 */
public class CheckNewVersion
{
  private String	clientType;
  private String	nowVersion;

  /**
   * @return the clientType
   */
  public String getClientType()
  {
    return clientType;
  }

  /**
   * @param clientType
   *            the clientType to set
   */
  public void setClientType(String clientType)
  {
    this.clientType = clientType;
  }

  /**
   * @return the nowVersion
   */
  public String getNowVersion()
  {
    return nowVersion;
  }

  /**
   * @param nowVersion
   *            the nowVersion to set
   */
  public void setNowVersion(String nowVersion)
  {
    this.nowVersion = nowVersion;
  }

}
