/*
 * PreDefined is the configuration a host subclass supplies: server lists, buvid values, intervals,
 * CDN URL, SDK version, service and activity classes, environment and static data. Channel file
 * name, default channel id, timeouts and thread-pool settings take their defaults from constant
 * classes. Main reads the channel settings, getEnv, getServiceClass and the pool sizes from it.
 */
package com.android.data.sdk;

import android.telephony.TelephonyManager;

import com.android.data.sdk.constant.ConstantFileName;
import com.android.data.sdk.constant.ConstantId;
import com.android.data.sdk.constant.ConstantSize;
import com.android.data.sdk.constant.ConstantTime;

import java.util.Map;

import org.json.JSONObject;

public abstract class PreDefined {
	/**
	 * This is protected, so a subclass can name a different asset file for readChannelId.
	 */
	protected String getChannelFileName(){
		return getDefaultChannelFileName();
	}
	private String getDefaultChannelFileName(){
		return ConstantFileName.DEFAULT_CHANNEL_FILE_NAME;
	}
	/**
	 * This is package-private, so subclasses in other packages cannot change the fallback;
	 * concatenating "" turns the constant into a String.
	 */
	String getDefaultChannelId() {
		return ConstantId.DEFAULT_CHANNEL_ID+"";
	}
	public long getDefaultCommoConnTimeout(){
		return ConstantTime.DEFAULT_COMMON_CONNECT_TIMEOUT;
	}
	public long getDefaultCommoReadTimeout(){
		return ConstantTime.DEFAULT_COMMON_READ_TIMEOUT;
	}
	public long getDefaultSniffConnTimeout(){
		return ConstantTime.DEFAULT_SNIFF_CONNECT_TIMEOUT;
	}
	public long getDefaultSniffReadTimeout(){
		return ConstantTime.DEFAULT_SNIFF_READ_TIMEOUT;
	}
	public abstract String[] getDefaultHttpList();
	public abstract String[] getDefaultHttpsList();
	public abstract String[] getDefaultFreeHttpList();
	public abstract String[] getDefaultFreeHttpsList();
	/**
	 * 获取当前buvid
	 */
	public abstract String getCurBuvid();
	public abstract String getOldBuvid();

	public abstract long getMinimumIntervalTime();
	public abstract String getCDNUrl();
	public abstract String getSdkVersion();
	public abstract long getIntervalTime();
	public abstract Class<?> getActivity1Class();
	public abstract Class<?> getServiceClass();
	public abstract int getEnv();
	public abstract Map<String,Object> getStaticData();

	/**
	 * The three pool getters are read once, in Main's constructor.
	 */
	public int getCoreThreadPoolSize() {
		return ConstantSize.DEFAULT_CORE_THREAD_POOL_SIZE;
	}

	public int getMaxThreadPoolSize() {
		return ConstantSize.DEFAULT_MAX_THREAD_POOL_SIZE;
	}

	public long getKeepAliveTime() {
		return ConstantTime.DEFAULT_THREAD_POOL_KEEP_ALIVE_TIME;
	}

	public void getDeviceInfoWithPermission(TelephonyManager telephonyManager, JSONObject dataJson) {
		// 需要动态权限的设备参数，通过PreDefined子类实现
	}
}
