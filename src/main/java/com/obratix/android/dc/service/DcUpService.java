package com.obratix.android.dc.service;

import com.android.data.sdk.service.BaseService;

/**
 * 心跳与数据上报服务, bound by the data SDK's Main.
 */
public class DcUpService extends BaseService {
}
