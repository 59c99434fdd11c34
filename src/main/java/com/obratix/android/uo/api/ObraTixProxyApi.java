/*
 * Builds signed, form-encoded HTTP requests to the SDK's server for activation, remote
 * configuration, login binding, account closing, orders, wallet calls and privacy settings, and
 * turns their JSON replies into results or model fields. Each public method creates an anonymous
 * BSGameAuthOperation whose doRequest receives a base URL, appends a path, starts from
 * defaultQueryParams, adds its own pairs, passes them through createEntity and sends them with
 * HttpManager. Most methods run the operation with Execute and Constants.httpList, while two of
 * them call doRequest themselves with a fixed base. The private parse methods share a guard: empty
 * text or JSON that is not an object throws ObraTixProxyApiException. Static state ties the calls
 * together: BSUploadDeviceInfoTask.BD_INFO_CALL_TIME decides whether fresh device info is sent,
 * config replies write into Constants, and mUser is set only by a successful parseOpenId and later
 * read by the order calls.
 */
package com.obratix.android.uo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.base.commonRisk.CommonRisk;
import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.base.commonlib.logger.Logger;
import com.base.trackingdata.Track;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.BSWebContainer;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.model.HistoryModel;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.model.UserExtData;
import com.obratix.android.uo.utils.CloudStorageUtil;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.SPUtils;
import com.obratix.android.uo.utils.SignUtils;
import com.obratix.android.uo.utils.UONetUtil;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.jalnovel.android.main.shell.model.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.http.HttpException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ObraTixProxyApi {
    /**
     * User from the last bind.session reply that parsed with code 0. It is assigned only at the
     * end of parseOpenId, and doQueryOrder and doBuildOrder read its annualRing as the age
     * parameter, so those order calls expect a login to have completed first.
     */
    private static UserParam mUser = null;
    				/**
    				 * Posts an activation with the caller's channelType. The parameter set depends
    				 * on the shared counter BSUploadDeviceInfoTask.BD_INFO_CALL_TIME: while it is
    				 * below 1, fresh device info goes out as bd_info. A reply with code 0
    				 * increments the counter, so later activations and logins send the shorter
    				 * set. Failures while parsing the reply are only logged. Network failures
    				 * leave doRequest as exceptions and the method returns nothing to the caller.
    				 */
    				public static void doLogActivate(final Context c, final String channel) throws ObraTixProxyApiException{
										BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

												@Override
												public String doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {
														String url = baseUrl + "/api/client/activate";
														LogUtils.e("doLogActivate:" + url);
														List<BasicNameValuePair> params;
														// The counter stays at 0 until some activation gets
														// code 0. Every activate or login call before that
														// sends fresh device info. For example, if the first
														// reply is an error, the second call still reads
														// fresh device info and sends it again.
														if (BSUploadDeviceInfoTask.BD_INFO_CALL_TIME < 1) {
																LogUtils.i("3.3.7:doLogActivate");
																// Fresh device info is read on each attempt here,
																// not once per method call, because this branch runs
																// inside doRequest.
																params = ObraTixProxyApi.defaultQueryParams(c, DeviceUtil.getInstance(c).getDeviceInfo());
														} else {
																params = ObraTixProxyApi.defaultQueryParams(c);
														}
														params.add(new BasicNameValuePair("channelType", channel));
														HttpPost httpRequest = new HttpPost(url);
														UONetUtil.addCommonHeaders(httpRequest);
														LogUtils.d(httpRequest.getURI().toString());
														httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
														String responseStr = HttpManager.executeForString(c, httpRequest);
														try {
																// checkIsJSONObject throws for an empty or
																// non-object reply. Both exception types are caught
																// below, so a bad reply only skips the counter
																// update and never fails the activation call.
																JSONObject jObject = ObraTixProxyApi.checkIsJSONObject(responseStr);
																int checkResponseCode = jObject.optInt("code");
																if(checkResponseCode == 0) {
                                    LogUtils.i("-oo3");
																		// Only this success path advances the counter. A
																		// reply with any other code, or without a code
																		// (optInt gives 0 only when the key holds 0 or is
																		// missing), decides whether bd_info is sent next
																		// time. A reply with no code key counts as success.
																		BSUploadDeviceInfoTask.BD_INFO_CALL_TIME++;
																}
														}catch (ObraTixProxyApiException e){
																LogUtils.printExceptionStackTrace(e);
														}catch (JSONException e){
																LogUtils.printExceptionStackTrace(e);
														}
														// The result type is String only to fit the
														// operation; every path returns null.
														return null;
												}
										};
										op.Execute(0, Constants.httpList, "doLogActivate");
				}
	/**
	 * uo激活接口
	 */
	public static void doUoActivate(final Context c, final String param) throws ObraTixProxyApiException{
		// Posts to /api/client/channel/activate with action activate_uo and the caller's
		// trackInfo. It uses the same bd_info rule as doLogActivate. The reply body is read but
		// never inspected, so this call does not advance BD_INFO_CALL_TIME, and repeated calls
		// keep sending fresh device info until one of the other activate calls succeeds.
		BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

			@Override
			public String doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {
				String url = baseUrl + "/api/client/channel/activate";
				LogUtils.e("doLogActivatedoUoActivate:" + url);
				List<BasicNameValuePair> params;
				if (BSUploadDeviceInfoTask.BD_INFO_CALL_TIME < 1) {
					LogUtils.i("3.3.7:doUoActivate");
					params = ObraTixProxyApi.defaultQueryParams(c, DeviceUtil.getInstance(c).getDeviceInfo());
				} else {
					params = ObraTixProxyApi.defaultQueryParams(c);
				}
				params.add(new BasicNameValuePair("action", "activate_uo"));
				params.add(new BasicNameValuePair("trackInfo", param));
				HttpPost httpRequest = new HttpPost(url);
				UONetUtil.addCommonHeaders(httpRequest);
				LogUtils.d(httpRequest.getURI().toString());
				httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
				// The response string is discarded. Only transport failures from HttpManager
				// affect the outcome.
				HttpManager.executeForString(c, httpRequest);
				return null;
			}
		};
		op.Execute(0, Constants.httpList, "doLogActivate");
	}
				/**
				 * Activation without a channel type. It follows the same counter rule as the
				 * two-argument overload and also reports a product event when the reply's code is
				 * 0.
				 */
				public static void doLogActivate(final Context c)
																throws ObraTixProxyApiException {
								BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

												@Override
												public String doRequest(String baseUrl) throws ObraTixProxyApiException,
																				HttpException, IOException {
														String url = baseUrl + "/api/client/activate";
														LogUtils.e("doLogActivate:" + url);
														List<BasicNameValuePair> params;
														if (BSUploadDeviceInfoTask.BD_INFO_CALL_TIME < 1) {
																LogUtils.i("3.3.7:doLogActivate");
																params = ObraTixProxyApi.defaultQueryParams(c, DeviceUtil.getInstance(c).getDeviceInfo());
														} else {
																params = ObraTixProxyApi.defaultQueryParams(c);
														}
														HttpPost httpRequest = new HttpPost(url);
														UONetUtil.addCommonHeaders(httpRequest);
														LogUtils.d(httpRequest.getURI().toString());
														httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
														String responseStr = HttpManager.executeForString(c, httpRequest);
														try {
																JSONObject jObject = ObraTixProxyApi.checkIsJSONObject(responseStr);
                                int checkResponseCode = jObject.optInt("code");
                                if (checkResponseCode == 0) {
                                    LogUtils.i("-oo3");
                                    BSUploadDeviceInfoTask.BD_INFO_CALL_TIME++;
                                    // The event is sent only after the counter moves, so one
                                    // report goes out per successful activation of this overload.
                                    // A failed or unparsable reply reports nothing.
                                    UOTrackUtil.reportProductEventWithArray("init","init.activate.api",new String[]{"result","1"});
                                }
														}catch (ObraTixProxyApiException e){
																LogUtils.printExceptionStackTrace(e);
														}catch (JSONException e){
																LogUtils.printExceptionStackTrace(e);
														}
																return null;
												}
										};
										op.Execute(0, Constants.httpList, "doLogActivate");
				}
	/**
	 * 设置埋点配置文件到Track内做过滤使用
	 * @param responseStr
	 */
	private static void setTrackConfig(String responseStr) {
		Logger.i("---setTrackConfig--");
		// A parse failure here is only printed and leaves remote reporting on. logState "0" turns
		// remote reporting off.
		String logState = "1";
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			// get requires both keys to exist, and a missing key throws JSONException, which the
			// catch below handles. The casts also need both values to be JSON objects.
			JSONObject baseCmptConfig = (JSONObject)jsonObject.get("baseCmptConfigNew");
			JSONObject trackData = (JSONObject)baseCmptConfig.get("trackData");
			logState = trackData.optString("logState","1");
			System.out.println();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The second switch is on unless logState is exactly "0". For example, "1", "2", or a
		// trackData without logState (optString's default "1") all keep it on. The first switch is
		// always true and the third always false here.
		Track.resetSwitchState(true, !"0".equals(logState), false);
		// The four log levels are set to "1" whatever the config says. Only logState from the
		// config changes what is passed to Track in this method.
		Track.getInstance().setLogLevelImportant("1");
		Track.getInstance().setLogLevelDispensable("1");
		Track.getInstance().setLogLevelNormal("1");
		Track.getInstance().setLogLevelFull("1");
		// The whitelist reset is posted to the main looper. When this runs on a background thread,
		// as inside a request, the reset happens after setTrackConfig has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Track.getInstance().setWhiteList("");
			}
		});

	}


    /**
     * Fetches a static JSON config over GET and applies two settings from it. It calls doRequest
     * itself with a fixed host, so Execute and Constants.httpList play no part and any failure
     * goes straight to the caller. It sets Constants.obtainOwnedPurchases, chooses a tracking
     * config, and hands that config to setTrackConfig.
     */
    public static void getUoSdkHotConfig(final Context c)
        throws ObraTixProxyApiException, HttpException, IOException {
        new BSGameAuthOperation<String>() {
            @Override
            public String doRequest(String baseUrl)
                throws ObraTixProxyApiException, HttpException, IOException {
                // The GET carries no parameters and no signature, only the common headers. The
                // path is fixed.
                String url = baseUrl + "/gamesdk/uoSdkHotConfig.json";
                LogUtils.e("getUoSdkHotConfig:" + url);
                HttpGet httpRequest = new HttpGet(url);
                UONetUtil.addCommonHeaders(httpRequest);
                String responseStr = HttpManager.executeForString(c, httpRequest);
								String trackConfig;
                try {
                    JSONObject jObject = checkIsJSONObject(responseStr);
                    // trackConfig is expected as a string holding JSON text with a
                    // baseCmptConfigNew object, not as a nested object. optString turns a missing
                    // key into an empty string, which selects the stored fallback below.
                    trackConfig = jObject.optString("trackConfig");
                    // Only the exact string "1" enables the flag. "0", "true", a number 1 stored
                    // as JSON int (optString gives "1", so this also enables it) and a missing key
                    // are compared as text. A missing key yields "" and so false.
                    Constants.obtainOwnedPurchases = Objects.equals(jObject.optString("obtainOwnedPurchases"), "1");
                    LogUtils.e("parse obtainOwnedPurchases : " + Constants.obtainOwnedPurchases);
                } catch (ObraTixProxyApiException e) {
                    LogUtils.printExceptionStackTrace(e);
                    // A failed parse rethrows, so neither the stored config nor Track is touched
                    // on a bad reply. The previous Constants.obtainOwnedPurchases also stays as it
                    // was.
                    throw e;
                }  catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                    // Any other exception is wrapped, so callers see ObraTixProxyApiException for
                    // parse problems and HttpException or IOException only for transport.
                    throw new ObraTixProxyApiException(e);
                }
								// The fallback order is: the server's value when non-empty, else
								// the last value saved under "trackConfig", else the literal
								// default. For example, on a first launch where the server sends
								// no trackConfig, nothing is saved yet, so the literal with
								// logState "1" is used and reporting stays on.
								if(TextUtils.isEmpty(trackConfig)){
										// The literal has the same shape setTrackConfig reads:
										// baseCmptConfigNew, then trackData, then logState.
										// Changing its keys would make setTrackConfig fall back to
										// its own default.
										trackConfig = (String) SPUtils.get(c, "trackConfig", "{\n" +
														"\t\"baseCmptConfigNew\": {\n" +//新埋点策略字段
														"\t\t\"trackData\": {\n" +
														"\t\t\t\"logState\": \"1\",\n" +//logState为总开关控制是否支持上报
														"\t\t\t\"androidPercent\": 100,\n" +//上报比例
														"\t\t\t\"iosPersent\": 100,\n" +
														"\t\t\t\"strategy\": [{\n" +//分别优先级
														"\t\t\t\t\"type\": \"0,24,0,0,0,0,0\",\n" +//事件类型
														"\t\t\t\t\"value\": \"0,3,0,4.4.1,0,0,0\"\n" +//上报事件、事件包大小、上下限版本
														"\t\t\t}]\n" +
														"\t\t},\n" +
														"\t\t\"fingerprint\": \"0\",\n" +//网联指纹开启开关，0为关闭
														"\t\t\"heartbeats\": \"1\"\n" +//心跳上报开关，0为关闭
														"\t}\n" +
														"}");
								}else {
										// Only a non-empty server value is saved. An empty reply
										// never erases the stored copy, so the last good config
										// survives later empty replies.
										SPUtils.put(c, "trackConfig", trackConfig);//更新全局变量
								}
								// Runs on every successful fetch, including the fallback cases, so
								// Track is always reconfigured once the reply parses.
								setTrackConfig(trackConfig);
								return null;
            }
        }
            .doRequest("https://static.biligame.net");
    }

		/**
		 * Posts to /api/client/config and writes the results into Constants. config_http replaces
		 * the host list, and antiAddictContent and config_ysdk override their constants only when
		 * non-empty. The request itself is built from the host list as it stood before this call.
		 */
		public static void getUoSdkConfig(final Context c)
																throws ObraTixProxyApiException, HttpException, IOException {
				BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

						@Override
						public String doRequest(String baseUrl)
																throws ObraTixProxyApiException, HttpException, IOException {
								String url = baseUrl + "/api/client/config";
								LogUtils.e("getUoSdkConfig:" + url);
								HttpPost httpRequest = new HttpPost(url);
								List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
								UONetUtil.addCommonHeaders(httpRequest);
								httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
								String responseStr = HttpManager.executeForString(c, httpRequest);
								try {
										JSONObject jObject = ObraTixProxyApi.checkIsJSONObject(responseStr);
										String httpList = jObject.optString("config_http");
										String antiAddictContent = jObject.optString("antiAddictContent");
										// setHttpList receives config_http as given, which is an
										// empty string when the key is missing. Later calls that
										// pass Constants.httpList read the new list, and
										// updateDeviceInfo keeps using deviceUpdateList.
										Constants.setHttpList(httpList);
										// Logs each host now in the list. It only has an effect if
										// setHttpList filled the list.
										for(String str : Constants.httpList){
                        Log.i("TAG", "doRequest: " + str);
                    }
										LogUtils.i("antiAddictContent = " +  antiAddictContent);
										// An empty or missing value keeps the earlier text, so a
										// partial reply cannot blank out the content.
										if(!TextUtils.isEmpty(antiAddictContent)){
												Constants.TENCENT_ANTIADDICT_CONTENT_BEFORE18 = antiAddictContent;
										}
										String configYsdk = jObject.optString("config_ysdk");
										LogUtils.i("config_ysdk = " + configYsdk);
										if (!TextUtils.isEmpty(configYsdk)) {
												Constants.TENCENT_CONFIG_YSDK = configYsdk;
                    }
										// Returns a non-null marker. getUoSdkConfig is void, so
										// the value goes no further than Execute.
										return "";
								}catch (ObraTixProxyApiException e){
										LogUtils.printExceptionStackTrace(e);
										throw e;
								}catch (JSONException e){
										LogUtils.printExceptionStackTrace(e);
										// JSON errors are rethrown as ObraTixProxyApiException,
										// like the empty-reply and non-object cases from
										// checkIsJSONObject.
										throw new ObraTixProxyApiException(e);
								}
						}
				};
				op.Execute(0, Constants.httpList, "config");
		}
	/**
	 * Requests login parameters for the given app id, channel SDK version and package name. It
	 * returns a two-element array: login_params as text, and c_time as a decimal string of its
	 * long value, which is "0" when the key is missing. A non-zero code, a missing code (default
	 * 1) and any parse problem all end as ObraTixProxyApiException.
	 */
	public static String[] getSamsungLoginParams(final Activity activity, final String samsung_appid, final String channelSdkVersion, final String packageName) throws ObraTixProxyApiException {
		BSGameAuthOperation<String[]> op = new BSGameAuthOperation<String[]>() {
			@Override
			public String[] doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {
				String url = baseUrl + "/api/client/samsung.login.params";
				List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(activity);
				params.add(new BasicNameValuePair("samsung_appid", samsung_appid));
				params.add(new BasicNameValuePair("channel_sdk_version", channelSdkVersion));
				params.add(new BasicNameValuePair("package_name", packageName));
				HttpPost httpRequest = new HttpPost(url);
				UONetUtil.addCommonHeaders(httpRequest);

				httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
				String responseStr = HttpManager.executeForString(activity, httpRequest);
				return ObraTixProxyApi.parseSamsungLoginParams(responseStr);
			}
		};

		return op.Execute(0, Constants.httpList, "getSamsungLoginParams");
	}

	/**
	 * Requests one page of purchase history for user.uid. query_period and max_results come from
	 * model, and page_token is model.nextPageToken, so the caller advances it between pages.
	 * parseHistoryOrder stores the raw data string into model.purchaseHistories. The returned
	 * string is discarded here, so model is the only output.
	 */
	public static void queryHistoryOrder(final Context context, final User user, final HistoryModel model) throws ObraTixProxyApiException, HttpException, IOException {
		BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

			@Override
			public String doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {
				String url = baseUrl + "/api/client/purchase/resume";
				List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(context);
				params.add(new BasicNameValuePair("query_period", String.valueOf(model.queryPeriod)));
				params.add(new BasicNameValuePair("page_token", model.nextPageToken));
				params.add(new BasicNameValuePair("max_results", String.valueOf(model.maxResults)));
				params.add(new BasicNameValuePair("user_id", user.uid));
				HttpPost httpRequest = new HttpPost(url);
				UONetUtil.addCommonHeaders(httpRequest);

				httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
				String responseStr = HttpManager.executeForString(context, httpRequest);

				return ObraTixProxyApi.parseHistoryOrder(responseStr, model);
			}
		};
		op.Execute(0, Constants.httpList, "queryHistoryOrder");
	}


				/**
				 * Binds a channel login to a server session. It posts getLoginParams to
				 * bind.session and lets parseOpenId write the result onto user. On the
				 * re-verification code, parseOpenId calls this method again with a temporary
				 * token. The two methods can nest once for each verification round.
				 */
				public static void doGetBSOpenId(final Activity c, final UserParam user) throws ObraTixProxyApiException {
								// Tracked before the request is sent, so every attempt, including
								// the nested retry from parseOpenId, counts as a separate
								// bindSession event.
								UOTrackUtil.trackLoginEvent("bindSession");
								BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

												@Override
												public String doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {
														String url = baseUrl + "/api/client/bind.session";

														HttpPost httpRequest = new HttpPost(url);
														UONetUtil.addCommonHeaders(httpRequest);

														// getLoginParams also syncs user into
														// CloudStorageUtil and BSWebContainer as a side
														// effect. Each attempt re-runs that sync with the
														// current field values.
														httpRequest.setEntity(ObraTixProxyApi.createEntity(ObraTixProxyApi.getLoginParams(c, user)));
														String responseStr = HttpManager.executeForString(c, httpRequest);
														ObraTixProxyApi.parseOpenId(c, responseStr, user);
														// The temporary token is used once. It is cleared
														// only after parseOpenId returns normally. If
														// parseOpenId throws, this line is skipped and the
														// token stays on user for the next bind.
														user.temp_session_token = null;
														return null;
												}
										};
										op.Execute(0, Constants.httpList, "doGetBSOpenId");
				}

	/**
	 * Starts account closing for user_token and returns the tips text. The reply's code is not
	 * checked, so an error reply with no data yields "", the same as a success without tips. Only
	 * an empty or non-object reply throws.
	 */
	public static String initUnregisterAccount(final Activity c, final String user_token) throws ObraTixProxyApiException {
		BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

			@Override
			public String doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {
				String url = baseUrl + "/api/client/account/close/init";

				List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
				params.add(new BasicNameValuePair("user_token", user_token));
				HttpPost httpRequest = new HttpPost(url);
				UONetUtil.addCommonHeaders(httpRequest);
				httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
				String responseStr = HttpManager.executeForString(c, httpRequest);
				String tips = ObraTixProxyApi.parseInitUnregisterAccount(responseStr);
				LogUtils.i("tips");
				return tips;
			}
		};
		return op.Execute(0, Constants.httpList, "initUnregisterAccount");
	}

	/**
	 * Applies for account closing. It returns a Bundle with voucher_no, tips and closeTime when
	 * the reply's code is 0. It returns null for any other code, a missing code (default -1), or
	 * malformed JSON, so callers must handle null.
	 */
	public static Bundle applyUnregisterAccount(final Activity c, final String user_token) throws ObraTixProxyApiException {
		BSGameAuthOperation<Bundle> op = new BSGameAuthOperation<Bundle>() {

			@Override
			public Bundle doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {
				String url = baseUrl + "/api/client/account/close/apply";

				List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
				params.add(new BasicNameValuePair("user_token", user_token));
				HttpPost httpRequest = new HttpPost(url);
				UONetUtil.addCommonHeaders(httpRequest);
				httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
				String responseStr = HttpManager.executeForString(c, httpRequest);
				return ObraTixProxyApi.parseApplyUnregisterAccount(responseStr);
			}
		};
		return op.Execute(0, Constants.httpList, "applyUnregisterAccount");
	}

	/**
	 * Cancels a pending account closing. It returns data.success, and false when data or the flag
	 * is missing or the JSON is malformed. The reply's code is not consulted.
	 */
	public static boolean cancelApplyUnregisterAccount(final Activity c, final String user_token) throws ObraTixProxyApiException {
		BSGameAuthOperation<Boolean> op = new BSGameAuthOperation<Boolean>() {

			@Override
			public Boolean doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {
				String url = baseUrl + "/api/client/account/close/cancel";

				List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
				params.add(new BasicNameValuePair("user_token", user_token));
				HttpPost httpRequest = new HttpPost(url);
				UONetUtil.addCommonHeaders(httpRequest);
				httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
				String responseStr = HttpManager.executeForString(c, httpRequest);
				return ObraTixProxyApi.parseCancelUnregisterAccount(responseStr);
			}
		};
		return op.Execute(0, Constants.httpList, "cancelApplyUnregisterAccount");
	}

				/**
				 * Builds the bind.session form: the default pairs, the auth fields, and each
				 * channel field that is set. Device info is always requested here. It is fresh
				 * before the first successful activation; after that it is the cached value from
				 * ValueType.CACHE, which defaultQueryParams drops if empty. Most optional fields
				 * are skipped only when null, so an empty string is still sent. Before returning,
				 * it pushes user into CloudStorageUtil and BSWebContainer.
				 */
				public static List<BasicNameValuePair> getLoginParams(Context context, UserParam user){
								List<BasicNameValuePair> params;
								if (BSUploadDeviceInfoTask.BD_INFO_CALL_TIME < 1) {
										LogUtils.i("3.3.7:getLoginParams.1");
										params = defaultQueryParams(context, DeviceUtil.getInstance(context).getDeviceInfo());
								} else {
										LogUtils.i("3.3.7:getLoginParams.2");
										params = defaultQueryParams(context, DeviceUtil.getInstance(context).getDeviceInfo(ValueType.CACHE));
								}
								// The three auth pairs are added unconditionally. authState and,
								// below, annualRing are ints turned into decimal strings, so an
								// unset value goes out as "0".
								params.add(new BasicNameValuePair("auth_info_type", user.auth_info_type));
								params.add(new BasicNameValuePair("auth_info", user.auth_info));
								params.add(new BasicNameValuePair("auth_stats", String.valueOf(user.authState)));

								if (user.channelUid != null) {
												params.add(new BasicNameValuePair("channel_user_id", user.channelUid));
								}

								if (user.channelToken != null) {
												params.add(new BasicNameValuePair("channel_token", user.channelToken));
								}

								if (user.userName != null) {
												params.add(new BasicNameValuePair("channel_username", user.userName));
								}

								if (user.extra != null) {
										params.add(new BasicNameValuePair("extra", user.extra));
								}

								params.add(new BasicNameValuePair("age", String.valueOf(user.annualRing)));

								if (user.channelLoginType != null) {
										params.add(new BasicNameValuePair("tencent_type", user.channelLoginType));
								}

								if (user.ip != null) {
										params.add(new BasicNameValuePair("ip", user.ip));
								}

								if (user.machine_id != null) {
										params.add(new BasicNameValuePair("machineid", user.machine_id));
								}

								if (user.pps_sign != null) {
										params.add(new BasicNameValuePair("pps_sign", user.pps_sign));
								}

								if (user.pps_sign != null) {
										params.add(new BasicNameValuePair("pps_timestamp", user.pps_timestamp));
								}

								if (user.kugou_timestamp != null) {
										params.add(new BasicNameValuePair("kugou_timestamp", user.kugou_timestamp));
								}

								if (user.nubia_game_id != null) {
										params.add(new BasicNameValuePair("nubia_game_id", user.nubia_game_id));
								}

								// platformId gates both pairs. subPatformId is sent with whatever
								// value it holds once platformId is present.
								if (user.platformId != null) {
										params.add(new BasicNameValuePair("platformId", user.platformId));
										params.add(new BasicNameValuePair("subPatformId", user.subPatformId));
								}

								if (user.ouwan_timestamp != null) {
										params.add(new BasicNameValuePair("ouwan_timestamp", user.ouwan_timestamp));
								}
								// Present only on the retry started from parseOpenId's
								// verification branch. doGetBSOpenId clears it after a successful
								// bind, so ordinary logins omit it.
								if (user.temp_session_token != null) {
										params.add(new BasicNameValuePair("temp_session_token", user.temp_session_token));
								} else {
										LogUtils.i("3317:temp_session_token为空，不添加");
								}

								// All ten pairs are added together whenever kaopu_info exists.
								// Individual null members are not filtered out.
								if (user.kaopu_info != null) {
										UserParam.KaopuInfo info = user.kaopu_info;
										params.add(new BasicNameValuePair("kaopu_openid", info.openid));
										params.add(new BasicNameValuePair("kaopu_tag", info.tag));
										params.add(new BasicNameValuePair("kaopu_tagid", info.tagid));
										params.add(new BasicNameValuePair("kaopu_appid", info.appid));
										params.add(new BasicNameValuePair("kaopu_channelkey", info.channelKey));
										params.add(new BasicNameValuePair("kaopu_r", info.r));
										params.add(new BasicNameValuePair("kaopu_devicetype", info.devicetype));
										params.add(new BasicNameValuePair("kaopu_imei", info.imei));
										params.add(new BasicNameValuePair("kaopu_sign", info.sign));
										params.add(new BasicNameValuePair("kaopu_auth_url", info.url));
								}

								if (user.huawei_timestamp != null) {
										params.add(new BasicNameValuePair("huawei_timestamp", user.huawei_timestamp));
								}
								if (user.oppo_ssoid != null) {
										params.add(new BasicNameValuePair("oppo_ssoid", user.oppo_ssoid));
								}
								if (user.quickSDK_channel_id != null) {
										params.add(new BasicNameValuePair("quickSDK_channel_id", user.quickSDK_channel_id));
								}

								if (user.kuaikan_deviceLogin != null) {
										params.add(new BasicNameValuePair("kuaikan_deviceLogin", user.kuaikan_deviceLogin));
								}

								if (user.samsungSignValue != null) {
										params.add(new BasicNameValuePair("samsung_signValue", user.samsungSignValue));
								}
								if (user.lyg_agentgame != null) {
										params.add(new BasicNameValuePair("lyg_agentgame", user.lyg_agentgame));
								}

								if (user.lyg_url != null) {
										params.add(new BasicNameValuePair("lyg_url", user.lyg_url));
								}

								if (user.jrtt_user_type != null) {
										//头条情况下，是否签约用户，是为1；否则为0
										params.add(new BasicNameValuePair("jrtt_user_type", user.jrtt_user_type));
								}

								if (user.toutiao_open_id != null) {
										params.add(new BasicNameValuePair("toutiao_open_id", user.toutiao_open_id));
								}

								if (user.level != null) {
										//华为渠道登录返回用户等级，并由uo登录辅助接口回传
										params.add(new BasicNameValuePair("level", user.level));
								}
								if (user.hf_channel != null) {
										params.add(new BasicNameValuePair("hf_channel", user.hf_channel));
								}
								if (user.hf_sid != null) {
										params.add(new BasicNameValuePair("hf_sid", user.hf_sid));
								}
								// channel_sdk_version can appear several times in one form: once
								// from defaultQueryParams when BSGameInfo has a version, once here
								// from hf_sdk_version, and once more for channel "28".
								if (user.hf_sdk_version != null) {
										params.add(new BasicNameValuePair("channel_sdk_version", user.hf_sdk_version));
								}

								// Compares channelId as text, so only the exact string "28"
								// matches. For that channel the game-level SDK version is appended
								// again.
								if ("28".equals(BSGameInfo.getInstance().channelId)) {
										LogUtils.d("KP::");
										params.add(new BasicNameValuePair("channel_sdk_version", BSGameInfo.getInstance().channelSdkVersion));
								}
								if (user.wegame_open_id != null) {
										params.add(new BasicNameValuePair("wegame_open_id", user.wegame_open_id));
								}
								//处理基础信息
								CloudStorageUtil.getInstance().syncUserParam(user);
								BSWebContainer.getInstance().syncUserParam(user);
								return params;
				}


        /**
         * Returns "1" when BSGameInfo's channelCpId is exactly "sandbox" and "0" otherwise.
         * TextUtils.equals treats null as unequal, so a null channelCpId gives "0".
         */
        private static String getSandBoxValue() {
                String value ;
                //是否为沙盒
                if (TextUtils.equals(BSGameInfo.getInstance().channelCpId, "sandbox")) {
                    value = "1";
                } else {
                    value = "0";
                }
                return value;
        }

                /**
                 * 订单二次提交
                 */
                public static String doQueryOrder(final Context c, final OrderModel order)
                                                throws ObraTixProxyApiException {
                                // Re-sends an existing order, identified by order_no, which is
                                // order.bs_trade_no as filled by doBuildOrder. It returns the raw
                                // response text without parsing, so error codes in the reply reach
                                // the caller unchecked. Only transport or Execute failures throw.
                                BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

                                                @Override
                                                public String doRequest(String baseUrl)
                                                                                throws ObraTixProxyApiException, HttpException, IOException {
                                                                String url = baseUrl + "/api/client/query.pay.order";
                                                                List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
                                                                params.add(new BasicNameValuePair("order_sign", order.channel_sign));
                                                                params.add(new BasicNameValuePair("notify_cp_url", order.notify_url));
                                                                params.add(new BasicNameValuePair("user_id", order.uid));
                                                                params.add(new BasicNameValuePair("server_id", order.zoneId));
                                                                params.add(new BasicNameValuePair("amount", String.valueOf(order.total_fee)));
                                                                params.add(new BasicNameValuePair("productName", order.productName));
                                                                params.add(new BasicNameValuePair("subject", order.subject));
                                                                params.add(new BasicNameValuePair("game_money", String.valueOf(order.game_money)));
                                                                params.add(new BasicNameValuePair("out_trade_no", order.cp_out_trade_no));
                                                                params.add(new BasicNameValuePair("remark", order.extension_info));
                                                                params.add(new BasicNameValuePair("order_no", order.bs_trade_no));
                                                                // The age comes from the static mUser that the last
                                                                // successful bind set, not from order.
                                                                params.add(new BasicNameValuePair("age", String.valueOf(mUser.annualRing)));
                                                                // Two kinds of checks are mixed: uo_product_id, the
                                                                // openid group, channel_uid and payToken are skipped
                                                                // when empty, while roleId, product_id,
                                                                // channel_token and samsung_appid are skipped only
                                                                // when null. So for the latter an empty string is
                                                                // still sent.
                                                                if (!TextUtils.isEmpty(order.uo_product_id)) {
                                                                        params.add(new BasicNameValuePair("uo_product_id", order.uo_product_id));
                                                                }
																if (order.roleId != null){
                                                                    params.add(new BasicNameValuePair("role_id", order.roleId));
                                                                }
                                                                // channel_cp_id and ali_creator are always added,
                                                                // even when their fields are null.
                                                                params.add(new BasicNameValuePair("channel_cp_id", order.channel_cp_id));
                                                                params.add(new BasicNameValuePair("ali_creator", order.ali_creator));

                                                                if(order.product_id != null){
                                                                        params.add(new BasicNameValuePair("product_id", order.product_id));
                                                                }

                                                                if(order.channel_token != null) {
                                                                        params.add(new BasicNameValuePair("channel_token", order.channel_token));
                                                                }

                                                                if(order.samsung_appid != null) {
                                                                        params.add(new BasicNameValuePair("samsung_appid", order.samsung_appid));
                                                                }


                                                                if (!TextUtils.isEmpty(order.openid)) {
                                                                        params.add(new BasicNameValuePair("openid", order.openid));
                                                                }
                                                                if (!TextUtils.isEmpty(order.openkey)) {
                                                                        params.add(new BasicNameValuePair("openkey", order.openkey));
                                                                }
                                                                if (!TextUtils.isEmpty(order.pf)){
                                                                        params.add(new BasicNameValuePair("pf", order.pf));
                                                                }
                                                                if (!TextUtils.isEmpty(order.pfkey)){
                                                                        params.add(new BasicNameValuePair("pfkey", order.pfkey));
                                                                }
																if (!TextUtils.isEmpty(order.channel_uid)){
																		params.add(new BasicNameValuePair("channel_uid", order.channel_uid));
																}
                                                                // is_sandbox is sent only with tencent_type. An
                                                                // order without tencent_type carries neither pair.
                                                                if(!TextUtils.isEmpty(order.tencent_type)) {
                                                                        params.add(new BasicNameValuePair("is_sandbox",getSandBoxValue()));
                                                                        params.add(new BasicNameValuePair("tencent_type", order.tencent_type));
                                                                }
                                                                if (!TextUtils.isEmpty(order.payToken)) {
                                                                        params.add(new BasicNameValuePair("pay_token", order.payToken));
                                                                }
                                                                HttpPost httpRequest = new HttpPost(url);
                                                                UONetUtil.addCommonHeaders(httpRequest);
                                                                LogUtils.d(httpRequest.getURI().toString());
                                                                httpRequest.setEntity(createEntity(params));
                                                                return HttpManager.executeForString(c, httpRequest);
                                                }
                                };
                                return op.Execute(0, Constants.httpList, "doQueryOrder");
                }
		/**
		 * 发起支付后，交易单入库
		 */
		public static void doBuildOrder(final Context c, final OrderModel order)
																throws ObraTixProxyApiException {

				// Registers a new order and copies the server's reply back onto order through
				// parseOrderRsp. The copied fields include order_no into bs_trade_no and the
				// per-channel payment fields, so doQueryOrder can later send them. The parameters
				// match doQueryOrder's, with the additions listed below and no order_no.
				BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

						@Override
						public String doRequest(String baseUrl)
																throws ObraTixProxyApiException, HttpException, IOException {
								String url = baseUrl + "/api/client/add.pay.order";

								List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
								params.add(new BasicNameValuePair("order_sign", order.channel_sign));
								params.add(new BasicNameValuePair("notify_cp_url", order.notify_url));
								params.add(new BasicNameValuePair("user_id", order.uid));
								params.add(new BasicNameValuePair("server_id", order.zoneId));
								params.add(new BasicNameValuePair("amount", String.valueOf(order.total_fee)));
								params.add(new BasicNameValuePair("productName", order.productName));
								params.add(new BasicNameValuePair("subject", order.subject));
								params.add(new BasicNameValuePair("game_money", String.valueOf(order.game_money)));
								params.add(new BasicNameValuePair("out_trade_no", order.cp_out_trade_no));
								params.add(new BasicNameValuePair("remark", order.extension_info));
								// Reads mUser like doQueryOrder, so a bind must have succeeded
								// earlier in the process.
								params.add(new BasicNameValuePair("age", String.valueOf(mUser.annualRing)));
                                if (!TextUtils.isEmpty(order.uo_product_id)) {
                                    params.add(new BasicNameValuePair("uo_product_id", order.uo_product_id));
                                }

								if(order.roleId != null){
										params.add(new BasicNameValuePair("role_id", order.roleId));
								}

								params.add(new BasicNameValuePair("channel_cp_id", order.channel_cp_id));
								params.add(new BasicNameValuePair("ali_creator", order.ali_creator));

								if(order.product_id != null){
										params.add(new BasicNameValuePair("product_id", order.product_id));
								}

								if(order.channel_token != null) {
										params.add(new BasicNameValuePair("channel_token", order.channel_token));
								}

								if(order.samsung_appid != null) {
										params.add(new BasicNameValuePair("samsung_appid", order.samsung_appid));
								}
								if(order.netease_pay_sdk_version != null) {
										params.add(new BasicNameValuePair("netease_pay_sdk_version", order.netease_pay_sdk_version));
								}
								// As in getLoginParams, platformId gates both the platform pair
								// and subPatformId.
								if (order.platformId != null){
										params.add(new BasicNameValuePair("platformId", order.platformId));
										params.add(new BasicNameValuePair("subPatformId", order.subPatformId));
								}
                                if (order.direct_mode != null) {
                                    params.add(new BasicNameValuePair("direct_mode", order.direct_mode));
                                }
								// From here on, the fields use empty checks, so both null and ""
								// are left out of the form.
								if (!TextUtils.isEmpty(order.jinli_user_id)) {
										//金立服务端下单,以userid替代
										params.add(new BasicNameValuePair("jinli_user_id", order.jinli_user_id));
								}

								if (!TextUtils.isEmpty(order.kuaishou_channelid)) {
										//快手channelid
										params.add(new BasicNameValuePair("kuaishou_channelid", order.kuaishou_channelid));
								}

								if (!TextUtils.isEmpty(order.openid)) {
										params.add(new BasicNameValuePair("openid", order.openid));
								}
								if (!TextUtils.isEmpty(order.openkey)) {
										params.add(new BasicNameValuePair("openkey", order.openkey));
								}
								if (!TextUtils.isEmpty(order.pf)){
										params.add(new BasicNameValuePair("pf", order.pf));
								}
								if (!TextUtils.isEmpty(order.pfkey)){
										params.add(new BasicNameValuePair("pfkey", order.pfkey));
								}
								if (!TextUtils.isEmpty(order.channel_uid)){
										params.add(new BasicNameValuePair("channel_uid", order.channel_uid));
								}
								// Same rule as doQueryOrder: the sandbox flag travels only
								// together with tencent_type.
								if(!TextUtils.isEmpty(order.tencent_type)) {
                                        params.add(new BasicNameValuePair("is_sandbox",getSandBoxValue()));
										params.add(new BasicNameValuePair("tencent_type", order.tencent_type));
								}
                                if (!TextUtils.isEmpty(order.payToken)) {
                                        params.add(new BasicNameValuePair("pay_token", order.payToken));
                                }
								HttpPost httpRequest = new HttpPost(url);
								UONetUtil.addCommonHeaders(httpRequest);
								LogUtils.d(httpRequest.getURI().toString());
								httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
								String responseStr = HttpManager.executeForString(c, httpRequest);
								// Writes the server's order fields back onto order. A non-zero
								// code throws before any of them are set.
								ObraTixProxyApi.parseOrderRsp(responseStr, order);
								return null;
						}
				};
				op.Execute(0, Constants.httpList, "doBuildOrder");

		}

		/**
		 * 通知服务器角色信息
		 */

		public static void doNotifyZone(final Context c,final UserExtData userData,final com.jalnovel.android.main.shell.model.User user) {
				// Tells the server which role and server the user entered. The numeric ids are
				// sent as decimal strings of roleInfo.id and serverInfo.id. Any
				// ObraTixProxyApiException from Execute is caught and dropped, so the caller gets
				// no signal of failure. userData.roleInfo and serverInfo must be set before the
				// call.
				BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

						@Override
						public String doRequest(String baseUrl)
																throws ObraTixProxyApiException, HttpException, IOException {
								String url = baseUrl + "/api/client/notify.zone";

								List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
								params.add(new BasicNameValuePair("user_id", user.uid));
                                params.add(new BasicNameValuePair("role_id",
                                    String.valueOf(userData.roleInfo.id)));
                                params.add(new BasicNameValuePair("role_name",
                                    userData.roleInfo.name));
                                params.add(new BasicNameValuePair("server_id",
                                    String.valueOf(userData.serverInfo.id)));
                                params.add(new BasicNameValuePair("server_name",
                                    userData.serverInfo.name));
								HttpPost httpRequest = new HttpPost(url);
								UONetUtil.addCommonHeaders(httpRequest);
								LogUtils.d(httpRequest.getURI().toString());
								httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
								String responseStr = HttpManager.executeForString(c, httpRequest);
								LogUtils.d(responseStr);

								return null;
						}
				};
				// The empty catch means this method declares no checked exceptions. A failed
				// notification leaves no trace beyond what Execute itself logs.
				try {
						op.Execute(0, Constants.httpList, "doNotifyZone");
				} catch (ObraTixProxyApiException e) {
				}
		}

		public static void doCreteRole(final Context c,final UserExtData userData,final com.jalnovel.android.main.shell.model.User user) {
					// Reports role creation with the same fields as doNotifyZone, but the role
					// name goes under the key "role" instead of "role_name". Failures are
					// swallowed here too, and the reply body is not even logged.
					BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

								@Override
								public String doRequest(String baseUrl)
																				throws ObraTixProxyApiException, HttpException, IOException {
												String url = baseUrl + "/api/client/createrole";

												List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
												params.add(new BasicNameValuePair("user_id", user.uid));
                                                params.add(new BasicNameValuePair("role_id",
                                                    String.valueOf(userData.roleInfo.id)));
                                                params.add(new BasicNameValuePair("role",
                                                    userData.roleInfo.name));
                                                params.add(new BasicNameValuePair("server_id",
                                                    String.valueOf(userData.serverInfo.id)));
                                                params.add(new BasicNameValuePair("server_name",
                                                    userData.serverInfo.name));
												HttpPost httpRequest = new HttpPost(url);
												UONetUtil.addCommonHeaders(httpRequest);
												LogUtils.d(httpRequest.getURI().toString());
												httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
												HttpManager.executeForString(c, httpRequest);
												return null;
								}
					};
					try {
								op.Execute(0, Constants.httpList, "doCreteRole");
					} catch (ObraTixProxyApiException e) {
					}
		}

		public static void doBuildTencentOrder(final Context c,
																					 final OrderModel order,
																					 final String openid,
																					 final String openKey,
																					 final String payToken,
																					 final String pf,
																					 final String pfkey,
																					 final String tencentLoginType)
																throws ObraTixProxyApiException {
				// Registers an order for the wallet-style channel. The credentials come from the
				// arguments, not from order. is_sandbox is always sent, and so are the six
				// credential pairs, even when null. parseTencentOrderRsp applies the common order
				// fields and sets tencent_success from the reply's result.
				BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

						@Override
						public String doRequest(String baseUrl)
																throws ObraTixProxyApiException, HttpException, IOException {
								String url = baseUrl + "/api/client/add.tencent.order";

								List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
								params.add(new BasicNameValuePair("order_sign", order.channel_sign));
								params.add(new BasicNameValuePair("notify_cp_url", order.notify_url));
								params.add(new BasicNameValuePair("user_id", order.uid));
								params.add(new BasicNameValuePair("server_id", order.zoneId));
								params.add(new BasicNameValuePair("amount", String.valueOf(order.total_fee)));
								params.add(new BasicNameValuePair("subject", order.subject));
								params.add(new BasicNameValuePair("out_trade_no", order.cp_out_trade_no));
								params.add(new BasicNameValuePair("remark", order.extension_info));
								params.add(new BasicNameValuePair("game_money", String.valueOf(order.game_money)));
								params.add(new BasicNameValuePair("openid", openid));
								params.add(new BasicNameValuePair("openkey", openKey));
								params.add(new BasicNameValuePair("pay_token", payToken));
								params.add(new BasicNameValuePair("pf", pf));
								params.add(new BasicNameValuePair("pfkey", pfkey));
								params.add(new BasicNameValuePair("tencent_type", tencentLoginType));
                                // Unlike doBuildOrder, the sandbox flag is added whether or not
                                // tencentLoginType is empty.
                                params.add(new BasicNameValuePair("is_sandbox",getSandBoxValue()));
								if(order.product_id != null){
										params.add(new BasicNameValuePair("product_id", order.product_id));
								}
                                if (!TextUtils.isEmpty(order.uo_product_id)) {
                                    params.add(new BasicNameValuePair("uo_product_id", order.uo_product_id));
                                }

								HttpPost httpRequest = new HttpPost(url);
								UONetUtil.addCommonHeaders(httpRequest);
								LogUtils.d(httpRequest.getURI().toString());
								httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
								String responseStr = HttpManager.executeForString(c, httpRequest);
								LogUtils.d(responseStr);
								ObraTixProxyApi.parseTencentOrderRsp(responseStr, order);
								return null;
						}
				};
				op.Execute(0, Constants.httpList, "doBuildTencentOrder");
		}

		/**
		 * Sends a plain GET to Constants.GAME_INFO_URL, then "/", then actionName. For example, an
		 * actionName of "a/b" requests the base with "/a/b" appended. doRequest is called directly
		 * on the current thread with that single base, so there is no host list, and network
		 * errors reach the caller. The reply is discarded.
		 */
		public static void doReport(final Context context, final String actionName) throws ObraTixProxyApiException, HttpException, IOException {
				BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

						@Override
						public String doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {

								String url = baseUrl + "/" + actionName;

								HttpGet httpGet = new HttpGet(url);
								UONetUtil.addCommonHeaders(httpGet);
								HttpManager.executeForString(context, httpGet);

								return null;
						}
				};
				op.doRequest(Constants.GAME_INFO_URL);
		}


		/**
		 * Queries the wallet balance and returns its balance field. Everything from building the
		 * entity to parsing sits inside a catch-all that returns -1. So an empty, malformed or
		 * non-object reply, or a network error, gives -1. A valid reply without balance gives 0
		 * through optInt's default.
		 */
		public static int requestBalance( final Context c,
																			final String openid,
																			final String openKey,
																			final String payToken,
																			final String pf,
																			final String pfkey,
																			final String  tencentLoginType)
																throws ObraTixProxyApiException {
				BSGameAuthOperation<Integer> op = new BSGameAuthOperation<Integer>() {

						@Override
						public Integer doRequest(String baseUrl)
																throws ObraTixProxyApiException, HttpException, IOException {
								String url = baseUrl + "/api/client/tencent.balance.m";
								List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
								params.add(new BasicNameValuePair("openid", openid));
								params.add(new BasicNameValuePair("openkey", openKey));
								params.add(new BasicNameValuePair("pay_token", payToken));
								params.add(new BasicNameValuePair("pf", pf));
								params.add(new BasicNameValuePair("pfkey", pfkey));
								params.add(new BasicNameValuePair("tencent_type", tencentLoginType));
								params.add(new BasicNameValuePair("is_sandbox",getSandBoxValue()));
								HttpPost httpRequest = new HttpPost(url);
								UONetUtil.addCommonHeaders(httpRequest);
								LogUtils.d(httpRequest.getURI().toString());
								// The catch covers HttpManager's IOException as well, so transport
								// failures in this method never propagate; only Execute-level
								// errors can throw.
								try {

								httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
								String responseStr = HttpManager.executeForString(c, httpRequest);
								LogUtils.d(responseStr);
								return ObraTixProxyApi.parseBalance(responseStr);
								} catch (Exception e){
										return -1;
								}
						}
				};
				return op.Execute(0, Constants.httpList, "requestBalance");
		}

		/**
		 * Spends amount from the wallet and returns the reply's result field. A missing result or
		 * malformed JSON gives -1. Empty and non-object replies throw ObraTixProxyApiException,
		 * and there is no catch-all here, unlike requestBalance.
		 */
		public static int consume(final Context c,
															final String openid,
															final String openKey,
															final String payToken,
															final String pf,
															final String pfkey,
															final String amount,
															final String tencentLoginType)
																throws ObraTixProxyApiException {
				BSGameAuthOperation<Integer> op = new BSGameAuthOperation<Integer>() {

						@Override
						public Integer doRequest(String baseUrl)
																throws ObraTixProxyApiException, HttpException, IOException {
								String url = baseUrl + "/api/client/tencent.pay.m";
								List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
								params.add(new BasicNameValuePair("openid", openid));
								params.add(new BasicNameValuePair("openkey", openKey));
								params.add(new BasicNameValuePair("pay_token", payToken));
								params.add(new BasicNameValuePair("pf", pf));
								params.add(new BasicNameValuePair("pfkey", pfkey));
								params.add(new BasicNameValuePair("amt", amount));
								params.add(new BasicNameValuePair("tencent_type", tencentLoginType));
								params.add(new BasicNameValuePair("is_sandbox",getSandBoxValue()));
								HttpPost httpRequest = new HttpPost(url);
								UONetUtil.addCommonHeaders(httpRequest);
								LogUtils.d(httpRequest.getURI().toString());
								httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
								String responseStr = HttpManager.executeForString(c, httpRequest);
								LogUtils.d(responseStr);
								return ObraTixProxyApi.parseConsume(responseStr);
						}
				};
				return op.Execute(0, Constants.httpList, "consume");
		}
    /**
     * The same spend request with the additional order_no pair. This overload returns
     * parseBalance, so the value is the reply's balance field, 0 when that key is missing, rather
     * than result.
     */
    public static int consume(final Context c,
        final String bs_order,
        final String openid,
        final String openKey,
        final String payToken,
        final String pf,
        final String pfkey,
        final String amount,
        final String tencentLoginType)
        throws ObraTixProxyApiException {
        BSGameAuthOperation<Integer> op = new BSGameAuthOperation<Integer>() {

            @Override
            public Integer doRequest(String baseUrl)
                throws ObraTixProxyApiException, HttpException, IOException {
                String url = baseUrl + "/api/client/tencent.pay.m";
                List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
                params.add(new BasicNameValuePair("openid", openid));
                params.add(new BasicNameValuePair("openkey", openKey));
                params.add(new BasicNameValuePair("pay_token", payToken));
                params.add(new BasicNameValuePair("pf", pf));
                params.add(new BasicNameValuePair("pfkey", pfkey));
                params.add(new BasicNameValuePair("amt", amount));
                params.add(new BasicNameValuePair("tencent_type", tencentLoginType));
                params.add(new BasicNameValuePair("is_sandbox",getSandBoxValue()));
                params.add(new BasicNameValuePair("order_no", bs_order));
                HttpPost httpRequest = new HttpPost(url);
                UONetUtil.addCommonHeaders(httpRequest);
                LogUtils.d(httpRequest.getURI().toString());
                httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
                String responseStr = HttpManager.executeForString(c, httpRequest);
                LogUtils.d(responseStr);
                return ObraTixProxyApi.parseBalance(responseStr);
            }
        };
        return op.Execute(0, Constants.httpList, "consume2");
    }
		/**
		 * Sends a present request with presentTimes as presenttimes and returns the reply's
		 * balance. Missing balance gives 0, malformed JSON gives -1, and empty or non-object
		 * replies throw.
		 */
		public static int present( final Context c,
													 final String openid,
													 final String openKey,
													 final String payToken,
													 final String pf,
													 final String pfkey,
													 final String presentTimes,
													 final String tencentLoginType)
																throws ObraTixProxyApiException {
				BSGameAuthOperation<Integer> op = new BSGameAuthOperation<Integer>() {

						@Override
						public Integer doRequest(String baseUrl)
																throws ObraTixProxyApiException, HttpException, IOException {
								String url = baseUrl + "/api/client/tencent.present.m";
								List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
								params.add(new BasicNameValuePair("openid", openid));
								params.add(new BasicNameValuePair("openkey", openKey));
								params.add(new BasicNameValuePair("pay_token", payToken));
								params.add(new BasicNameValuePair("pf", pf));
								params.add(new BasicNameValuePair("pfkey", pfkey));
								params.add(new BasicNameValuePair("presenttimes", presentTimes));
								params.add(new BasicNameValuePair("tencent_type", tencentLoginType));
								params.add(new BasicNameValuePair("is_sandbox",getSandBoxValue()));

								HttpPost httpRequest = new HttpPost(url);
								UONetUtil.addCommonHeaders(httpRequest);
								LogUtils.d(httpRequest.getURI().toString());
								httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
								String responseStr = HttpManager.executeForString(c, httpRequest);
								LogUtils.d(responseStr);

								return ObraTixProxyApi.parseBalance(responseStr);
						}
				};
				return op.Execute(0, Constants.httpList, "present");
		}

		/**
		 * Posts a payment callback with both order numbers, the signature and the signed content.
		 * parseCode throws for a non-zero or missing code, so the int result matters less than
		 * whether an exception was raised.
		 */
		public static int huaweiCashier( final Context c,
														final String biliOrderNo,
														final String channelOrderNo,
														final String sign,
														final String signContent
														)
																throws ObraTixProxyApiException {
				BSGameAuthOperation<Integer> op = new BSGameAuthOperation<Integer>() {

						@Override
						public Integer doRequest(String baseUrl)
																throws ObraTixProxyApiException, HttpException, IOException {
								String url = baseUrl + "/api/client/pay/hms/callback";
								LogUtils.i("huaweiCashier bili_order_no = " + biliOrderNo);
								List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(c);
								params.add(new BasicNameValuePair("bili_order_no", biliOrderNo));
								params.add(new BasicNameValuePair("channel_order_no", channelOrderNo));
								params.add(new BasicNameValuePair("huawei_sign", sign));
								params.add(new BasicNameValuePair("sign_content", signContent));
								HttpPost httpRequest = new HttpPost(url);
								UONetUtil.addCommonHeaders(httpRequest);
								LogUtils.d(httpRequest.getURI().toString());
								httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
								String responseStr = HttpManager.executeForString(c, httpRequest);
								LogUtils.d(responseStr);

								return ObraTixProxyApi.parseCode(responseStr);
						}
				};
				return op.Execute(0, Constants.httpList, "consume");
		}


		/**
		 * Fetches privacy and agreement settings. The form comes from
		 * defaultQueryParamsForPrivacyProtocol, which leaves out the device identifiers, plus
		 * version "1". The result is the model from parsePrivacyProtocol, or null when the reply
		 * is malformed JSON.
		 */
		public static ProtocolModel getUserPrivacyProtocol(final Context context)
																throws ObraTixProxyApiException {
				BSGameAuthOperation<ProtocolModel> op = new BSGameAuthOperation<ProtocolModel>() {

						@Override
						public ProtocolModel doRequest(String baseUrl)
																throws ObraTixProxyApiException, HttpException, IOException {
								String url = baseUrl + "/api/client/privacy.url";
								List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParamsForPrivacyProtocol(context);
								params.add(new BasicNameValuePair("version", "1"));
								HttpPost httpRequest = new HttpPost(url);
								UONetUtil.addCommonHeaders(httpRequest);
								httpRequest.setEntity(ObraTixProxyApi.createEntity(params));
								String responseStr = HttpManager.executeForString(context, httpRequest);
								return ObraTixProxyApi.parsePrivacyProtocol(responseStr);
						}
				};
				return op.Execute(0, Constants.httpList, "userPrivacyProtocol");
		}

				/**
				 * Uploads fresh device info to /api/device/update, with Constants.deviceUpdateList
				 * as the host list. When the device info is empty, the method only logs and sends
				 * nothing. The form is encoded directly instead of through createEntity, so
				 * SignUtils.addSign is not applied to it.
				 */
				public static void updateDeviceInfo(
																final Context context) throws ObraTixProxyApiException, HttpException, IOException {

								// Device info is read once, before the operation runs. Every
								// doRequest invocation of this operation reuses the same value.
								final String bd_info = DeviceUtil.getInstance(context).getDeviceInfo();
								if (!TextUtils.isEmpty(bd_info)) {
										LogUtils.i("-oo1");
										BSGameAuthOperation<String> op = new BSGameAuthOperation<String>() {

												@Override
												public String doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException {

														LogUtils.i("-oo6");
														String url = baseUrl + "/api/device/update";
														HttpPost httpRequest = new HttpPost(url);
														LogUtils.i("3.3.7:updateDeviceInfo");
														List<BasicNameValuePair> params = ObraTixProxyApi.defaultQueryParams(context, bd_info);
														UONetUtil.addCommonHeaders(httpRequest);
														// The body is the same default form plus bd_info,
														// encoded as UTF-8. The reply text is not examined.
														httpRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
														HttpManager.executeForString(context, httpRequest);
														return "";
												}
										};
										op.Execute(0, Constants.deviceUpdateList, "updateDeviceInfo");
								}else{
										LogUtils.i("-oo2");
								}
				}

	/**
	 * Only code 0 produces a Bundle. close_time defaults to 0 and the two strings to "" when the
	 * keys are missing. Any other code, including a missing code (default -1), falls through to
	 * null.
	 */
	private static Bundle parseApplyUnregisterAccount(String responseStr) throws ObraTixProxyApiException {
		if (TextUtils.isEmpty(responseStr)) {
			throw new ObraTixProxyApiException("empty response");
		}
		try {
			Object oResponse = new JSONTokener(responseStr).nextValue();
			if (oResponse == null || !(oResponse instanceof JSONObject)) {
				throw new ObraTixProxyApiException("invalid json");
			}
			JSONObject jObject = (JSONObject) oResponse;
			int code = jObject.optInt("code", -1);
			if (code == 0) {
				JSONObject dataObj = jObject.optJSONObject("data");
				long closeTime = dataObj.optLong("close_time");
				String voucher_no = dataObj.optString("voucher_no");
				String tips = dataObj.optString("tips");
				Bundle bundle = new Bundle();
				bundle.putString("voucher_no", voucher_no);
				bundle.putString("tips", tips);
				bundle.putLong("closeTime", closeTime);
				return bundle;
			}
		} catch (JSONException e) {
			// Malformed JSON returns null, the same as a non-zero code, so callers cannot tell the
			// two apart.
			return null;
		}
		return null;
	}

	/**
	 * Reads data.tips and ignores the reply's code. A reply without data, or malformed JSON, gives
	 * "".
	 */
	private static String parseInitUnregisterAccount(String responseStr) throws ObraTixProxyApiException {
		if (TextUtils.isEmpty(responseStr)) {
			throw new ObraTixProxyApiException("empty response");
		}
		String tips= "";
		try {
			Object oResponse = new JSONTokener(responseStr).nextValue();
			if (oResponse == null || !(oResponse instanceof JSONObject)) {
				throw new ObraTixProxyApiException("invalid json");
			}
			JSONObject dataObj = ((JSONObject) oResponse).optJSONObject("data");
			if (dataObj != null) {
				tips = dataObj.optString("tips","");
			}
		} catch (JSONException e) {
			return tips;
		}
		return tips;
	}

	/**
	 * Reads data.success and ignores the reply's code. A missing data object, a missing flag, or
	 * malformed JSON gives false.
	 */
	private static boolean parseCancelUnregisterAccount(String responseStr) throws ObraTixProxyApiException {
		if (TextUtils.isEmpty(responseStr)) {
			throw new ObraTixProxyApiException("empty response");
		}
		boolean ret= false;
		try {
			Object oResponse = new JSONTokener(responseStr).nextValue();
			if (oResponse == null || !(oResponse instanceof JSONObject)) {
				throw new ObraTixProxyApiException("invalid json");
			}
			JSONObject dataObj = ((JSONObject) oResponse).optJSONObject("data");
			if (dataObj != null) {
				ret = dataObj.optBoolean("success", false);
			}
		} catch (JSONException e) {
			return ret;
		}
		return ret;
	}

	private static String[] parseSamsungLoginParams(String responseStr) throws ObraTixProxyApiException {
		if (TextUtils.isEmpty(responseStr)) {
			throw new ObraTixProxyApiException("empty response");
		}
		try {
			Object oResponse = new JSONTokener(responseStr).nextValue();
			if (oResponse == null || !(oResponse instanceof JSONObject)) {
				throw new ObraTixProxyApiException("invalid json");
			}

			JSONObject jObject = (JSONObject) oResponse;
			// A missing code defaults to 1, so the reply must carry code 0 explicitly to succeed.
			int code = jObject.optInt("code", 0x01);
			if (code != 0) {
				String msg = jObject.optString("message", "invalid response");
				throw new ObraTixProxyApiException(code, msg);
			}
			return new String[]{jObject.optString("login_params"), String.valueOf(jObject.optLong("c_time"))};
		} catch (Exception e) {
			throw new ObraTixProxyApiException(e);
		}
	}

    /**
     * Turns the bind.session reply into user fields, and the code picks the branch. 500101 copies
     * account-closing details and user_token onto user, then throws. 500100 throws with the
     * message. 86154 runs a verification flow and retries the bind. Any other non-zero code, or a
     * missing one (default 1), throws. Code 0 fills the session and channel fields and stores user
     * in mUser.
     */
    private static void parseOpenId(Activity context, String responseStr,
        UserParam user) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(responseStr))
            throw new ObraTixProxyApiException("empty response");

        try {
            Object oResponse = new JSONTokener(responseStr).nextValue();
            if (oResponse == null || !(oResponse instanceof JSONObject)) {
                throw new ObraTixProxyApiException("invalid json");
            }

            JSONObject jObject = (JSONObject) oResponse;
            int code = jObject.optInt("code", 0x01);
						// Closing-account case. The closing times, tips and token are written onto
						// user before the exception, so a caller that catches it can still read
						// user.close_time or user.user_token to show the state or cancel the
						// closing.
						if (code == 500101){
								JSONObject account_close_info = jObject.optJSONObject("account_close_info");
								if (account_close_info != null) {
										long apply_time = account_close_info.optLong("apply_time");
										long close_time = account_close_info.optLong("close_time");
										long server_time = account_close_info.optLong("server_time");
										String tips = account_close_info.optString("tips");

										user.apply_time = apply_time;
										user.close_time = close_time;
										user.server_time = server_time;
										user.tips = tips;
								}
								String user_token = jObject.optString("user_token");
								if (!TextUtils.isEmpty(user_token)) {
										user.user_token = user_token;
								}
								String msg = jObject.optString("message", "账号注销申请中");
								throw new ObraTixProxyApiException(code, msg);
						} else if (code == 500100) {
								String msg = jObject.optString("message", "invalid response");
								throw new ObraTixProxyApiException(code, msg);
						} else if (code == 86154) {
								JSONObject dataObj = jObject.optJSONObject("data");
								String verify_url = jObject.optString("verify_url","");
								if (verify_url.isEmpty() &&  dataObj != null) {
										verify_url = dataObj.optString("verify_url","");
								}
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("verify_url", verify_url);
								map.put("code", "86154");
								// The trigger event is reported before the URL is checked, so a
								// reply with no verify_url is still counted as a trigger.
								Track.getInstance().reportCustomEvent(true, "kickout", "trigger_kickout", "", "1", map);
								if (TextUtils.isEmpty(verify_url)) {
										String msg = jObject.optString("message", "invalid response");
										throw new ObraTixProxyApiException(code, msg);
								}

								String kickout_result = "";
								try {
										// Any Throwable from the risk check is printed and leaves
										// kickout_result empty. The next check then treats it like
										// a refused verification.
										kickout_result = CommonRisk.waitForRisk(context, code+"", verify_url);
								} catch (Throwable t) {
										t.printStackTrace();
								}
								// An empty result reports kickout_json_error and throws with the
								// original reply's message and code 86154.
								if (TextUtils.isEmpty(kickout_result)) {
										Track.getInstance().reportCustomEvent(true, "kickout", "kickout_json_error", "", "1", new HashMap<String, String>());
										String msg = jObject.optString("message", "invalid response");
										throw new ObraTixProxyApiException(code, msg);
								}

								try {
										JSONObject kickout_jObject = new JSONObject(kickout_result);
										String temp_session_token = kickout_jObject.optString("temp_session_token");
										// optString returns "" when the key is missing. The retry
										// then sends an empty temp_session_token, because
										// getLoginParams only skips null.
										user.temp_session_token = temp_session_token;
										// The nested bind uses the same user. On success it has
										// already filled user and mUser, and this parse returns
										// before the code-0 block below. Only JSONException is
										// caught here, so an ObraTixProxyApiException from the
										// nested bind leaves this method unchanged and goes to the
										// outer caller.
										doGetBSOpenId(context, user);
										HashMap<String, String> reloginParams = new HashMap<String, String>();
										reloginParams.put("kickout_result", kickout_result);
										reloginParams.put("temp_session_token", temp_session_token);
										reloginParams.put("uid", user.uid != null ? user.uid : "");
										Track.getInstance().reportCustomEvent(true, "kickout", "kickout_relogin", "", "1", reloginParams);
										return;
								} catch (JSONException e) {
										e.printStackTrace();
										Track.getInstance().reportCustomEvent(true, "kickout", "kickout_json_error", "", "1", new HashMap<String, String>());
										String msg = jObject.optString("message", "invalid response");
										throw new ObraTixProxyApiException(code, msg);
								}



						} else if (code != 0) {
                String msg = jObject.optString("message", "invalid response");
                throw new ObraTixProxyApiException(code, msg);
            }

			// age and auth_stats are read with getInt as a pair. A reply with age but without
			// auth_stats throws JSONException, which becomes ObraTixProxyApiException below, after
			// annualRing was already changed.
			if (jObject.has("age")){
				user.annualRing = jObject.getInt("age");
			    user.authState = jObject.getInt("auth_stats");
			}

            String openId = jObject.optString("user_id");
            String channelUid = jObject.optString("channel_user_id");
            // uid and, below, accessToken and channelId are always overwritten. A missing key sets
            // them to "".
            user.uid = openId;

            // A channel uid already set from the channel login wins. The server's value fills only
            // an empty one.
            if (TextUtils.isEmpty(user.channelUid)) {
                user.channelUid = channelUid;
            }

            String sessionid = jObject.optString("session_id");
            user.accessToken = sessionid;

            String channelID = jObject.optString("channel_id");
            user.channelId = channelID;

            String accesskey = jObject.optString("kupai_access_token");
            // The four kupai_* values overwrite user only when non-empty, so fields from an
            // earlier login survive a reply that omits them.
            if (!TextUtils.isEmpty(accesskey)) {
                user.channelToken = accesskey;
            }

            String coolpadExpiresIn = jObject.optString("kupai_expires_in");
            if (!TextUtils.isEmpty(coolpadExpiresIn)) {
                user.coolpadExpiresIn = coolpadExpiresIn;
            }

            String coolpadOpenId = jObject.optString("kupai_open_id");
            if (!TextUtils.isEmpty(coolpadOpenId)) {
                user.coolpadOpenId = coolpadOpenId;
            }

            String coolpadRefrestoken = jObject.optString("kupai_refresh_token");
            if (!TextUtils.isEmpty(coolpadRefrestoken)) {
                user.coolpadRefrestoken = coolpadRefrestoken;
            }

						String user_token = jObject.optString("user_token");
						if (!TextUtils.isEmpty(user_token)) {
								user.user_token = user_token;
						}
            // Reached only on code 0, and not on the verification path, where the nested call
            // assigns it. The order methods read this user afterwards.
            mUser = user;
        } catch (JSONException e) {
            throw new ObraTixProxyApiException(e);
        }
    }

    /**
     * data is read with getString before the code is checked. A reply without data throws a
     * wrapped JSONException whatever its code. A non-zero reply that has data still writes
     * model.purchaseHistories before throwing.
     */
    private static String parseHistoryOrder(String responseStr, HistoryModel model) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(responseStr)) {
            throw new ObraTixProxyApiException("empty response");
        }
        try {
            Object oResponse = new JSONTokener(responseStr).nextValue();
            if (oResponse == null || !(oResponse instanceof JSONObject)) {
                throw new ObraTixProxyApiException("invalid json");
            }

            JSONObject jObject = (JSONObject) oResponse;

            String purchaseHistories = jObject.getString("data");
            LogUtils.i("parseHistoryOrder-1");
            model.purchaseHistories = purchaseHistories;
            LogUtils.i("parseHistoryOrder-2");
            int code = jObject.optInt("code", 0x01);
            if (code != 0) {
                String msg = jObject.optString("message", "invalid response");
                throw new ObraTixProxyApiException(code, msg);
            }
            LogUtils.i("parseHistoryOrder-3");
            return purchaseHistories;
        } catch (JSONException e) {
            throw new ObraTixProxyApiException(e);
        }
    }


    /**
     * parseRsp runs first and throws for a non-zero or missing code, so none of the order's fields
     * change on failure. After it, every optString field below is overwritten, with "" for a
     * missing key, which clears values from earlier calls.
     */
    private static void parseOrderRsp(String responseStr, OrderModel order)
        throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(responseStr)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object oResponse = new JSONTokener(responseStr).nextValue();
            if (oResponse == null || !(oResponse instanceof JSONObject)) {
                throw new ObraTixProxyApiException("invalid json");
            }

            JSONObject jObject = (JSONObject) oResponse;
            parseRsp(order, jObject);
            order.vivo_accesskey = jObject.optString("vivo_accessKey");
            order.vivo_trans_no = jObject.optString("vivo_orderNumber");
            order.jinli_submit_time = jObject.optString("jinli_submit_time");
            order.jinli_order_info = jObject.optString("jinli_order_info");
            order.meizu_createTime = jObject.optString("meizu_create_time");
            order.meizu_sign = jObject.optString("meizu_sign");
            order.anzhi_orderJsonData = jObject.optString("anzhi_orderJsonData");
            order.uc_sign = jObject.optString("uc_sign");
            order.fan_sign = jObject.optString("fan_sign");
            order.kuaikan_trans_data = jObject.optString("kuaikan_trans_data");
            order.kuaikan_sign = jObject.optString("kuaikan_sign");
            order.samsung_order_params = jObject.optString("samsung_order_params");
            order.netease_pay_url = jObject.optString("netease_pay_url");
            order.meitu_pay_info = jObject.optString("meitu_pay_info");
            // Overrides the channel_sign that parseRsp just set. For example, a reply with
            // url_params "x" and channel_sign "y" leaves order.channel_sign as "x"; with
            // url_params empty it stays "y".
            if (!TextUtils.isEmpty(jObject.optString("url_params", ""))) {
                order.channel_sign = jObject.optString("url_params");
            } else {
                order.channel_sign = jObject.optString("channel_sign");
            }

            // tencent_success is updated only when ysdk_type is present. Otherwise it keeps its
            // previous value.
            if (!TextUtils.isEmpty(jObject.optString("ysdk_type", ""))) {
                order.ysdk_type = jObject.optString("ysdk_type");
                order.tencent_success = jObject.optInt("result", -1) == 0;
            }
            // sign is always reset, to "" when missing.
            order.sign = jObject.optString("sign", "");
        } catch (JSONException e) {
            throw new ObraTixProxyApiException(e);
        }
    }

    /**
     * Shared by both order parsers. It enforces code 0 (missing counts as 1) and copies the common
     * order fields. Fields guarded by has() keep their old values when the key is absent, while
     * the unguarded ones become "".
     */
    private static void parseRsp(OrderModel order, JSONObject jObject) throws ObraTixProxyApiException {
        int code = jObject.optInt("code", 0x01);
        if (code != 0) {
            String msg = jObject.optString("message", "invalid response");
            throw new ObraTixProxyApiException(code, msg);
        }
        LogUtils.i("parse resp bs_trade_no = " + jObject.optString("order_no"));
        order.bs_trade_no = jObject.optString("order_no");
        order.return_url = jObject.optString("return_url");
        order.notify_url = jObject.optString("notify_url");

        if (jObject.has("remark"))
            order.extension_info = jObject.optString("remark");

        if (jObject.has("product_id"))
            order.product_id = jObject.optString("product_id");
        if (jObject.has("extral_info"))
            order.extral_info = jObject.optString("extral_info");

        if (jObject.has("channel_product_id"))
            order.channel_product_id = jObject.optString("channel_product_id");

        // channel_money, channel_sign and create_timeStamp are assigned without a has() check.
        order.channel_money = jObject.optString("channel_money");

        order.channel_sign = jObject.optString("channel_sign");

        order.create_timeStamp = jObject.optString("create_timestamp");
        if (jObject.has("amount")) {
            // The amount string is parsed with Integer.parseInt. For example, "600" gives
            // total_fee 600. A non-numeric or decimal value such as "6.00" throws
            // NumberFormatException, which is not a JSONException and so leaves the callers
            // unwrapped.
            order.total_fee = Integer.parseInt(jObject.optString("amount"));
        }

        if (jObject.has("subject")) {
            order.subject = jObject.optString("subject");
        }

        if (jObject.has("product_name")) {
            order.productName = jObject.optString("product_name");
        }

        // channel_product_id is copied into product_id after product_id itself. For example, a
        // reply with product_id "p1" and channel_product_id "c1" ends with order.product_id "c1".
        if (jObject.has("channel_product_id")) {
            order.product_id = jObject.optString("channel_product_id");
        }
    }

    /**
     * Applies parseRsp's common fields, then sets tencent_success to true only when result is 0. A
     * missing result counts as -1, which gives false.
     */
    private static void parseTencentOrderRsp(String responseStr, OrderModel order) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(responseStr)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object oResponse = new JSONTokener(responseStr).nextValue();
            if (oResponse == null || !(oResponse instanceof JSONObject)) {
                throw new ObraTixProxyApiException("invalid json");
            }

            JSONObject jObject = (JSONObject) oResponse;

            parseRsp(order, jObject);

            order.tencent_success = jObject.optInt("result", -1) == 0;
        } catch (JSONException e) {
            throw new ObraTixProxyApiException(e);
        }

    }

    private static int parseOrderRsp(String responseStr) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(responseStr)) {
            throw new ObraTixProxyApiException("empty response");
        }

        try {
            Object oResponse = new JSONTokener(responseStr).nextValue();
            if (oResponse == null || !(oResponse instanceof JSONObject)) {
                throw new ObraTixProxyApiException("invalid json");
            }

            JSONObject jObject = (JSONObject) oResponse;

        } catch (JSONException e) {

        }
        return 0;
    }

    /**
     * Returns the reply's result, -1 when missing. Malformed JSON also gives -1. Empty and
     * non-object replies throw instead.
     */
    private static int parseConsume(String responseStr) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(responseStr)) {
			throw new ObraTixProxyApiException("empty response");
        }
        try {
            Object oResponse = new JSONTokener(responseStr).nextValue();
            if (oResponse == null || !(oResponse instanceof JSONObject)) {
				throw new ObraTixProxyApiException("invalid json");
            }
			return ((JSONObject) oResponse).optInt("result", -1);
        } catch (JSONException e) {
		}
		return -1;
    }

    /**
     * Returns the reply's balance, 0 when the key is missing, because optInt is used without a
     * default. -1 comes only from malformed JSON. Empty and non-object replies throw.
     */
    private static int parseBalance(String responseStr) throws ObraTixProxyApiException {
        if (TextUtils.isEmpty(responseStr)) {
			throw new ObraTixProxyApiException("empty response");
        }
        try {
            Object oResponse = new JSONTokener(responseStr).nextValue();
            if (oResponse == null || !(oResponse instanceof JSONObject)) {
				throw new ObraTixProxyApiException("invalid json");
            }
			return ((JSONObject) oResponse).optInt("balance");
        } catch (JSONException e) {
		}
		return -1;
    }

		/**
		 * A non-zero code, or a missing one (default 1), throws ObraTixProxyApiException with the
		 * reply's message or "invalid response".
		 */
		private static int parseCode(String responseStr) throws ObraTixProxyApiException {
				if (TextUtils.isEmpty(responseStr)) {
						throw new ObraTixProxyApiException("empty response");
				}
				try {
						Object oResponse = new JSONTokener(responseStr).nextValue();
						if (oResponse == null || !(oResponse instanceof JSONObject)) {
								throw new ObraTixProxyApiException("invalid json");
						}
						JSONObject jObject = (JSONObject) oResponse;
						int code = jObject.optInt("code", 0x01);
						if (code != 0) {
								String msg = jObject.optString("message", "invalid response");
								throw new ObraTixProxyApiException(code, msg);
						}
						return -1;
				} catch (JSONException e) {
						return -1;
				}
		}

		/**
		 * Copies the URL, version and the switch values into a new ProtocolModel. Every missing
		 * int becomes 0, and code also defaults to 0, so a bare {} yields a model with all
		 * switches at 0 and code 0. Malformed JSON is printed and returns null.
		 */
		private static ProtocolModel parsePrivacyProtocol(String responseStr) throws ObraTixProxyApiException {
				if (TextUtils.isEmpty(responseStr)) {
						throw new ObraTixProxyApiException("empty response");
				}
				try {
						final Object response = new JSONTokener(responseStr).nextValue();
						if (response == null || !(response instanceof JSONObject)) {
								throw new ObraTixProxyApiException("invalid json");
						}
						JSONObject jsonObject = (JSONObject) response;
						String privacyUrl = jsonObject.optString("privacy_url");
						int version = jsonObject.optInt("agreement_version");
						int privacySwitch = jsonObject.optInt("privacy_url_switch");
						int userAgreementSwitch = jsonObject.optInt("user_url_switch");
						int privacyPopSwitch = jsonObject.optInt("privacy_pop_switch");
						int userPopSwitch = jsonObject.optInt("user_pop_switch");
						int reminderPopSwitch = jsonObject.optInt("reminder_pop_switch");
						int uoPushSetting = jsonObject.optInt("uo_push_setting");
						int code = jsonObject.optInt("code",0);
						ProtocolModel model = new ProtocolModel();
						model.setPrivacyUrl(privacyUrl);
						model.setProtocolVersion(version);
						model.setPrivacySwitch(privacySwitch);
						model.setUserAgreementSwitch(userAgreementSwitch);
						model.setPrivacyPopSwitch(privacyPopSwitch);
						model.setUserPopSwitch(userPopSwitch);
						model.setReminderPopSwitch(reminderPopSwitch);
						model.setUoPushSetting(uoPushSetting);
						model.setCode(code);
						return model;
				} catch (JSONException e) {
						e.printStackTrace();
				}
				return null;
		}

		/**
		 * Reads the same fields as parsePrivacyProtocol, except uo_push_setting and code, which
		 * stay at whatever ProtocolModel starts with.
		 */
		private static ProtocolModel parse(String responseStr) throws ObraTixProxyApiException {
				if (TextUtils.isEmpty(responseStr)) {
						throw new ObraTixProxyApiException("empty response");
				}
				try {
						final Object response = new JSONTokener(responseStr).nextValue();
						if (response == null || !(response instanceof JSONObject)) {
								throw new ObraTixProxyApiException("invalid json");
						}
						JSONObject jsonObject = (JSONObject) response;
						String privacyUrl = jsonObject.optString("privacy_url");
						int version = jsonObject.optInt("agreement_version");
						int privacySwitch = jsonObject.optInt("privacy_url_switch");
						int userAgreementSwitch = jsonObject.optInt("user_url_switch");
						int privacyPopSwitch = jsonObject.optInt("privacy_pop_switch");
						int userPopSwitch = jsonObject.optInt("user_pop_switch");
						int reminderPopSwitch = jsonObject.optInt("reminder_pop_switch");
						ProtocolModel model = new ProtocolModel();
						model.setPrivacyUrl(privacyUrl);
						model.setProtocolVersion(version);
						model.setPrivacySwitch(privacySwitch);
						model.setUserAgreementSwitch(userAgreementSwitch);
						model.setPrivacyPopSwitch(privacyPopSwitch);
						model.setUserPopSwitch(userPopSwitch);
						model.setReminderPopSwitch(reminderPopSwitch);
						return model;
				} catch (JSONException e) {
						e.printStackTrace();
				}
				return null;
		}

		private static List<BasicNameValuePair> defaultQueryParams(Context context) {
				// Passing null for bd_info means the form has no bd_info pair.
				return defaultQueryParams(context, null);
		}

		private static List<BasicNameValuePair> defaultQueryParams(Context context, String bd_info) {
				// A new mutable list on each call, so callers can append freely. The pairs keep
				// their insertion order into SignUtils.addSign and the encoded body.
				List<BasicNameValuePair> params = new LinkedList<>();
				// 游戏在bili的id
				params.add(new BasicNameValuePair("oaid", BSGameInfo.getInstance().oaid));
				params.add(new BasicNameValuePair("cp_id", BSGameInfo.getInstance().cpId));
				params.add(new BasicNameValuePair("app_id", BSGameInfo.getInstance().appId));
				// 渠道在bili的id
				params.add(new BasicNameValuePair("channel_id", BSGameInfo.getInstance().channelId));
				// udid为空或为"null"时替换为空串
				String udid = DeviceUtil.getInstance(context).getUdid();
				if (TextUtils.isEmpty(udid) || "null".equals(udid)) {
						udid = "";
				}
				params.add(new BasicNameValuePair("udid", udid));
				params.add(new BasicNameValuePair("channel_sdk_type",
												Constants.CHANNEL_SDK_TYPE));
				params.add(new BasicNameValuePair("sdk_version", Constants.SDK_VER));

				// bd_info is added only when non-empty. An empty cached value from getLoginParams
				// therefore sends no pair at all.
				if (!TextUtils.isEmpty(bd_info)) {
					params.add(new BasicNameValuePair("bd_info", bd_info));
					LogUtils.i("-oo5");
					LogUtils.i("3.3.7:bd===>not empty");
				} else {
					LogUtils.i("3.3.7:bd===>empty");
				}

				// The three device ids come from the cache, not from a fresh read, in every
				// request built here.
				params.add(new BasicNameValuePair("bd_id", DeviceUtil.getInstance(context).getBdid(
          ValueType.CACHE)));
				params.add(new BasicNameValuePair("oldBuvid", DeviceUtil.getInstance(context).getBuvidV1(ValueType.CACHE)));
				params.add(new BasicNameValuePair("curBuvid", DeviceUtil.getInstance(context).getBuvidV2(ValueType.CACHE)));
				if (BSGameInfo.getInstance().channelSdkVersion != null) {
					params.add(new BasicNameValuePair("channel_sdk_version",
													BSGameInfo.getInstance().channelSdkVersion));
				}
				// The current time in milliseconds, as a decimal string. It is taken when the form
				// is built, not when it is sent, so two forms built a moment apart differ only in
				// this value.
				params.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
				return params;
		}

		/**
		 * Every form passes through here just before sending. SignUtils.addSign receives the
		 * complete list, so all pairs must be added before this call; a pair added to the list
		 * afterwards is not in the encoded entity. Values are encoded as UTF-8.
		 */
		private static UrlEncodedFormEntity createEntity(List<BasicNameValuePair> params)
																																		throws UnsupportedEncodingException {
				SignUtils.addSign(params);
				return new UrlEncodedFormEntity(params, "utf-8");
		}

		private static List<BasicNameValuePair> defaultQueryParamsForPrivacyProtocol(Context context) {
				// A reduced base form for the privacy call, without oaid, udid, bd_info or the
				// cached device ids. The other base pairs and the timestamp match
				// defaultQueryParams.
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				// 游戏在bili的id
				params.add(new BasicNameValuePair("cp_id", BSGameInfo.getInstance().cpId));
				params.add(new BasicNameValuePair("app_id", BSGameInfo.getInstance().appId));
				// 渠道在bili的id
				params.add(new BasicNameValuePair("channel_id", BSGameInfo.getInstance().channelId));

				params.add(new BasicNameValuePair("channel_sdk_type",
						Constants.CHANNEL_SDK_TYPE));
				params.add(new BasicNameValuePair("sdk_version", Constants.SDK_VER));

				if (BSGameInfo.getInstance().channelSdkVersion != null) {
						params.add(new BasicNameValuePair("channel_sdk_version",
								BSGameInfo.getInstance().channelSdkVersion));
				}
				params.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
				return params;
		}

				/**
				 * Shared guard used by the activate, hot-config and config calls. Null or empty
				 * text throws ObraTixProxyApiException before any parsing, so callers can read
				 * codes from the returned object without a null check.
				 */
				public static JSONObject checkIsJSONObject(String responseStr)  throws JSONException,ObraTixProxyApiException {
                if (TextUtils.isEmpty(responseStr)) {
                    throw new ObraTixProxyApiException("Response is empty");
                }
                // Malformed text throws JSONException from the tokener. Valid JSON that is not an
                // object, such as "[1]" or "42", throws ObraTixProxyApiException.
                Object response = new JSONTokener(responseStr).nextValue();
                if (response == null || !(response instanceof JSONObject)) {
                    throw new ObraTixProxyApiException("Json resolve error");
                }

                return (JSONObject) response;
        }
}
