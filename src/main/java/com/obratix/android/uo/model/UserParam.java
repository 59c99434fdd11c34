/*
 * Holds a logged-in user's data for the channel layer. It extends User with many public
 * channel-specific fields, which stay null or zero unless assigned elsewhere. Both constructors
 * fill only the inherited User fields. The copy constructor takes them from an existing User. The
 * other takes the six identity strings directly. toString reports only inherited fields, so none
 * of the fields declared here appear in its output.
 */
package com.obratix.android.uo.model;

import com.jalnovel.android.main.shell.model.User;

public class UserParam extends User {
	public String	pf;				// 平台类型
	public String	pfKey;
	public String	tips;
	public long		apply_time;		// 游客开始时间
	public long		close_time;		// 游客结束时间
	public String	level;
	public String	ip;
	public String	machine_id;
	public String	extra;			// 当用户的渠道类型为游客类型(渠道类型值为400)时,返回该字段，传回cp - 暂无使用
	public String	channelPayToken;// UO服务器提供, 用于第三方平台支付订单校验 -- 暂无使用
	public String	jrtt_user_type; // 头条小程式支付识别渠道
	public String	toutiao_open_id;// 头条小程式支付 openid
	// wegame 首次登陆的openid
	public String wegame_open_id;
	// 快看登入返回的设备id
	public String kuaikan_deviceLogin;
	public String samsungSignValue;
	//华为服务器发货返回的时间戳
	public String huawei_timestamp;
	//酷派返回的openid、refresh_token和expires_in
	public String coolpadOpenId;
	public String coolpadRefrestoken;
	public String coolpadExpiresIn;
	public String lyg_url;
	public String lyg_agentgame;
	public String nubia_game_id;
	//PPS渠道登陆的参数
	public String pps_timestamp;
	public String pps_sign;
	public String platformId;
	public String subPatformId;
	public String temp_session_token;
	public String kugou_timestamp;
	//应用宝渠道登陆需要的参数
	public String auth_info;
	public String auth_info_type;
	public String ouwan_timestamp;
	public String oppo_ssoid;
	public String hf_sdk_version;
	public String hf_channel;
	public String hf_sid;
	public String quickSDK_channel_id;
	public String gameRoleJSONString;
	public String user_token;
	//kaopu渠道登陆需要的参数
	public KaopuInfo kaopu_info;
	public long server_time;

	/**
	 * Passes the four constructor-level fields to super, then copies six more base fields one at a
	 * time. loginQRCodePlatform is not copied and keeps its default. A null user throws
	 * NullPointerException on the first field read.
	 */
	public UserParam(User user) {
		super(user.uid, user.userName, user.channelId, user.accessToken);
		this.channelUid = user.channelUid;
		this.channelToken = user.channelToken;
		this.avatar = user.avatar;
		this.authState = user.authState;
		this.annualRing = user.annualRing;
		this.channelLoginType = user.channelLoginType;
	}

	/**
	 * Fills only identity and channel credentials; avatar, authState, annualRing and
	 * channelLoginType keep their defaults.
	 */
	public UserParam(String uid, String userName, String channelID, String accessToken, String channelUID, String channelToken) {
		super(uid, userName, channelID, accessToken);
		this.channelUid = channelUID;
		this.channelToken = channelToken;
	}

	/**
	 * Lists the eleven inherited fields in a fixed order, including the two token fields as plain
	 * text.
	 */
	@Override
	public String toString() {
		return "UserParam{" +
				"uid='" + uid + '\'' +
				", channelId='" + channelId + '\'' +
				", userName='" + userName + '\'' +
				", accessToken='" + accessToken + '\'' +
				", channelUid='" + channelUid + '\'' +
				", channelToken='" + channelToken + '\'' +
				", avatar='" + avatar + '\'' +
				", authState=" + authState +
				", annualRing=" + annualRing +
				", channelLoginType='" + channelLoginType + '\'' +
				", loginQRCodePlatform='" + loginQRCodePlatform + '\'' +
				'}';
	}

	/**
	 * Nested value holder for kaopu_info; every field is a String left null until assigned.
	 */
	public static class KaopuInfo{
		public String uname;
		public String tag;
		public String tagid;
		public String appid;
		public String imei;
		public String openid;
		public String channelKey;
		public String devicetype;
		public String url;
		public String r;
		public String token;
		public String sign;
	}
}
