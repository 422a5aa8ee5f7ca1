/*
 * Base fragment that supplies default statistics values: an empty SPM, the main-page referrer id,
 * and an argument update that does nothing.
 */
package com.raldavik.sjlh.common.base;

import android.support.v4.app.Fragment;

import com.raldavik.sjlh.common.model.IStatistics;

public abstract class BaseFragment extends Fragment implements IStatistics {
    @Override
    public String getSPM() {
        return "";
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getMainPageReferrer();
    }

    public void updateArguments(String url){

    }
}
