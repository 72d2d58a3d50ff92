/*
 * Holds custom permission name strings as constants under a nested permission class, so code can
 * refer to them instead of repeating the literals.
 */
package com.pelratix.aifeng.mehooh;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.tencent.qcloud.tim.tuikit.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.tencent.qcloud.tim.tuikit.push.permission.MESSAGE";
    /**
     * 接收小米推送的权限
     */
    public static final String MIPUSH_RECEIVE="com.tencent.qcloud.tim.tuikit.permission.MIPUSH_RECEIVE";
    /**
     * 处理推送消息的权限
     */
    public static final String PROCESS_PUSH_MSG="com.tencent.qcloud.tim.tuikit.permission.PROCESS_PUSH_MSG";
  }
}
