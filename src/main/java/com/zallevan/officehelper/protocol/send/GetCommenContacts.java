package com.zallevan.officehelper.protocol.send;

public class GetCommenContacts
{
  /**
   * Both values are ints and default to 0. Set them explicitly for any page other than offset 0
   * with length 0.
   */
  private int	offsetId;
  private int	length;

  /**
   * @return the offsetId
   */
  public int getOffsetId()
  {
    return offsetId;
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
    return length;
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
