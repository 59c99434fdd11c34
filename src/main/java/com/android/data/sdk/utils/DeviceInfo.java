/*
 * Collects device facts into a JSON object: build details, telephony network and SIM data when the
 * telephony service exists, and the screen size. A PreDefined hook may then add more fields using
 * the same TelephonyManager. getVal reads one field from a freshly built object.
 */
package com.android.data.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.android.data.sdk.PreDefined;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DeviceInfo {

	private Context mContext;

	public DeviceInfo(Context c) {
		mContext = c;
	}

	@Deprecated
	public String getVal(String name) {

		try {
			// Rebuilds the whole object on every call, without the PreDefined extras; a missing
			// key or any failure returns an empty string.
			JSONObject json = getDeviceInfo(null);
			return json.getString(name);
		} catch (Exception e) {
		}

		return "";
	}

	public JSONObject getDeviceInfo(PreDefined pd) {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		JSONObject json = new JSONObject();
		// All puts share one try, so a failure stops the remaining ones, but the partial object is
		// still extended and returned.
		try {
			json.put("brand", Build.BRAND);
			json.put("model", Build.MODEL);
			json.put("sdk", Build.VERSION.SDK_INT);
			json.put("release", Build.VERSION.RELEASE);

			if (tm != null) {
				json.put("NetworkCountryIso", tm.getNetworkCountryIso());
				json.put("NetworkOperator", tm.getNetworkOperator());
				// The network operator name is URL-encoded as UTF-8, while the SIM operator name
				// below is stored as is.
				json.put("NetworkOperatorName",
						URLEncoder.encode(tm.getNetworkOperatorName(), "UTF-8"));
				json.put("NetworkType", String.valueOf(tm.getNetworkType()));
				json.put("PhoneType", String.valueOf(tm.getPhoneType()));
				json.put("SimCountryIso", tm.getSimCountryIso());
				json.put("SimOperator", tm.getSimOperator());
				json.put("SimOperatorName", tm.getSimOperatorName());
				json.put("SimState", tm.getSimState() + "");
			}

			String ProvidersName = "UNKNOW";

			json.put("ProvidersName ", ProvidersName);

			DisplayMetrics localDisplayMetrics = mContext.getResources()
					.getDisplayMetrics();
			if (localDisplayMetrics != null) {
				int width = localDisplayMetrics.widthPixels;
				int height = localDisplayMetrics.heightPixels;
				// The smaller side comes first so orientation does not change the value: a
				// 2340x1080 screen at 440 dpi gives 1080*2340*440.
				json.put("Display", Math.min(width, height) + "*" + Math.max(width, height)
						+ "*" + localDisplayMetrics.densityDpi);
			}


		} catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
		}

		// Runs even when collection above failed, and receives tm even when it is null.
		if (pd != null)
			pd.getDeviceInfoWithPermission(tm, json);

		LogUtils.d("head:" + json.toString());
		return json;
	}

}
