/*
 * Counts strong accelerometer readings and calls OnShakeListener.onShake when enough arrive close
 * together. The counter and both timestamps persist between events, and they reset after each
 * shake or when the window runs out.
 */
package net.bravatec.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer shake detector: a few strong movements within a short time window make a shake.
 */
public class ShakeListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * About 24.5 m/s² total acceleration. Because gravity is included, a phone lying still reads
     * about 9.8 and never reaches it.
     */
    private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
    private static final int SHAKE_COUNT = 3;
    private static final long SHAKE_WINDOW_MS = 1500;
    private static final long MOVE_INTERVAL_MS = 100;

    private OnShakeListener mOnShakeListener;
    private int mCount;
    private long mFirstMoveTime;
    private long mLastMoveTime;

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events with no sensor attached are not filtered out and are treated as accelerometer
        // data.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double acceleration = Math.sqrt(x * x + y * y + z * z);
        if (acceleration < SHAKE_THRESHOLD) {
            return;
        }
        long now = System.currentTimeMillis();
        // Strong readings under 100 ms after the last counted one belong to the same movement and
        // are skipped.
        if (now - mLastMoveTime < MOVE_INTERVAL_MS) {
            return;
        }
        // A new window starts at the first move, or when the last window began over 1500 ms ago.
        // For example, moves at 0, 400 and 800 ms fire at 800. Moves at 0, 200 and then 1800
        // restart the count at 1800.
        if (mCount == 0 || now - mFirstMoveTime > SHAKE_WINDOW_MS) {
            mCount = 0;
            mFirstMoveTime = now;
        }
        mLastMoveTime = now;
        mCount++;
        if (mCount >= SHAKE_COUNT) {
            mCount = 0;
            if (mOnShakeListener != null) {
                mOnShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
