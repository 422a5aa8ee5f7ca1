/*
 * Holds the timing and sampled main-thread stacks of one detected block; MainLooperMonitor fills
 * it through setMainThreadTimeCost and setThreadStackEntries and serializes it with
 * JSON.toJSONString.
 */
package com.raldavik.canary.block.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BlockInfo {

    /**
     * One static formatter shared by every instance; format is handed a long, which DateFormat
     * treats as epoch milliseconds.
     */
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    /** 主线程执行时间 */
    public long timeCost;
    /** 主线程中执行的代码实际消耗的CPU时间,而不是墙上时间。 */
    public long threadTimeCost;
    /** 超时开始时间 */
    public String timeStart;
    /** 超时结束时间 */
    public String timeEnd;
    /** 主线程栈信息 */
    public ArrayList<String> threadStackEntries = new ArrayList<>();

    public static BlockInfo newInstance() {
        return new BlockInfo();
    }

    /**
     * Wall and thread durations are plain differences, e.g. start 1000 and end 1650 give timeCost
     * 650; the wall timestamps are also kept as formatted strings, and the instance is returned
     * for chaining.
     */
    public BlockInfo setMainThreadTimeCost(long startTimestampMillis, long endTimestampMillis
            , long startThreadTimestampMillis, long endThreadTimestampMillis) {
        this.timeCost = endTimestampMillis - startTimestampMillis;
        this.threadTimeCost = endThreadTimestampMillis - startThreadTimestampMillis;
        this.timeStart = TIME_FORMATTER.format(startTimestampMillis);
        this.timeEnd = TIME_FORMATTER.format(endTimestampMillis);
        return this;
    }

    public long getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(long timeCost) {
        this.timeCost = timeCost;
    }

    public long getThreadTimeCost() {
        return threadTimeCost;
    }

    public void setThreadTimeCost(long threadTimeCost) {
        this.threadTimeCost = threadTimeCost;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public ArrayList<String> getThreadStackEntries() {
        return threadStackEntries;
    }

    /**
     * Replaces the list reference rather than copying entries into the default list.
     */
    public void setThreadStackEntries(ArrayList<String> threadStackEntries) {
        this.threadStackEntries = threadStackEntries;
    }
}
