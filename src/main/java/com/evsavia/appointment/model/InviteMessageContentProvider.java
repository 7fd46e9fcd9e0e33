package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.android.model.provider.SQLTableContentProvider;

/**
 * 邀请通知消息内容提供者的实体类
 */
public class InviteMessageContentProvider extends SQLTableContentProvider<InviteMessage> {
}
