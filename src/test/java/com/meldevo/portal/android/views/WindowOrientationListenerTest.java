package com.meldevo.portal.android.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * A locked (flipped) orientation listener, as the video call and share screens use it, follows the
 * accelerometer to the rotation the device is held in.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowOrientationListenerTest {

    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private int rotation = -1;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        WindowOrientationListener listener = new WindowOrientationListener(context) {
            @Override
            public void onOrientationChanged(int r) {
                rotation = r;
            }
        };
        listener.setLocked(true);
        listener.enable();
    }

    /** Gravity as the accelerometer reads it, for a device turned to heading and tilted back by pitch (degrees). */
    private void hold(double heading, double pitch, int samples) {
        double g = SensorManager.GRAVITY_EARTH;
        double h = Math.toRadians(heading), p = Math.toRadians(pitch);
        float[] values = { (float) (g * Math.cos(p) * Math.sin(h)), (float) (g * Math.cos(p) * Math.cos(h)),
                (float) (g * Math.sin(p)) };
        for (int i = 0; i < samples; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
        }
    }

    @Test
    public void turningFromOneLandscapeToTheOtherRotatesTo270() {
        hold(90, 0, 8);
        assertEquals(90, rotation);

        hold(260, 0, 4);
        assertEquals(270, rotation);
    }

    @Test
    public void upsideDownLaidFlatAndPickedUpStaysAt180() {
        hold(180, 0, 6);
        assertEquals(180, rotation);

        hold(0, 90, 2);
        hold(180, 60, 4);
        assertEquals(180, rotation);
    }
}
