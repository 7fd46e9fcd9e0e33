package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;

/**
 * 轮播图: the same fields as the ad row ADVo (type one of VIP, URL, 商品, 活动, 专题; targetId or targetUrl names the target).
 */
@JSONEntity
public class BannerVo extends ADVo {
}
