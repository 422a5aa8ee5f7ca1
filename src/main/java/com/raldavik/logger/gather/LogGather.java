/*
 * Base for log gathers, which print through a LogPrinter. getUniqueMark turns an object's identity
 * hash code into the kind of string key that LogSteward's collect and collectComplete take.
 */
package com.raldavik.logger.gather;

import com.raldavik.logger.printer.LogPrinter;

public abstract class LogGather {
    protected String logcatTag;
    protected LogPrinter mPrinter;

    /**
     * 使用identityHashCode()获取对象的唯一标识
     */
    public static String getUniqueMark(Object object) {
        return String.valueOf(System.identityHashCode(object));
    }

    public abstract void setLogcatTag(String tag);


    public String getLogcatTag() {
        return logcatTag;
    }


    public abstract void print();

}
