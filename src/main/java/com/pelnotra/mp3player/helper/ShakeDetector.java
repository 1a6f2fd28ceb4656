package com.pelnotra.mp3player.helper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Turns accelerometer readings into shakes: a reading whose acceleration, in g, is over
 * SHAKE_THRESHOLD_GRAVITY is a shake. Shakes close together are counted; one within 500 ms of the
 * previous is ignored, and the count starts again after 3 s without a shake.
 */
public class ShakeDetector implements SensorEventListener {

    public static float SHAKE_THRESHOLD_GRAVITY = 3.0f;

    private static final int SHAKE_SLOP_TIME_MS = 500;

    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;

    private long mShakeTimestamp;

    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    public interface OnShakeListener {
        void onShake(int count);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = SystemClock.elapsedRealtime();
            if (mShakeCount > 0 && now - mShakeTimestamp < SHAKE_SLOP_TIME_MS) {
                return;
            }
            if (now - mShakeTimestamp > SHAKE_COUNT_RESET_TIME_MS) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
