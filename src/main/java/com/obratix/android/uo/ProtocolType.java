/*
 * Three protocol page kinds; BSGameProtocolH5Activity sends the chosen kind's lowercased name as
 * the protocol_type query value.
 */
package com.obratix.android.uo;

/**
 * 协议页类型
 */
public enum ProtocolType {
    USER_PROTOCOL, PRIVACY_PROTOCOL, UNREGISTER_ACCOUNT
}
