/*
 * Contract for turning an untyped argument into a StatisticsInfo.
 */
package com.raldavik.statistics;

import com.raldavik.statistics.model.StatisticsInfo;

public interface StatisticsBuilder {

    StatisticsInfo buildStatistics(Object args);
}
