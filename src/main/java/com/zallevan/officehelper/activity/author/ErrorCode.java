/*
 * Integer codes put in EXTRA_RETURN_RESULT of each authorization reply; only SUCCESSFUL (0) comes
 * with a filled token and user.
 */
package com.zallevan.officehelper.activity.author;

public class ErrorCode {
	
	public static final int SUCCESSFUL = 0;				// 任务成功完成
	public static final int USER_CANCEL = 1;			// 用户取消了此任务
	public static final int USER_REFUSE = 2;			// 用户拒绝了此任务
	public static final int REGIST_ERROR = 200;			// 应用认证出错
	public static final int SERVER_ERROR = 101;			// 与服务器交互过程产生错误
	public static final int NETWORK_ERROR = 102;		// 网络错误
	public static final int OTHER_ERROR = 500;			// 其他错误
}
