/*
 * Lists the request kinds the client knows and ties each one to a response class passed to its
 * constructor. A caller holding a ProtocolType reads that class through getCls, and a caller
 * holding only the kind's name turns it back into the constant with getFrom. Several kinds share a
 * class, among them BaseResult, ObjectResult, DeviceInfoResult and Object, so a class alone cannot
 * tell which kind it came from. The mapping is set when the enum loads, and nothing here changes
 * it afterward.
 */
package com.zallevan.officehelper.constants;

import com.zallevan.officehelper.model.ReadMsgResult;
import com.zallevan.officehelper.protocol.result.AppCommentsResult;
import com.zallevan.officehelper.protocol.result.AppInfoResult;
import com.zallevan.officehelper.protocol.result.AppVersionInfo;
import com.zallevan.officehelper.protocol.result.AuditResult;
import com.zallevan.officehelper.protocol.result.AuthorTokenInfo;
import com.zallevan.officehelper.protocol.result.AuthorUserInfoResult;
import com.zallevan.officehelper.protocol.result.BaseResult;
import com.zallevan.officehelper.protocol.result.BaseResultById;
import com.zallevan.officehelper.protocol.result.BookingWorkSpaceResult;
import com.zallevan.officehelper.protocol.result.CfwStatusResult;
import com.zallevan.officehelper.protocol.result.ContactsResult;
import com.zallevan.officehelper.protocol.result.CustomAppResult;
import com.zallevan.officehelper.protocol.result.CustomModuleResult;
import com.zallevan.officehelper.protocol.result.DeviceInfoResult;
import com.zallevan.officehelper.protocol.result.GetAppGroupResult;
import com.zallevan.officehelper.protocol.result.GetAppsResult;
import com.zallevan.officehelper.protocol.result.GetCFWResult;
import com.zallevan.officehelper.protocol.result.GetCommenContactsResult;
import com.zallevan.officehelper.protocol.result.GetFoucsResult;
import com.zallevan.officehelper.protocol.result.GetGuestUserInfo;
import com.zallevan.officehelper.protocol.result.GetPersonalContactsResult;
import com.zallevan.officehelper.protocol.result.IdleTimeResult;
import com.zallevan.officehelper.protocol.result.ObjectResult;
import com.zallevan.officehelper.protocol.result.OnlineUserResult;
import com.zallevan.officehelper.protocol.result.SelectPhoneResult;
import com.zallevan.officehelper.protocol.result.ServerConfigResult;
import com.zallevan.officehelper.protocol.result.SetDeviceResult;
import com.zallevan.officehelper.protocol.result.ShereMessageResult;
import com.zallevan.officehelper.protocol.result.UpdateUserInfoResult;
import com.zallevan.officehelper.protocol.result.UserInfoResult;
import com.zallevan.officehelper.protocol.result.VerifyAppInfoResult;

/**
 * 描述：请求代号
 *
 */
public enum ProtocolType {
    /**
     * 请求根节点
     */
    BASE(BaseResult.class),

    /**
     * 自定义应用请求
     */
    CUSTOMAPP(CustomAppResult.class),

    /**
     * 自定义模块请求
     */
    CUSTOMMOUDLE(CustomModuleResult.class),

    /**
     * 获取用户信息
     */
    USERINFO(UserInfoResult.class),

    /**
     * 获取在线用户
     */
    GETONLINEUSER(OnlineUserResult.class),

    /**
     * 获取联系人列表
     */
    CONTACTS(ContactsResult.class),

    /**
     * 获取CFW列表
     */
    GETCFW(GetCFWResult.class),

    /**
     * 发送工作圈动态
     */
    WORKMOMENTSEND(ObjectResult.class),
    /**
     * 工作圈线上点赞,取消点赞
     */
    WORKMOMENTREVIEW(ObjectResult.class),
    /**
     * 百度推送，重新绑定
     */
    BAIDUYUN(BaseResult.class),
    /**
     * 分享信息更新状态
     */
    RESULTSHARE(ShereMessageResult.class),
    /**
     * 选择电话
     */
    SELECTPHONE(SelectPhoneResult.class),
    /**
     * 预定会议
     */
    BOOKWORKSPACE(BookingWorkSpaceResult.class),
    /**
     * 获取设备信息
     */
    DEVICEINFO(DeviceInfoResult.class),
    /**
     * 公共消息更新
     */
    PUBLICUPDATESTATE(Object.class),
    /**
     * 管理我的CFW
     */
    CFW(CfwStatusResult.class),
    /**
     * 解散组
     */
    GROUPDISSOLVE(BaseResult.class),
    /**
     * 获取最新版本信息
     */
    NEWVERSION(AppVersionInfo.class),
    /**
     * 删除消息
     */
    MESSAGEDELETE(BaseResult.class),
    /**
     * 获取空闲时间
     */
    GETIDLETIME(IdleTimeResult.class),
    /**
     * 审核结果
     */
    AUDITSIGNRESULT(AuditResult.class),
    /**
     * 设置修改新头像
     */
    CHANGEIMAGE(Object.class),
    /**
     * 关注动态
     */
    MOMENTFOLLOW(Object.class),
    /**
     * 获取登录用户token
     */
    GETAUTHORTOKEN(AuthorTokenInfo.class),
    /**
     * 获取登录用户信息
     */
    GETAUTHORUSER(AuthorUserInfoResult.class),
    /**
     * 获取guest用户信息
     */
    GETGUESTRESULT(GetGuestUserInfo.class),
    /**
     * 获取我的会议或cfw
     */
    MYWORKSPACE(DeviceInfoResult.class),
    /**
     * 删除圈子动态
     */
    MOMENTDELETE(Object.class),
    /**
     * 清空动态列表
     */
    MOMENTDEMPTY(Object.class),
    /**
     * 设备操作结果
     */
    SETDEVICERESULT(SetDeviceResult.class),
    /**
     * 验证二维码应用
     */
    VERIFYAPPINFO(VerifyAppInfoResult.class),
    /**
     * 发送消息基础类型
     */
    MSGBASE(Object.class),
    /**
     * 获取常用联系人
     */
    GETCOMMENRESULT(GetCommenContactsResult.class),
    /**
     * 获取会议室能耗信息
     */
    WORKSPACEENERGY(DeviceInfoResult.class),
    /**
     * 日程新增，修改
     */
    CALENDERTODO(Object.class),
    /**
     * 日程拒绝，撤销等
     */
    CALENDERSTATE(Object.class),
    /**
     * 获取应用分类
     */
    GETAPPGROUPS(GetAppGroupResult.class),
    /**
     * 获取应用信息
     */
    APPINFO(AppInfoResult.class),
    /**
     * 获取个人联系人
     */
    GETPERSONALCONTACT(GetPersonalContactsResult.class),
    /**
     * 删除日程共享者
     */
    DELCALSHARE(BaseResult.class),
    /**
     * 过滤日程共享者
     */
    FILTERSHARE(Object.class),
    /**
     * 取消日程
     */
    CANCELCAL(Object.class),
    /**
     * 收藏消息
     */
    COLLECTADD(BaseResultById.class),
    /**
     * 获取动态圈关注信息
     */
    FOLLOWSRESULT(GetFoucsResult.class),
    /**
     * 获取应用
     */
    GETAPPS(GetAppsResult.class),
    /**
     * 获取评论
     */
    APPCOMENT(AppCommentsResult.class),
    /**
     * 获取服务器地址
     */
    GETSERVERCONFIG(ServerConfigResult.class),
    /**
     * getFrom matches these names exactly, so their spelling is part of any string that refers to
     * them; renaming a constant makes lookups of the old string return null.
     */
    UPDATEUSERINFORESULT(UpdateUserInfoResult.class),
    /**
     * RESDMSGRERSULT takes its class from the model package rather than protocol.result, and the
     * semicolon closes the constant list so the constructor and members can follow.
     */
    RESDMSGRERSULT(ReadMsgResult.class);

    /**
     * Enum constructors are implicitly private, so only the constants above call this one; the raw
     * Class parameter accepts any class, Object.class included.
     */
    ProtocolType(Class cls) {
        this.cls = cls;
    }

    /**
     * The constructor sets this once per constant; it is not final, but nothing in this enum
     * writes it afterward.
     */
    private Class cls;

    /**
     * Returns a raw Class, so callers get no compile-time type and must cast anything they build
     * from it.
     */
    public Class getCls() {
        return cls;
    }

    /**
     * Walks the constants in declaration order and compares names exactly, case included:
     * getFrom("GETAPPS") returns GETAPPS, while getFrom("getapps") or an unknown name falls
     * through to null. A null argument also yields null, since name().equals(null) is false.
     * Unlike valueOf, this method never throws on a bad name.
     */
    public static ProtocolType getFrom(String s) {
        // values() returns a fresh copy of the constant array on each call, so every lookup
        // allocates and takes time linear in the number of constants.
        for (ProtocolType type: values()) {
            if (type.name().equals(s)) {
                return type;
            }
        }
        // A null here means no constant matched; callers that use the result without checking for
        // null would throw NullPointerException.
        return null;
    }
}
