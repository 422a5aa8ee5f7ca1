/*
 * Holds one LocationLiveData created from the application and exposes it as a raw LiveData, so
 * every observer of this ViewModel shares the same location source.
 */
package com.raldavik.sjlh.theater.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.sjlh.location.LocationLiveData;

public class LocationViewModel extends GeneralViewModel {
    private LiveData mLocationLiveData = new LocationLiveData(getApplication());

    public LocationViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData getLiveData() {
        return mLocationLiveData;
    }
}
