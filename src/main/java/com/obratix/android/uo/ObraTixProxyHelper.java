/*
 * Wraps ObraTixProxyApi calls in one-shot AsyncTasks, so the network work runs on a background
 * thread and the outcome is delivered on the main thread. Most tasks store any
 * ObraTixProxyApiException in an instance field during doInBackground. onPostExecute then reads
 * that field to choose between the listener's success and failure callbacks, building an
 * ObraTixError from the exception's mCode and message. The two order-creation methods also send
 * tracking events before the request and after its outcome. Activation, config, report, zone and
 * role calls are fire-and-forget and have no listener.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.api.ObraTixProxyApiException;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.CommonListener;
import com.obratix.android.uo.callback.OrderListener;
import com.obratix.android.uo.callback.SanmsungLoginListener;
import com.obratix.android.uo.model.HistoryModel;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.callback.OrderListListener;
import com.obratix.android.uo.shell.callback.UserStatusListener;
import com.obratix.android.uo.shell.model.ObraTixError;
import com.obratix.android.uo.shell.model.UserExtData;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ToastUtil;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.obratix.android.uo.widget.CloseAccountWaitingDialogFragment;
import com.jalnovel.android.main.shell.model.HistoryOrderModel;
import com.jalnovel.android.main.shell.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no shared state. Every call creates and starts a new AsyncTask,
 * and each task instance can be executed only once.
 */
public class ObraTixProxyHelper {

    /**
     * Fire-and-forget activation call. Any Exception from the API is printed and dropped, and the
     * caller gets no signal either way.
     */
    public static void doUoActivate(final Context context, final String trackParams) {

        // The task takes no arguments. Context and trackParams reach doInBackground through the
        // captured final variables.
        new AsyncTask<String, Void, String>() {


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    ObraTixProxyApi.doUoActivate(context, trackParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return null;
            }
        }.execute();
    }

    /**
     * Asks the API to fetch the hot config for the given Activity, with no callback. Whatever the
     * API does with the response happens inside ObraTixProxyApi.getUoSdkHotConfig.
     */
    public static void getUoSdkHotConfig(final Activity c) {

        new AsyncTask<String, Void, String>() {
            //c为当前activity
            private ObraTixProxyApiException error;

            @Override
            protected String doInBackground(String... params) {
                try {
                    // The API exception is stored, while IOException and HttpException are
                    // silently dropped. onPostExecute is empty, so no failure reaches the caller.
                    ObraTixProxyApi.getUoSdkHotConfig(c);
                } catch (ObraTixProxyApiException e) {
                    error = e;
                } catch (IOException e) {
                } catch (org.apache.http.HttpException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

            }
        }.execute();
    }


    /**
     * Same fire-and-forget pattern as getUoSdkHotConfig, but calls the main config endpoint.
     */
    public static void getUoSdkConfig(final Activity c) {

        new AsyncTask<String, Void, String>() {
            //c为当前activity
            private ObraTixProxyApiException error;

            @Override
            protected String doInBackground(String... params) {

                try {
                    // Failures are absorbed here exactly as in the hot-config task. The stored
                    // error is never delivered anywhere.
                    ObraTixProxyApi.getUoSdkConfig(c);
                } catch (ObraTixProxyApiException e) {
                    error = e;
                } catch (IOException e) {
                } catch (org.apache.http.HttpException e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Pages through purchase history. The caller passes the period, the page size and the token
     * returned by the previous page, and gets the parsed list through OrderListListener.
     */
    public static void queryHistoryOrder(final Context c, final User user, final int queryPeriod, final int maxPesults, final String pageToken, final OrderListListener listener) {
        new AsyncTask<HistoryModel, Void, HistoryModel>() {
            private ObraTixProxyApiException error;

            @Override
            protected HistoryModel doInBackground(HistoryModel... params) {
                // The model is built inside doInBackground and handed to the API.
                // purchaseHistories is read from this same object afterwards, so the result
                // travels back through it rather than through a return value.
                HistoryModel model = new HistoryModel();
                model.maxResults = maxPesults;
                model.nextPageToken = pageToken;
                model.queryPeriod = queryPeriod;
                // An ObraTixProxyApiException returns null. IO and HTTP failures are wrapped into
                // ObraTixProxyApiException but still return the model. Either way error is set,
                // and onPostExecute checks error before it touches the model.
                try {
                    ObraTixProxyApi.queryHistoryOrder(c, user, model);
                } catch (ObraTixProxyApiException e) {
                    error = e;
                    return null;
                } catch (IOException e) {
                    error = new ObraTixProxyApiException(e);
                } catch (org.apache.http.HttpException e) {
                    error = new ObraTixProxyApiException(e);
                }
                return model;
            }

            @Override
            protected void onPostExecute(HistoryModel model) {
                // Checking error first is what makes the null return from the API-exception path
                // harmless, because the model is never dereferenced on failure.
                if (error != null) {
                    listener.onFailed(new ObraTixError(error.mCode, error.getMessage()));
                } else {
                    // Reached only when the request did not fail, so model is non-null. An empty
                    // payload is reported as success with an empty list, no next page and an empty
                    // token.
                    if (TextUtils.isEmpty(model.purchaseHistories)) {
                        listener.onSuccess(new ArrayList<HistoryOrderModel>(), false, "");
                    } else {
                        parseHistoryOrder(model.purchaseHistories, listener);
                    }
                }
            }
        }.execute();

    }

    /**
     * Turns the raw history JSON into HistoryOrderModel objects and reports the result
     * synchronously to the listener. Any missing key or wrong type raises JSONException and
     * becomes onFailed with code -99.
     */
    private static void parseHistoryOrder(String data, OrderListListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // page_token and has_next_page are required. getString and getBoolean throw when a key
            // is absent, which ends in the -99 failure rather than a partial result.
            String page_token = jsonObject.getString("page_token");
            boolean has_next_page = jsonObject.getBoolean("has_next_page");
            // purchase_histories is taken as text and parsed again as an array. For
            // {"purchase_histories":[{...}]}, getString returns the array's JSON text, so both a
            // nested array and an array stored as a string work.
            String purchase_histories = jsonObject.getString("purchase_histories");
            JSONArray history = new JSONArray(purchase_histories);
            List<HistoryOrderModel> orderModelList = new ArrayList<>();
            // An empty array still reaches onSuccess, with an empty list plus the payload's own
            // has_next_page and page_token.
            if (history.length() != 0) {
                for (int i = 0; i < history.length(); i++) {
                    JSONObject item = history.getJSONObject(i);
                    HistoryOrderModel orderModel = new HistoryOrderModel();
                    // Every item must carry product_id, order_no, quantity as an int, and
                    // purchase_date. One bad item fails the whole page, and no partial list is
                    // reported.
                    orderModel.setProductId(item.getString("product_id"));
                    orderModel.setOrderNo(item.getString("order_no"));
                    orderModel.setQuantity(item.getInt("quantity"));
                    orderModel.setPurchaseDate(item.getString("purchase_date"));
                    orderModelList.add(orderModel);
                }
            }
            listener.onSuccess(orderModelList, has_next_page, page_token);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailed(new ObraTixError(-99, e.getMessage()));
        }
    }

    /**
     * Creates a platform order. It sends a createOrder tracking event and a pay.create_order.api
     * product event before the request, and then either createOrderSuccess or createOrderFail plus
     * a pay.create_order_result.api event once the outcome is known.
     */
    public static void doBuildOrder(final Activity c, final OrderModel order, final OrderListener listener) {
        //打点
        final Map<String, String> params = new HashMap<>();
        params.put("tradeNo", order.cp_out_trade_no);
        UOTrackUtil.trackPayEvent("createOrder", params);
        final HashMap<String, String> params338 = new HashMap<>();//3.3.8
        if (order != null) {
            params338.put("out_trade_no", order.cp_out_trade_no);
            params338.put("role", order.role);
            params338.put("zone_id", order.zoneId);
            params338.put("product_id", order.product_id);
            LogUtils.d("3.3.8::平台下单埋点:" + order.cp_out_trade_no + "|" + order.role + "|" + order.zoneId + "|" + order.product_id);
        }
        UOTrackUtil.reportProductEvent("pay", "pay.create_order.api", params338);//3.3.8
        // The order is passed through execute and comes back from doInBackground as the same
        // instance. Any fields the API sets on it, such as bs_trade_no read later, are visible in
        // onPostExecute.
        new AsyncTask<OrderModel, Void, OrderModel>() {
            private ObraTixProxyApiException error;

            @Override
            protected OrderModel doInBackground(OrderModel... params) {
                OrderModel order = params[0];
                try {
                    // Only ObraTixProxyApiException is caught. Any other exception escapes the
                    // background thread instead of reaching the listener.
                    ObraTixProxyApi.doBuildOrder(c, order);
                    return order;
                } catch (ObraTixProxyApiException e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(OrderModel result) {
                // A null result means the API threw. The listener gets the exception's code and
                // message, and the same pair goes to the tracking map.
                if (result == null) {
                    //打点
                    params.put("stackTrace", Log.getStackTraceString(new Throwable()));
                    if (error == null) {
                        params.put("code", "-1"); //未知错误
                        params.put("msg", "未知错误");
                        UOTrackUtil.trackPayEvent("createOrderFail", params);
                        listener.onFailed(new ObraTixError());
                    } else {
                        params.put("code", String.valueOf(error.mCode));
                        params.put("msg", error.getMessage());
                        UOTrackUtil.trackPayEvent("createOrderFail", params);
                        listener.onFailed(new ObraTixError(error.mCode, error.getMessage()));
                    }
                    //3.3.8
                    HashMap<String, String> map = new HashMap<>();
                    if (order != null) {
                        map.put("out_trade_no", order.cp_out_trade_no);
                        map.put("bs_trade_no", order.bs_trade_no);
                        map.put("role", order.role);
                        map.put("zone_id", order.zoneId);
                        map.put("product_id", order.product_id);
                        map.put("code", "0");
                        if (error == null) {
                            map.put("msg", "未知错误");
                        } else {
                            map.put("msg", error.mCode + "|" + error.getMessage());
                        }
                        LogUtils.d("3.3.8::平台下单失败结果:" + order.cp_out_trade_no + "|" + order.bs_trade_no + "|" + order.role + "|" + order.zoneId + "|" + order.product_id);
                    }
                    UOTrackUtil.reportProductEvent("pay", "pay.create_order_result.api", map);//3.3.8
                } else {
                    UOTrackUtil.trackPayEvent("createOrderSuccess", params);
                    listener.onSuccess(result);
                    //3.3.8
                    HashMap<String, String> map = new HashMap<>();
                    if (result != null) {
                        map.put("out_trade_no", result.cp_out_trade_no);
                        map.put("bs_trade_no", result.bs_trade_no);
                        map.put("role", result.role);
                        map.put("zone_id", result.zoneId);
                        map.put("product_id", result.product_id);
                        map.put("result", "1");
                        map.put("message", "平台下单成功");
                        LogUtils.d("3.3.8::平台下单成功结果:" + result.cp_out_trade_no + "|" + result.bs_trade_no + "|" + result.role + "|" + result.zoneId + "|" + result.product_id);
                    }
                    UOTrackUtil.reportProductEvent("pay", "pay.create_order_result.api", map);//3.3.8
                }

            }
        }.execute(order);
    }

    /**
     * Fetches login parameters for the channel and hands them to the listener as a Bundle with
     * keys login_param and c_time.
     */
    public static void doGetSanmsungLoginParam(final Activity c, final String channelAppid, final String channelSdkVersion, final String packageName, final SanmsungLoginListener listener) {
        new AsyncTask<String, Void, String[]>() {
            private ObraTixProxyApiException error;

            @Override
            protected String[] doInBackground(String... params) {
                try {
                    // The API result is returned as is. The index-0 and index-1 entries become
                    // login_param and c_time in onPostExecute.
                    return ObraTixProxyApi.getSamsungLoginParams(c, channelAppid, channelSdkVersion, packageName);
                } catch (ObraTixProxyApiException e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String[] result) {
                // A null or empty array counts as failure. If no exception was stored, the
                // listener gets the fixed code -104 with a fixed message. Otherwise it gets the
                // exception's code and message.
                if (result == null || result.length == 0) {
                    if (error == null) {
                        listener.onLoginFailed(new ObraTixError(-104, "登录参数获失败"));
                    } else {
                        listener.onLoginFailed(new ObraTixError(error.mCode, error.getMessage()));
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("login_param", result[0]);
                    bundle.putString("c_time", result[1]);
                    listener.onLoginSuccess(bundle);
                }
            }
        }.execute(channelAppid, channelSdkVersion, packageName);
    }

    /**
     * Same order-creation flow as doBuildOrder, with extra credentials passed to the API. It sends
     * the same pre-request and createOrder events, but sends no pay.create_order_result.api report
     * after the outcome.
     */
    public static void doBuildTencentOrder(final Activity c, final OrderModel order, final String openid, final String openKey, final String payToken, final String pf, final String pfkey, final String tencentLoginType, final OrderListener listener) {
        //打点
        final Map<String, String> params = new HashMap<>();
        params.put("tradeNo", order.cp_out_trade_no);
        UOTrackUtil.trackPayEvent("createOrder", params);
        final HashMap<String, String> params338 = new HashMap<>();//3.3.8
        if (order != null) {
            params338.put("out_trade_no", order.cp_out_trade_no);
            params338.put("role", order.role);
            params338.put("zone_id", order.zoneId);
            params338.put("product_id", order.product_id);
            LogUtils.d("3.3.8::平台下单埋点:" + order.cp_out_trade_no + "|" + order.role + "|" + order.zoneId + "|" + order.product_id);
        }
        UOTrackUtil.reportProductEvent("pay", "pay.create_order.api", params338);//3.3.8
        new AsyncTask<OrderModel, Void, OrderModel>() {
            private ObraTixProxyApiException error;

            @Override
            protected OrderModel doInBackground(OrderModel... params) {
                OrderModel order = params[0];
                try {
                    // Only ObraTixProxyApiException is turned into a failure callback here. Any
                    // other exception from the API call escapes the background thread.
                    ObraTixProxyApi.doBuildTencentOrder(c, order, openid, openKey, payToken, pf, pfkey, tencentLoginType);
                    return order;
                } catch (ObraTixProxyApiException e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(OrderModel result) {
                if (result == null) {
                    // The failure tracking mirrors doBuildOrder. stackTrace, code and msg are
                    // added to the shared params map before createOrderFail is sent.
                    params.put("stackTrace", Log.getStackTraceString(new Throwable()));
                    if (error == null) {
                        params.put("code", "-1"); //未知错误
                        params.put("msg", "未知错误");
                        UOTrackUtil.trackPayEvent("createOrderFail", params);
                        listener.onFailed(new ObraTixError());
                    } else {
                        params.put("code", String.valueOf(error.mCode));
                        params.put("msg", error.getMessage());
                        UOTrackUtil.trackPayEvent("createOrderFail", params);
                        listener.onFailed(new ObraTixError(error.mCode, error.getMessage()));
                    }
                } else {
                    UOTrackUtil.trackPayEvent("createOrderSuccess", params);
                    listener.onSuccess(result);
                }
            }
        }.execute(order);
    }

    /**
     * Exchanges the channel user in UserParam for a platform identity. The API call updates the
     * passed object, and that same object is returned to the listener.
     */
    public static void doGetBSOpenId(final Activity c, final UserStatusListener listener, final UserParam user) {
        new AsyncTask<String, Void, UserParam>() {
            private ObraTixProxyApiException error;

            @Override
            protected UserParam doInBackground(String... params) {
                try {
                    LogUtils.i("doGetBSOpenId");
                    // A successful call returns the same user instance, so whatever doGetBSOpenId
                    // writes into it reaches onLoginSuccess.
                    ObraTixProxyApi.doGetBSOpenId(c, user);
                    return user;
                } catch (ObraTixProxyApiException e) {
                    LogUtils.i("doGetBSOpenId catch");
                    e.printStackTrace();
                    error = e;
                    // Code 500101 is the only exception that still returns the user. It keeps
                    // error set, so onPostExecute takes the dialog path instead of reporting
                    // failure.
                    if (e.mCode == 500101) {
                        return user;
                    } else {
                        return null;
                    }
                }
            }

            @Override
            protected void onPostExecute(UserParam result) {
                LogUtils.i("doGetBSOpenId onPostExecute ==== " + result);
                // A null result comes only from an API exception other than 500101. Its code and
                // message are forwarded to onLoginFailed.
                if (result == null) {
                    LogUtils.i("doGetBSOpenId:result is null");
                    if (error == null) {
                        listener.onLoginFailed(new ObraTixError());
                    } else {
                        listener.onLoginFailed(new ObraTixError(error.mCode, error.getMessage()));
                    }
                } else {
                    //金立 特殊处理 token是json 对象{“h”:”XXXX”}
                    if (isGionee()) {
                        try {
                            result.channelToken = new JSONObject(result.channelToken).optString("h");
                        } catch (Exception e) {
                            result.channelToken = "";
                        }
                    }
                    // With a non-null result and a stored error, the code can only be 500101,
                    // given how doInBackground returns.
                    if (error != null) {
                        //账号状态判断
                        if (error.mCode == 500100) {
                            LogUtils.i("UA::账号已注销------");
                            ToastUtil.showToast(c, "账号已注销");
                        } else if (error.mCode == 500101) {
                            LogUtils.i("UA::账号注销申请中------");
                            //注销中
                            CloseAccountWaitingDialogFragment waitingDialogFragment =
                                    new CloseAccountWaitingDialogFragment(listener, result);
                            FragmentManager manager = c.getFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.add(waitingDialogFragment, "CloseAccountWaitingDialogFragment");
                            // commitAllowingStateLoss lets the dialog be added even if the
                            // Activity has already saved its state when the task finishes.
                            transaction.commitAllowingStateLoss();
                        }
                    } else {
                        LogUtils.i("doGetBSOpenId:onLoginSuccess");
                        listener.onLoginSuccess(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends a single action report and ignores the outcome. Every Throwable, including errors, is
     * caught and printed, so a report can never crash the caller.
     */
    public static void doReport(final Context context, final String actionName) {
        new AsyncTask<String, Void, Void>() {
            private ObraTixProxyApiException error;

            @Override
            protected Void doInBackground(String... params) {
                try {
                    LogUtils.v("report action" + actionName);
                    ObraTixProxyApi.doReport(context, actionName);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Returns true only when the channelId of the BSGameInfo singleton equals "27".
     * TextUtils.equals is null-safe, so an unset channelId simply gives false.
     */
    private static boolean isGionee() {
        String channelId = BSGameInfo.getInstance().channelId;
        return TextUtils.equals(channelId, "27");
    }

    /**
     * Older entry point that builds the UserParam from three separate channel strings and then
     * follows the same path as the UserParam overload. The remaining constructor arguments are
     * empty strings.
     */
    @Deprecated
    public static void doGetBSOpenId(final Activity c, final UserStatusListener listener, final String channel_user_id, final String channel_token, final String channel_uname) {
        new AsyncTask<String, Void, UserParam>() {
            private ObraTixProxyApiException error;

            @Override
            protected UserParam doInBackground(String... params) {
                // The UserParam is created on the background thread, and the API updates this same
                // object before it is returned.
                UserParam user = new UserParam("", channel_uname, "", "", channel_user_id, channel_token);
                try {
                    LogUtils.i("doGetBSOpenId");
                    ObraTixProxyApi.doGetBSOpenId(c, user);
                    return user;
                } catch (ObraTixProxyApiException e) {
                    error = e;
                    e.printStackTrace();
                    // As in the newer overload, code 500101 keeps the user so that onPostExecute
                    // shows the waiting dialog instead of a failure.
                    if (e.mCode == 500101) {
                        return user;
                    } else {
                        return null;
                    }
                }
            }

            @Override
            protected void onPostExecute(UserParam result) {
                if (result == null) {
                    if (error == null) {
                        listener.onLoginFailed(new ObraTixError());
                    } else {
                        listener.onLoginFailed(new ObraTixError(error.mCode, error.getMessage()));
                    }
                } else {
                    //金立 特殊处理 token是json 对象{“h”:”XXXX”}
                    if (isGionee()) {
                        try {
                            result.channelToken = new JSONObject(result.channelToken).optString("h");
                        } catch (Exception e) {
                            result.channelToken = "";
                        }
                    }
                    if (error != null) {
                        //账号状态判断
                        if (error.mCode == 500100) {
                            LogUtils.i("UA::账号已注销------");
                            ToastUtil.showToast(c, "账号已注销");
                        } else if (error.mCode == 500101) {
                            LogUtils.i("UA::账号注销申请中------");
                            //注销中
                            CloseAccountWaitingDialogFragment waitingDialogFragment =
                                    new CloseAccountWaitingDialogFragment(listener, result);

                            FragmentManager manager = c.getFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.add(waitingDialogFragment, "CloseAccountWaitingDialogFragment");
                            transaction.commitAllowingStateLoss();
                        }
                    } else {
                        listener.onLoginSuccess(result);
                    }
                }
            }
        }.execute(channel_user_id, channel_token, channel_uname);
    }

    /**
     * Sends a zone notice without a try block or a callback. extData goes in through execute and
     * is read back as params[0].
     */
    public static void doNotifyZone(final Activity c, UserExtData extData, final User user) {
        new AsyncTask<UserExtData, Void, Void>() {
            @Override
            protected Void doInBackground(UserExtData... params) {
                UserExtData userData = params[0];
                // Nothing is caught here, so any unchecked exception from the API ends the task
                // abnormally.
                ObraTixProxyApi.doNotifyZone(c, userData, user);
                return null;
            }
        }.execute(extData);
    }

    /**
     * Same shape as doNotifyZone, but calls the API's doCreteRole. The user is captured, and
     * extData comes in through execute.
     */
    public static void doCreateRole(final Activity c, UserExtData extData, final User user) {
        new AsyncTask<UserExtData, Void, Void>() {
            @Override
            protected Void doInBackground(UserExtData... params) {
                UserExtData userData = params[0];
                ObraTixProxyApi.doCreteRole(c, userData, user);
                return null;
            }
        }.execute(extData);
    }

    /**
     * No exception means onSuccess with a null bundle. Only ObraTixProxyApiException is
     * converted to onFailed with its own code and message.
     */
    public static void huaweiCashier(final Context c, final String biliOrderNo, final String channelOrderNo, final String sign,
                                     final String signContent, final CommonListener listener) {
        // The task is started with no arguments and passes every order and sign value through
        // captured finals.
        new AsyncTask<String, Void, String>() {
            private ObraTixProxyApiException error;

            @Override
            protected String doInBackground(String... params) {
                if (params == null) {
                    return null;
                }
                try {
                    ObraTixProxyApi.huaweiCashier(c, biliOrderNo, channelOrderNo, sign, signContent);
                } catch (ObraTixProxyApiException e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String order) {
                // Only the stored error decides the outcome, because doInBackground always returns
                // null.
                if (error == null) {
                    listener.onSuccess(null);
                } else {
                    listener.onFailed(new ObraTixError(error.mCode, error.getMessage()));
                }
            }
        }.execute();
    }

    /**
     * A null tip string from the API leads to onFailed with the default error, an API exception
     * to onFailed with its code.
     */
    public static void initUnregisterAccount(final Activity c, final CallbackListener listener, final String user_token) {
        // Asks for the unregister prompt and passes it to the listener under the bundle key ret.
        new AsyncTask<String, Void, String>() {
            private ObraTixProxyApiException error;

            @Override
            protected String doInBackground(String... params) {
                try {
                    return ObraTixProxyApi.initUnregisterAccount(c, user_token);
                } catch (ObraTixProxyApiException e) {
                    error = e;
                    // On exception it returns an empty string, but onPostExecute checks error
                    // first, so that value never reaches onSuccess.
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String ret) {
                // Checks run in order: a stored exception first, then a null string, then success.
                // An empty string with no error still counts as success and is delivered as "".
                if (error != null) {
                    listener.onFailed(new ObraTixError(error.mCode, error.getMessage()));
                } else if (ret == null) {
                    listener.onFailed(new ObraTixError());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("ret", ret);
                    listener.onSuccess(bundle);
                }
            }
        }.execute();
    }

    /**
     * Submits the unregister request and passes the API's Bundle straight to the listener.
     */
    public static void applyUnregisterAccount(final Activity c, final String user_token, final CallbackListener listener) {
        new AsyncTask<String, Void, android.os.Bundle>() {
            private ObraTixProxyApiException error;

            @Override
            protected Bundle doInBackground(String... params) {
                try {
                    return ObraTixProxyApi.applyUnregisterAccount(c, user_token);
                } catch (ObraTixProxyApiException e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bundle result) {
                // Any null bundle becomes onFailed with a default ObraTixError, whether the API
                // returned null or an exception was caught. The exception's own code is not used
                // on this path.
                if (result == null) {
                    listener.onFailed(new ObraTixError());
                } else {
                    listener.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * Withdraws a pending unregister request. The API's boolean decides between success and
     * failure.
     */
    public static void cancelUnregisterAccount(final Activity c, final String user_token, final CallbackListener listener) {
        new AsyncTask<String, Void, Boolean>() {
            private ObraTixProxyApiException error;

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    return ObraTixProxyApi.cancelApplyUnregisterAccount(c, user_token);
                } catch (ObraTixProxyApiException e) {
                    error = e;
                    // A caught exception maps to false, so it produces the same default failure as
                    // a plain false from the API.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A true result sends an empty Bundle to onSuccess. A false result sends a default
                // ObraTixError with no code or message from the exception.
                if (result) {
                    listener.onSuccess(new Bundle());
                } else {
                    listener.onFailed(new ObraTixError());
                }
            }
        }.execute();
    }

}
