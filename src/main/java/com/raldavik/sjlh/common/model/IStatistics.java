/*
 * Declares the two statistics values an implementer reports: SPM and referrer id.
 */
package com.raldavik.sjlh.common.model;

public interface IStatistics {
    String getSPM();
    String getReferrerId();
}
