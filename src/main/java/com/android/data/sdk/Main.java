/*
 * Main runs the lifecycle of a data-reporting SDK. The constructor passes the PreDefined
 * configuration to BaseContext, sizes the worker pool and creates the DataUpModel. dCInit checks
 * the caller's parameters on a pool thread, merges them and device details into that model, then
 * fetches CDN data and calls appOnline when the fetch succeeds. appOnline reports "BecomeActive",
 * may open a restriction screen based on saved flags, and either binds the service or reuses its
 * binder to hand over a clone of the model. upBinder, context, connection and dataUpModel are
 * static, so all Main instances share them.
 */
package com.android.data.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.data.sdk.api.API;
import com.android.data.sdk.api.BaseContext;
import com.android.data.sdk.api.CDNCallback;
import com.android.data.sdk.api.NetworkAPI;
import com.android.data.sdk.domain.interfaces.ILifeCycle;
import com.android.data.sdk.domain.model.AntiModel;
import com.android.data.sdk.domain.model.DataParamsModel;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.domain.model.DeviceInfoModel;
import com.android.data.sdk.net.RealTimeThreadPool;
import com.android.data.sdk.service.BaseService;
import com.android.data.sdk.utils.CommonTools;
import com.android.data.sdk.utils.DataSDKTrackUtil;
import com.android.data.sdk.utils.LogUtils;
import com.android.data.sdk.utils.SPUtils;

import java.util.HashMap;

public class Main implements ILifeCycle {
	private static BaseService.UpBinder upBinder = null;
	private static PreDefined context;
	/**
	 * When the service connects, its binder is cached and given dataUpModel.clone() at once. If
	 * the model was cleared by appDestroy first, that call throws and the exception is only
	 * logged. On disconnect the binder is nulled so that the next appOnline binds again.
	 */
	private static ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			LogUtils.e("onServiceConnected");
			upBinder = (BaseService.UpBinder) service;
			try {
				upBinder.transData(dataUpModel.clone(),context);
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			upBinder = null;
			LogUtils.e("onServiceDisconnected");
		}
	};
	/**
	 * isInit decides whether appOnline binds and whether stop and appDestroy unbind. dCInit and
	 * startHeartBeat set it; stop and appDestroy clear it.
	 */
	private boolean isInit;
	/**
	 * Serializes the init tasks, startHeartBeat and the binding block in appOnline; appOffline,
	 * stop and appDestroy do not take it.
	 */
	private final Object lock = new Object();
	private static DataUpModel dataUpModel;
	public Main(final PreDefined context){
		// This writes a static field, so each new Main replaces the context that every instance
		// uses.
		this.context = context;
        BaseContext.getInstance().init(context);

		RealTimeThreadPool.getInstance().init(context.getCoreThreadPoolSize(),context.getMaxThreadPoolSize(),context.getKeepAliveTime());

		dataUpModel = new DataUpModel(context);
	}

	/**
	 * The uid reaches NetworkAPI synchronously, before the task is queued; everything else runs
	 * later on a pool thread. Any exception inside the task is only logged, so a failed init
	 * leaves no trace for the caller.
	 */
	public void dCInit(final Activity activity, final DataParamsModel dataParamsModel, final String appKey) {
		if(dataParamsModel != null) {
			NetworkAPI.uid = dataParamsModel.getUid();
		}
		RealTimeThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						if (!TextUtils.isEmpty(appKey)) {
							dataParamsModel.setAppkey(appKey);
						}
						// An empty result means the parameters passed. Any other text is logged,
						// and the model and isInit stay unchanged.
						String integrityError = CommonTools.getInstance().checkIntegrity(dataParamsModel);
						if (TextUtils.isEmpty(integrityError)) {
							// The merge runs in this order: caller parameters, then device info,
							// then a fresh login uuid, then the channel id.
							CommonTools.getInstance().copyParentObject(dataUpModel, dataParamsModel);
							DeviceInfoModel deviceInfoModel = new DeviceInfoModel();
							deviceInfoModel.handerDevice(activity, context);
							CommonTools.getInstance().copyParentObject(dataUpModel, deviceInfoModel);
							dataUpModel.newLogin_uuid();
							readChannelId(activity, dataUpModel);
							// The age is copied onto the model only when getEnv returns 3.
							if(context.getEnv() == 3){
								dataUpModel.setAge(dataParamsModel.getAge());
							}
							// isInit is set before the CDN fetch, so a lifecycle appOnline
							// arriving before the fetch finishes can already bind the service.
							isInit = true;
							// appOnline runs only from onSuccess. No failure path is given, so
							// after a failed fetch the service stays unbound until the host calls
							// appOnline itself.
							new API(context).getCDNData(activity, new CDNCallback() {
								@Override
								public void onSuccess() {
									appOnline(activity);
								}
							});
						} else {
							LogUtils.d(integrityError);
						}
					} catch (Exception e) {
						LogUtils.printExceptionStackTrace(e);
					}
				}
			}
		});

	}
    /**
     * Performs the same checks and merge as dCInit, but skips the env-3 age copy, leaves isInit
     * alone and fetches nothing. startHeartBeat does those remaining steps.
     */
    public void dCInitV2(final Activity activity, final DataParamsModel dataParamsModel, final String appKey) {
        if(dataParamsModel != null) {
            NetworkAPI.uid = dataParamsModel.getUid();
        }
        RealTimeThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                synchronized (lock) {
                    try {
                        if (!TextUtils.isEmpty(appKey)) {
                            dataParamsModel.setAppkey(appKey);
                        }
                        String integrityError = CommonTools.getInstance().checkIntegrity(dataParamsModel);
                        if (TextUtils.isEmpty(integrityError)) {
                            CommonTools.getInstance().copyParentObject(dataUpModel, dataParamsModel);
                            DeviceInfoModel deviceInfoModel = new DeviceInfoModel();
                            deviceInfoModel.handerDevice(activity, context);
                            CommonTools.getInstance().copyParentObject(dataUpModel, deviceInfoModel);
                            dataUpModel.newLogin_uuid();
                            readChannelId(activity, dataUpModel);
                        } else {
                            LogUtils.d(integrityError);
                        }
                    } catch (Exception e) {
                        LogUtils.printExceptionStackTrace(e);
                    }
                }
            }
        });

	}

	public void startHeartBeat(final Activity activity) {
        DataSDKTrackUtil.doTrack("xsignal","xsignal.set_callback.custom","custom",null);
		RealTimeThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				synchronized (lock) {
					try {
						// isInit is set here without any parameter check, so binding can proceed
						// even when dCInitV2 rejected the parameters.
						isInit = true;
						new API(context).getCDNData(activity, new CDNCallback() {
							@Override
							public void onSuccess() {
								LogUtils.e("3316::---startHeartBeat---2");
								appOnline(activity);
							}
						});
                        LogUtils.e("3316::---startHeartBeat---3");

					} catch (Exception e) {
                        LogUtils.e("3316::---startHeartBeat---4");
                        LogUtils.printExceptionStackTrace(e);
					}
				}
			}
		});
    }
	/**
	 * An empty or absent asset text falls back to getDefaultChannelId, so the channel id is always
	 * set; the log type is always 1.
	 */
	protected void readChannelId(Activity activity,DataUpModel dataUpModel){
		String channel_id = CommonTools.getInstance().readAssets(activity, context.getChannelFileName());
		if(!TextUtils.isEmpty(channel_id)){
			dataUpModel.setChannel_id(channel_id);
		}else{
			dataUpModel.setChannel_id(context.getDefaultChannelId());
		}
		dataUpModel.setSdk_log_type(1);
	}
	/**
	 * The three independent try blocks keep a failed report or a failed screen launch from
	 * skipping the binding step.
	 */
	@Override
	public void appOnline(Activity activity) {
		try {
			HashMap<String,Object> queryMap = new HashMap<String,Object>();
			queryMap.put("message","BecomeActive");
			defaultQueryMap(queryMap,dataUpModel);
			new API(context).report(activity,queryMap);
		}catch (Throwable e){
		}
		// 根据本地保存的标记，启动游客限制或防沉迷页面
		try {
			String flag = (String) SPUtils.get(activity, "u3dTag", "");
			// A screen opens only when the "u3dTag" flag matches and "onExit" is not "1"; "onExit"
			// defaults to "0".
			if (TextUtils.equals(flag, "isTouristKill") && !TextUtils.equals((String)SPUtils.get(activity, "onExit", "0"), "1")) {
				Bundle bundle = new Bundle();
				bundle.putString("dc_action", (String)SPUtils.get(activity, "dc_action", ""));
				bundle.putString("dc_view", (String)SPUtils.get(activity, "dc_view", ""));
				bundle.putString("intent", "touristLimit");
				// The activity is looked up by name at runtime, so if that class is missing, the
				// ClassNotFoundException is swallowed and nothing opens.
				Class clz = Class.forName("com.obratix.android.activity.TouristActivity");
				Intent intent = new Intent(activity, clz);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else if (TextUtils.equals(flag, "isUserKill") && !TextUtils.equals((String)SPUtils.get(activity, "onExit", "0"), "1")) {
				Bundle bundle = new Bundle();
				AntiModel mAntiModel = new AntiModel();
				AntiModel anti = new AntiModel();
				anti.action = (String)SPUtils.get(activity, "dc_action", "");
				anti.view = (String)SPUtils.get(activity, "dc_view", "");
				mAntiModel.mAntiModelList.add(anti);
				// The stored value is unboxed with a default of -1; a stored value that is not an
				// Integer throws, and the outer catch swallows it.
				bundle.putInt("sdkType", (int) SPUtils.get(activity, "dc_type", -1));
				bundle.putSerializable("antiModle", mAntiModel);
				Class clz = Class.forName("com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity");
				Intent intent = new Intent(activity, clz);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		}catch (Throwable e){
		}


		try{
			synchronized (lock) {
				if (activity != null && isInit) {
					new API(context).isStop = false;
					// The first call binds with BIND_AUTO_CREATE, and the data is handed over
					// later in onServiceConnected.
					if (upBinder == null) {
						LogUtils.e("startService");
						if (context != null) {
							Intent intent = new Intent(activity, context.getServiceClass());
							activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
						}
					} else {
						DataUpModel old = upBinder.getDataUpModel();
						// With the same uid and server id the service just resumes. Otherwise it
						// is re-initialized, client_count is reset to 0 and a fresh clone is sent.
						if (TextUtils.equals(dataUpModel.getUid(), old.getUid()) && TextUtils.equals(dataUpModel.getServer_id(), old.getServer_id())) {
							upBinder.start();
						} else {
							upBinder.init();
							dataUpModel.setClient_count(0L);
							try {
								upBinder.transData(dataUpModel.clone(),context);
							} catch (Exception e) {
								LogUtils.printExceptionStackTrace(e);
							}
						}
					}
				}
			}
		}catch(Exception e){
			LogUtils.printExceptionStackTrace(e);
		}
	}

	@Override
	public void appOffline(Activity activity) {
		try {
			HashMap<String,Object> queryMap = new HashMap<String,Object>();
			queryMap.put("message","EnterBackground");
			defaultQueryMap(queryMap,dataUpModel);
			new API(context).report(activity,queryMap);
		}catch (Throwable e){
		}
		try{
			// Going to the background only pauses the binder and keeps the binding.
			if (activity != null && isInit) {
				if (upBinder != null) {
					upBinder.stop();
				}
			}
		}catch(Exception e){
			LogUtils.printExceptionStackTrace(e);
		}
	}

	@Override
	public void appDestroy(Activity activity) {
		try {
			HashMap<String,Object> queryMap = new HashMap<String,Object>();
			queryMap.put("message","Destroy");
			defaultQueryMap(queryMap,dataUpModel);
			new API(context).report(activity,queryMap);
		}catch (Throwable e){
		}
		try {
			if (activity != null && isInit) {
				// Nothing is bound yet when the CDN fetch has not succeeded, and unbinding then throws.
				try {
					activity.unbindService(connection);
				} catch (IllegalArgumentException e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
			// dataUpModel is recreated only in the constructor. After this, later reports fail
			// inside their swallowed catches until a new Main is built.
			upBinder = null;
			dataUpModel = null;
			isInit = false;
			LogUtils.e("appDestroy");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}

	@Override
	public void stop(Activity activity) {
		try {
			HashMap<String,Object> queryMap = new HashMap<String,Object>();
			queryMap.put("message","stop");
			defaultQueryMap(queryMap,dataUpModel);
			new API(context).report(activity,queryMap);
		}catch (Throwable e){
		}
		try {
			new API(context).isStop = true;
			if (activity != null && isInit) {
				// Nothing is bound yet when the CDN fetch has not succeeded, and unbinding then throws.
				try {
					activity.unbindService(connection);
				} catch (IllegalArgumentException e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
			// Unlike appDestroy, stop keeps dataUpModel, so startHeartBeat followed by appOnline
			// can rebind with the same data.
			upBinder = null;
			isInit = false;
			LogUtils.e("stop");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}
	/**
	 * Every report carries actionname "dataState" and the uid read from the model; a null model
	 * throws here.
	 */
	private void defaultQueryMap(HashMap<String,Object> queryMap,DataUpModel dataUpModel){
		queryMap.put("actionname", "dataState");
		queryMap.put("uid", dataUpModel.getUid());
	}

}
