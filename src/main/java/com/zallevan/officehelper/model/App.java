package com.zallevan.officehelper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * App实体
 * 
 * @ClassName: App
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class App implements Serializable {
    /**
     * Keep this value fixed; changing it breaks Java deserialization of App instances that were
     * serialized earlier. The class annotation makes Jackson skip JSON keys that have no matching
     * property.
     */
    private static final long serialVersionUID = 8935053181927909247L;
    /**
     * appuid 字符串类型
     */
    private String uid;
    /**
     * app名称 字符串类型
     */
    private String name;
    /**
     * App图标Icon 字符串类型
     */
    private String icon;
    /**
     * package 字符串类型
     */
    private String packageName;
    /**
     * App大小 长整形型
     */
    private long size;
    /**
     * 下载次数 整形
     */
    private int downloadTimes;
    /**
     * app版本号 字符串类型
     */
    private String versionNo;
    /**
     * 功能描述 字符串类型
     */
    private String intro;
    /**
     * 是否在列表显示 整形
     */
    private int isDisplay;

    /**
     * 备注(暂时） 字符串类型
     */
    private String updateNote;

    private String systemRequire;

    private String updateTime;

    /**
     * 截图列表 字符串类型
     */
    private List<String> snapShots;
    /**
     * App点评列表 AppComment类型
     */
    private List<AppComment> comments;

    /**
     * Holds the install id: the package name on Android, the plist name on iOS.
     */
    private String schemaInfo;
    /**
     * 2 local 1 html5(webapp)
     */
    private int inputType;
    /**
     * 安装类型 0:ios 1:android
     */
    private int installType;
    /**
     * 安装地址 字符串类型
     */
    private String installUrl;
    /**
     * ios plist安装地址 字符串类型
     */
    private String plistInstallUrl;
    /**
     * ipa 安装包路径 字符串
     */
    private String iosInstallUrl;
    /**
     * ios appStoreid 字符串
     */
    private String appStoreId;
    /**
     * apk 安装包路径 字符串
     */
    private String androidInstallUrl;
    /**
     * webapp 渲染url
     */
    private String webappInstallUrl;

    private String featureCode;

    private String backkey;

    private String clientId;

    /**
     * Defaults to 0 until the server or caller sets it.
     */
    private int unreadSize;

    // 是否下载
    private boolean isInstall = false;

    // 整合：integrateType:0:未整合 1：整合
    private int integrateType;

    /**
     * Values for integrateType, which is otherwise a plain int with no range check.
     */
    public static final int INTEGERATE_TYPE_BASE = 0;

    public static final int INTEGERATE_TYPE_INTEGERATE = 1;

    // 是否授权:isAuth:0:未授权 1:已授权
    private int isAuth;

    /**
     * Values for isAuth; any other int is stored as is.
     */
    public static final int AUTH_NO = 0;

    public static final int AUTH_YES = 1;

    /**
     * Compared against the SOURCE_TYPE_ constants below (1, 2 and 4).
     */
    private int sourceType;

    // 系统默认安装
    public static final int DEFAULT_YES = 1;

    /**
     * Compared against DEFAULT_YES; 0 is the default when never set.
     */
    private int isDef;

    // 来源类型
    /**
     * APP列表
     */
    public static final int SOURCE_TYPE_MOUDLE = 1;

    /**
     * 免费试用表
     */
    public static final int SOURCE_TYPE_APP = 2;

    /**
     * web app
     */
    public static final int SOURCE_TYPE_WEB_APP = 4;

    /**
     * 构造函数
     */
    public App() {
        // Jackson needs this no-arg constructor to create instances when reading JSON.
        super();
    }

    /**
     * 获取 back_key
     * 
     * @return back_key
     */
    public String getBackkey() {
        return backkey;
    }

    /**
     * 设置 back_key
     * 
     * @param appKey
     *            back_key
     */
    public void setBackkey(String appKey) {
        this.backkey = appKey;
    }

    /**
     * 获取 clientId
     * 
     * @return clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * 设置 clientId
     * 
     * @param clientId
     *            clientId
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * 获取 未读数量
     * 
     * @return unreadSize 未读数量
     */
    public int getUnreadSize() {
        return unreadSize;
    }

    /**
     * 设置 未读数量
     * 
     * @param unreadSize
     *            未读数量
     */
    public void setUnreadSize(int unreadSize) {
        this.unreadSize = unreadSize;
    }

    /**
     * 获取 整合状态
     * 
     * @return integrateType 整合:0:未整合 1：整合
     */
    public int getIntegrateType() {
        return integrateType;
    }

    /**
     * 设置 整合状态
     * 
     * @param integrateType
     *            整合:0:未整合 1：整合
     */
    public void setIntegrateType(int integrateType) {
        this.integrateType = integrateType;
    }

    /**
     * 获取 App是否授权
     * 0:未授权 1:已授权
     * 
     * @return isAuth App是否授权 0:未授权 1:已授权
     */
    public int getIsAuth() {
        return isAuth;
    }

    /**
     * 设置 App是否授权 0:未授权 1:已授权
     * 
     * @param isAuth
     *            App是否授权 0:未授权 1:已授权
     */
    public void setIsAuth(int isAuth) {
        this.isAuth = isAuth;
    }

    /**
     * 获取 App来源类型?
     * 
     * @return sourceType App来源类型?
     */
    public int getSourceType() {
        return sourceType;
    }

    /**
     * 设置 App来源类型?
     * 
     * @param sourceType
     *            App来源类型?
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 获取 是否系统App
     * 
     * @return isDef 是否系统App
     */
    public int getIsDef() {
        return isDef;
    }

    /**
     * 设置 是否系统App
     * 
     * @param isDef
     *            是否系统App
     */
    public void setIsDef(int isDef) {
        this.isDef = isDef;
    }

    /**
     * 获取 app内部版本号
     * 
     * @return versionNo 内部版本 如0.1 1.2
     */
    public String getVersionNo() {
        return versionNo;
    }

    /**
     * 设置 app内部版本号
     * 
     * @param versionNo
     *            内部版本 如0.1 1.2
     */
    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    /**
     * 获取 安装类型 0:ios 1:android
     * 
     * @return installType
     */
    public int getInstallType() {
        return installType;
    }

    /**
     * 设置 安装类型 0:ios 1:android
     * 
     * @param installType
     */
    public void setInstallType(int installType) {
        this.installType = installType;
    }

    /**
     * 获取 android 安装包路径
     * 
     * @return apk apk 安装包路径
     */
    public String getAndroidInstallUrl() {
        // Returns whatever setAndroidInstallUrl or setInstallUrl stored last, since each setter
        // writes both fields.
        return androidInstallUrl;
    }

    /**
     * 设置 android 安装包路径
     * 
     * @param apk
     *            apk 安装包路径
     */
    public void setAndroidInstallUrl(String apk) {
        // These two lines keep androidInstallUrl and installUrl equal. When both JSON keys are
        // present, whichever setter Jackson calls last decides both values.
        this.androidInstallUrl = apk;
        this.installUrl = apk;
    }

    /**
     * 获取 ios plist路径
     * 
     * @return plistInstallUrl ios plist路径
     */
    public String getPlistInstallUrl() {
        return plistInstallUrl;
    }

    /**
     * 设置 ios plist路径
     * 
     * @param plistInstallUrl
     *            ios plist路径
     */
    public void setPlistInstallUrl(String plistInstallUrl) {
        this.plistInstallUrl = plistInstallUrl;
    }

    /**
     * 获取 ios ipa安装包路径
     * 
     * @return ipa ios ipa安装包路径
     */
    public String getIosInstallUrl() {
        return iosInstallUrl;
    }

    /**
     * 设置 ios ipa安装包路径
     * 
     * @param ipa
     *            ios ipa安装包路径
     */
    public void setIosInstallUrl(String ipa) {
        this.iosInstallUrl = ipa;
    }

    /**
     * 获取 应用安装id -android:包名 -ios: plistname
     * 
     * @return schemaInfo 应用安装id -android:包名 -ios:plistname
     */
    public String getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * 设置 应用安装id -android:包名 -ios: plistname
     * 
     * @param schemaInfo
     *            应用安装id -android:包名 -ios: plistname
     */
    public void setSchemaInfo(String schemaInfo) {
        this.schemaInfo = schemaInfo;
    }

    /**
     * 获取 App包名
     * 
     * @return packageName App包名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 设置 App包名
     * 
     * @param packageName
     *            App包名
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 获取 备注（暂定）
     * 
     * @return updateNote 备注（暂定）
     */
    public String getUpdateNote() {
        return updateNote;
    }

    /**
     * 设置 备注（暂定）
     * 
     * @param updateNote
     *            备注（暂定）
     */
    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    /**
     * 获取 app store应用id
     * 
     * @return appId app store应用id
     */
    public String getAppStoreId() {
        return appStoreId;
    }

    /**
     * 设置 app store应用id
     * 
     * @param appId
     *            app store应用id
     */
    public void setAppStoreId(String appId) {
        this.appStoreId = appId;
    }

    /**
     * 获取 系统要求
     * 
     * @return systemRequir 系统要求
     */
    public String getSystemRequire() {
        return systemRequire;
    }

    /**
     * 设置 系统要求
     * 
     * @param systemRequir
     *            系统要求
     */
    public void setSystemRequire(String systemRequir) {
        this.systemRequire = systemRequir;
    }

    /**
     * 获取 更新时间
     * 
     * @return updateTime 更新时间
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * 设置 更新时间
     * 
     * @param updataTime
     *            更新时间
     */
    public void setUpdateTime(String updataTime) {
        this.updateTime = updataTime;
    }

    /**
     * 获取 appuid 字符串类型
     * 
     * @return uid appuid 字符串类型
     */
    public String getUid() {
        return uid;
    }

    /**
     * 设置 appuid 字符串类型
     * 
     * @param uid
     *            appuid 字符串类型
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 获取 app名称 字符串类型
     * 
     * @return name app名称 字符串类型
     */
    public String getName() {
        return name;
    }

    /**
     * 设置 app名称 字符串类型
     * 
     * @param name
     *            app名称 字符串类型
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取 App图标Icon 字符串类型
     * 
     * @return icon App图标Icon 字符串类型
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 设置 App图标Icon 字符串类型
     * 
     * @param icon
     *            App图标Icon 字符串类型
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 获取 App大小 长整形型
     * 
     * @return size App大小 长整形型
     */
    public long getSize() {
        return size;
    }

    /**
     * 设置 App大小 长整形型
     * 
     * @param size
     *            App大小 长整形型
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * 获取 下载次数 整形
     * 
     * @return downloadTimes 下载次数 整形
     */
    public int getDownloadTimes() {
        return downloadTimes;
    }

    /**
     * 设置 下载次数 整形
     * 
     * @param downloadTimes
     *            下载次数 整形
     */
    public void setDownloadTimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    /**
     * 获取 功能描述 字符串类型
     * 
     * @return intro 功能描述 字符串类型
     */
    public String getIntro() {
        return intro;
    }

    /**
     * 设置 功能描述 字符串类型
     * 
     * @param intro
     *            功能描述 字符串类型
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * 获取 截图列表 字符串类型
     * 
     * @return snapShots 截图列表 字符串类型
     */
    public List<String> getSnapShots() {
        // Returns the stored list itself, or null if never set; changes made through it show up in
        // this App.
        return snapShots;
    }

    /**
     * 设置 截图列表 字符串类型
     * 
     * @param snapShots
     *            截图列表 字符串类型
     */
    public void setSnapShots(List<String> snapShots) {
        // Stores the caller's list reference, not a copy.
        this.snapShots = snapShots;
    }

    /**
     * 获取 App点评列表 AppComment类型
     * 
     * @return comments App点评列表 AppComment类型
     */
    public List<AppComment> getComments() {
        return comments;
    }

    /**
     * 设置 App点评列表 AppComment类型
     * 
     * @param comments
     *            App点评列表 AppComment类型
     */
    public void setComments(List<AppComment> comments) {
        this.comments = comments;
    }

    /**
     * 获取 是否在列表显示 整形
     * 
     * @return isDisplay 是否在列表显示 整形
     */
    public int getIsDisplay() {
        return isDisplay;
    }

    /**
     * 设置 是否在列表显示 整形
     * 
     * @param isDisplay
     *            是否在列表显示 整形
     */
    public void setIsDisplay(int isDisplay) {
        this.isDisplay = isDisplay;
    }

    /**
     * 获取 功能模块编号
     * 
     * @return featureCode 功能模块编号
     */
    public String getFeatureCode() {
        return featureCode;
    }

    /**
     * 设置 功能模块编号(同时设为包名)
     * 
     * @param featureCode
     *            功能模块编号
     */
    public void setFeatureCode(String featureCode) {
        // This setter also overwrites packageName. A packageName set earlier is lost. One set
        // afterwards makes the two fields differ.
        this.featureCode = featureCode;
        this.packageName = featureCode;
    }

    /**
     * 获取 应用类型标识 2 local 1 html5
     * 
     * @return inputType 应用类型标识 2 local 1 html5
     */
    public int getInputType() {
        return inputType;
    }

    /**
     * 设置 应用类型标识 2 local 1 html5
     * 
     * @param inputType
     *            应用类型标识 2 local 1 html5
     */
    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * 获取 web app 渲染url
     * 
     * @return webappInstallUrl web app 渲染url
     */
    public String getWebappInstallUrl() {
        return webappInstallUrl;
    }

    /**
     * 设置 web app 渲染url
     * 
     * @param webappInstallUrl
     *            web app 渲染url
     */
    public void setWebappInstallUrl(String webappInstallUrl) {
        this.webappInstallUrl = webappInstallUrl;
    }

    /**
     * 获取 是否安装
     * 
     * @return isInstall 是否安装
     */
    public boolean isInstall() {
        // Jackson derives the property name "install" from this getter and setInstall. A JSON key
        // "isInstall" does not bind and is ignored.
        return isInstall;
    }

    /**
     * 设置 是否安装
     * 
     * @param isInstall
     *            是否安装
     */
    public void setInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }

    /**
     * 获取 安装地址 字符串类型
     * 
     * @return installUrl 安装地址 字符串类型
     */
    public String getInstallUrl() {
        // Shares its value with androidInstallUrl; see setAndroidInstallUrl.
        return installUrl;
    }

    /**
     * 设置 安装地址 字符串类型
     * 
     * @param installUrl
     *            安装地址 字符串类型
     */
    public void setInstallUrl(String installUrl) {
        // Writes androidInstallUrl as well, so either setter updates both fields.
        this.installUrl = installUrl;
        this.androidInstallUrl = installUrl;
    }

}
