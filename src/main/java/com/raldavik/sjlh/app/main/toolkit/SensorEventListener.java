/*
 * Detects a shake from accelerometer readings and calls the registered ShakeListener. resume
 * registers this listener for the default accelerometer at game rate, pause unregisters it, and
 * destroy drops the context and manager. Samples are processed at most every 100 ms. A shake fires
 * after at least two consecutive samples at or above the speed threshold, and at most once per
 * 3000 ms.
 */
package com.raldavik.sjlh.app.main.toolkit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * 摇一摇回调.
 */
public class SensorEventListener implements android.hardware.SensorEventListener {
    /**
     * Minimum milliseconds between processed samples; samples arriving sooner are dropped without
     * updating the stored axis values.
     */
    private static final int UPDATE_INTERVAL_TIME = 100;
    private static final int SPEED_1 = 20;
    /**
     * Minimum milliseconds between two shake callbacks.
     */
    private static final int UPDATE_SHAKE_TIME = 3000;
    private static final int SPEED_2 = 20;
    /**
     * Consecutive fast samples; a slow sample or a delivered shake resets it to 0.
     */
    private int count = 0;
    private Context context;
    private ShakeListener mCallback;
    private SensorManager mSensorManager;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastShakeTime;

    /**
     * Sensor event listener
     *
     * @param context The context.
     */
    public SensorEventListener(Context context) {
        this.context = context;
    }

    /**
     * Set shake callback
     *
     * @param callback The callback.
     */
    public void setShakeCallback(ShakeListener callback) {
        mCallback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentUpdateTime;
        //计算三个方向速度向量的大小
        float deltaX = event.values[0] - lastX;
        float deltaY = event.values[1] - lastY;
        float deltaZ = event.values[2] - lastZ;
        // Speed is the change magnitude divided by elapsed ms, times 100. A change of (3,4,0) over
        // 100 ms gives 5, below 20; a magnitude of 20 over 100 ms gives exactly 20 and counts. On
        // the first event the elapsed time is measured from 0, so the speed is near zero.
        double speed = Math.sqrt((double) (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)) / timeInterval * 100;
        if ((int) speed >= SPEED_2) {
            count++;
            boolean shakeIntervalPassed = (currentUpdateTime - lastShakeTime) > UPDATE_SHAKE_TIME;
            // lastShakeTime starts at 0, so the first shake is never held back by the 3000 ms gap.
            if (count > 1 && shakeIntervalPassed) {
                oShake();
            }
            // Moving lastUpdateTime 100 ms ahead means the next sample is accepted only 200 ms
            // after this one, and its speed divides by an interval 100 ms shorter than real.
            lastUpdateTime += UPDATE_INTERVAL_TIME;
        } else {
            count = 0;
        }
        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];
    }

    private void oShake() {
        // Without a callback, count and lastShakeTime are not reset, so count keeps rising while
        // fast samples continue.
        if (mCallback != null) {
            mCallback.onShake();
            lastShakeTime = System.currentTimeMillis();
            count = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    /**
     * resume
     */
    public void resume() {
        // The manager is fetched once and kept; if the service is unavailable, nothing is
        // registered. Calling this after destroy dereferences the cleared context.
        if (null == mSensorManager) {
            //获取传感器管理器的实例
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (null == mSensorManager) {
                return;
            }
        }
        @SuppressWarnings("deprecation") int interval = SensorManager.SENSOR_DELAY_GAME;
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), interval);
    }

    /**
     * pause
     */
    public void pause() {
        if (mSensorManager != null) {
            // Unregisters this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * destroy
     */
    public void destroy() {
        context = null;
        mSensorManager = null;
    }

    /**
     * Shake Listener
     */
    public interface ShakeListener {
        /**
         * On shake.
         */
        void onShake();
    }
}
