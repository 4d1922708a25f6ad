/*
 * Keeps the server's list of ServerConfig entries both in memory and as JSON in a preference.
 * updateConfigs fetches the list, writes it to the preference and refills the in-memory list, then
 * notifies the callback. Lookups by sid use the in-memory list; if no fetch has filled it yet,
 * they load it from the preference. getConfigValueBySid treats state 0 as disabled and returns
 * null. The named getters wrap fixed sids.
 */
package com.zallevan.officehelper.cache;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.ServerConfig;
import com.zallevan.officehelper.protocol.result.ServerConfigResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 服务器配置信息的管理类
 * 
 */
public class ServerConfigCache {
	public static final String SERVER_CONFIG_CACHE_PREF_NAME = "server.urls.cache";
	private static ServerConfigCache mServerUrlCache;
	private static List<ServerConfig> mConfigList;
	
	/**
	 * 获取唯一实例
	 * @return
	 */
	public static ServerConfigCache getInstance() {
		if (mServerUrlCache == null) {
			mServerUrlCache = new ServerConfigCache();
		}
		
		return mServerUrlCache;
	}
	
	/**
	 * 更新server项
	 * @param callBack
	 */
	public void updateConfigs(final OnUpdateFinish callBack) {
		String url = PrefName.getServerUrl() + "/out/interface/getAllServiceAddressList";
		HttpProtocolService.sendProtocol(url, null, "GET", ProtocolType.GETSERVERCONFIG, new RequestResult() {
			@Override
			public void onSuccess(Object response) {
				// A null result is reported through onFailed with an empty message.
				ServerConfigResult result = (ServerConfigResult) response;
				if (result == null) {
					if (callBack != null) {
						callBack.onFailed("");
					}
					return;
				}
				List<ServerConfig> list = result.getData();
				// When the result carries no data list, both copies are left unchanged and
				// onFinish still fires.
				if (list != null) {
					// The JSON copy is written first, so a later cold start reads the same list
					// from the preference.
					cacheConfigs(list);
					// The list is cleared and refilled in place rather than replaced.
					if (mConfigList == null) {
						mConfigList = new ArrayList<ServerConfig>();
					} else {
						mConfigList.clear();
					}
					mConfigList.addAll(list);
				}
				if (callBack != null) {
					callBack.onFinish();
				}
			}

			@Override
			public void onFailure(CharSequence failureMsg) {
				if (callBack != null) {
					// A failure passes the server's message through; the error path below uses a
					// localized string instead.
					callBack.onFailed(failureMsg.toString());
				}
			}

			@Override
			public void OnErrorResult(CharSequence errorMsg) {
				if (callBack != null) {
					callBack.onFailed(MyApplication.getContext().getString(R.string.update_server_config_failed));
				}
			}
		});
	}
	
	
	
	
	/**
	 * 缓存所有的serverconfig
	 * @param configs
	 */
	private static void cacheConfigs(List<ServerConfig> configs) {
		if (configs == null) {
			return;
		}
		// If serialization throws, the exception is printed and the preference keeps its previous
		// value, while the in-memory list is still updated by the caller.
		ObjectMapper objectMapper = new ObjectMapper();
		StringWriter json = new StringWriter();
		try {
			objectMapper.writeValue(json, configs);
			MyApplication.getPref().edit().putString(SERVER_CONFIG_CACHE_PREF_NAME, json.toString()).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 从缓存中读取所有的config项
	 * @return
	 */
	private static List<ServerConfig> getCachedConfigs() {
		String configStrings = MyApplication.getPref().getString(SERVER_CONFIG_CACHE_PREF_NAME, "");
		List<ServerConfig> list = null;
		// A missing or blank preference gives null. A parse error also gives null, after printing
		// the exception.
		if (StringUtil.isBlank(configStrings)) {
			return list;
		}
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			list = objectMapper.readValue(configStrings, new TypeReference<List<ServerConfig>>() {});
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return list;
	}

	/**
	 * 根据sid获取config，sid为空或无对应config时返回null
	 * @param sid
	 * @return
	 */
	public static ServerConfig getConfigBySid(String sid) {
		if (StringUtil.isBlank(sid)) {
			return null;
		}
		// The list is loaded from the preference lazily. While it stays null, each call tries the
		// preference again.
		if (mConfigList == null) {
			mConfigList = getCachedConfigs();
		}
		if (mConfigList == null) {
			return null;
		}
		// The sid is compared with equals, so matching is exact and case-sensitive, and the first
		// matching entry wins.
		for (ServerConfig config : mConfigList) {
			if (sid.equals(config.getSid())) {
				return config;
			}
		}
		return null;
	}

	/**
	 * 根据sid获取config的Value，无config或config无效时返回null
	 * @param sid
	 * @return
	 */
	public static String getConfigValueBySid(String sid) {
		String value = null;
		ServerConfig config = getConfigBySid(sid);
		// A disabled entry (state 0) returns null, just like a missing one, so callers cannot tell
		// the two apart.
		if (config == null || config.getState() == 0) {
			return value;
		}
		value = config.getValue();
		return value;
	}
	
	/**
	 * 获取文件服务器地址
	 * @return
	 */
	public static String getFileServerUrl() {
		// Like each getter below, this returns null when no enabled config carries its sid.
		return getConfigValueBySid("STO");
	}
	
	/**
	 * 获取公共服务服务器地址
	 * @return
	 */
	public static String getPublicServerUrl() {
		return getConfigValueBySid("SPC");
	}
	
	/**
	 * 获取日历服务器地址
	 * @return
	 */
	public static String getCalendarServerUrl() {
		return getConfigValueBySid("SOC");
	}
	
	/**
	 * 获取随时发服务器地址
	 * @return
	 */
	public static String getWorkMomentServerUrl() {
		return getConfigValueBySid("SWH");
	}
	
	/**
	 * 获取消息加密aes秘钥
	 * @return
	 */
	public static String getMsgAesKey() {
		return getConfigValueBySid("WAFER_MESSAGE_KEY");
	}
	
	/**
	 * 获取统一认证服务器地址
	 * @return
	 */
	public static String getCaasServerUrl() {
		return getConfigValueBySid("CAAS_SERVER_ADDR");
	}
	
	/**
	 * 获取签到服务器地址
	 * @return
	 */
	public static String getSignServerUrl() {
		return getConfigValueBySid("AM_SERVER_ADDR");
	}
	
	/**
	 * 获取关注服务器地址
	 * @return
	 */
	public static String getFollowServerUrl() {
		return getConfigValueBySid("PA_SERVER_ADDR");
	}
	
	/**
	 * 获取会议服务器地址
	 * @return
	 */
	public static String getMeetingServerUrl() {
		return getConfigValueBySid("MEETING_SERVER_ADDR");
	}
	
	/**
	 * Exactly one of these methods is called per updateConfigs call, and only when a callback was
	 * given.
	 */
	public interface OnUpdateFinish {
		
		void onFinish();
		
		void onFailed(String msg);
	}

}
