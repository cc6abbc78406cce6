/*
 * Bus message that NetworkMonitor fills from TrafficManager: today, week, month flow and plan, in
 * that order. The month flow goes into usedDataSize. It is posted sticky, so screens opened later
 * still get the last totals.
 */
package com.fentedex.netmaster.eventbus.message;

/**
 * Mobile data of today, this week and this month (usedDataSize), and the monthly plan (0 when none is set).
 */
public final class EventTodayWeekMonthFolw {
    public final long todayFlow;
    public final long weekFlow;
    public final long usedDataSize;
    public final long totalMonthFlow;

    public EventTodayWeekMonthFolw(long todayFlow, long weekFlow, long usedDataSize, long totalMonthFlow) {
        this.todayFlow = todayFlow;
        this.weekFlow = weekFlow;
        this.usedDataSize = usedDataSize;
        this.totalMonthFlow = totalMonthFlow;
    }
}
