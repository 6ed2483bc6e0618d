package com.fensavio.newslocker.common;

public class AlarmActions {

    /**
     * Alarm-alert intent actions from several device makers' clock apps, listed so that each can
     * be matched.
     */
    public static final String[] alarmActions = new String[]{
            "com.android.deskclock.ALARM_ALERT",
            "com.android.alarmclock.ALARM_ALERT",
            "com.lge.clock.alarmclock",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
            "com.sonyericsson.alarm.ALARM_ALERT",
            "com.htc.android.worldclock.ALARM_ALERT",
            "com.htc.worldclock.ALARM_ALERT",
            "com.lenovomobile.deskclock.ALARM_ALERT",
            "com.cn.google.AlertClock.ALARM_ALERT",
            "com.htc.android.worldclock.intent.action.ALARM_ALERT",
            "com.lenovo.deskclock.ALARM_ALERT",
            "com.oppo.alarmclock.alarmclock.ALARM_ALERT"
    };
}
