/*
 * Declares a logger with verbose, info, warning, debug and error methods, each taking a tag and
 * message, with an overload that also takes a Throwable, and returning an int.
 */
package com.zallevan.officehelper.widget.photoview;

public interface  Logger {
   public int v(String tag, String message);

   public int i(String tag, String message);

   public int w(String tag, String message);

   public int d(String tag, String message);

   public int e(String tag, String message);

   public int v(String tag, String message,Throwable tr);

   public int i(String tag, String message,Throwable tr);

   public int w(String tag, String message,Throwable tr);

   public int d(String tag, String message,Throwable tr);

   public int e(String tag, String message,Throwable tr);


}
