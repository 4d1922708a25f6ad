/*
 * Holds the request paths for the app's server calls, one string constant per operation: server
 * lists, version checks, user profiles, contacts, app comments, password reset, feedback,
 * exception reports and device logout. Each value starts with a slash and carries no scheme or
 * host, so whatever issues a request must join it to a server address, and this class builds no
 * URL itself. Most paths sit under /helper, but the server address list lives under /out/interface
 * and the token endpoint is the bare /oauth/token. Every constant is final, and the class keeps no
 * other state.
 */
package com.zallevan.officehelper.constants;

/**
 * Only static final String fields live here, so callers reach them through the class name and
 * never need an instance. These are compile-time constants, so their values are inlined into every
 * class that reads them, and changing a path here only takes effect in those classes once they are
 * recompiled.
 */
public class AppSession {
    /**
     * 获取服务器地址列表url
     */
    public final static String GET_SERVER_CONFIGS = "/out/interface/getAllServiceAddressList";

    /**
     * 检查是否有新版本url
     */
    public final static String GET_NEW_VERSION = "/helper/version/last";

    /**
     * 推荐分享url
     */
    public final static String RECOMMEND = "/helper/share/recommend";

    /**
     * 检查是否app，用于判断域名是否写错
     */
    public final static String CHECK_APP_INFO = "/helper/app/checkback";

    /**
     * 获取用户详细信息url
     */
    public final static String GET_USER_INFO = "/helper/user/getUserInfo";

    /**
     * 保存用户详细信息url
     */
    public final static String SAVE_USER_INFO = "/helper/user/updateUserInfo";

    /**
     * 检测服务器登陆信息凭证接口url
     */
    public final static String GET_LOGIN_KEY = "/helper/login/do";

    /**
     * 上传图片url
     */
    public final static String POST_NEW_PHOTO = "/helper/client/changePhoto";

    /**
     * 获取所有应用url
     */
    public final static String GET_ALL_APPS_V2 = "/helper/appMgr/getAppBriefsV2";
    
    /**
     * 获取常用联系人接口
     */
    public final static String GET_COMMEN_USER = "/helper/contacts/getContactsCommonly";

    /**
     * 添加常用联系人接口
     */
    public final static String ADD_COMMEN_USER = "/helper/contacts/saveContactsCommonly";

    /**
     * 删除常用联系人接口
     */
    public final static String DELETE_COMMEN_USER = "/helper/contacts/deleteContactsCommonly";

    /**
     * 获取个人联系人接口
     */
    public final static String GET_PERSONAL_CONTACT = "/helper/contacts/getContactsPersonal";

    /**
     * 添加个人联系人接口
     */
    public final static String SAVE_PERSONAL_CONTACT = "/helper/contacts/saveContactsPersonal";

    /**
     * 删除个人联系人接口
     */
    public final static String DELETE_PERSONAL_CONTACT = "/helper/contacts/deleteContactsPersonal";

    /**
     * 获取app评论接口
     */
    public final static String GET_APP_COMMENTS = "/helper/appMgr/getAppComments";

    /**
     * 创建app评论接口
     */
    public final static String CREATE_APP_COMMENT = "/helper/appMgr/saveAppComment";

    /**
     * 获取应用信息接口
     */
    public final static String GET_APP_INFO = "/helper/appMgr/getAppDetail";

    /**
     * 获取在线人员接口
     */
    public final static String GET_ONLINE_USER = "/helper/online/getOnlineUser";

    /**
     * 判断验证码是否正确
     */
    public final static String ATTEMP_RESET_PD = "/helper/password/verificationPasswordReset";

    /**
     * 重置密码
     */
    public final static String RESET_PD = "/helper/password/passwordReset";

    /**
     * 读取消息
     */
    public final static String READ_MSG_BY_ID = "/helper/msg/readMsgV2";

    /**
     * 保存用户反馈
     */
    public final static String SAVE_USER_FEEDBACK = "/helper/feedback/saveFeedback";

    /**
     * 获取登陆用户token
     */
    public final static String GET_AUTHOR_TOKEN = "/oauth/token";

    /**
     * 获取登陆用户信息
     */
    public final static String GET_AUTHOR_USER = "/helper/oauth/me";
    
    /**
     * 修改密码
     */
    public final static String CHANGE_PASSWORD = "/helper/client/updatePwd";
    
    /**
     * 保存APP主动获取的错误
     */
    public final static String SAVE_EXCEPTION = "/helper/exception/save";

    /**
     * 删除设备登陆记录
     */
    public final static String LOGOUT_DEV_TOKEN = "/helper/devToken/logout";
}
