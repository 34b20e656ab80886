/*
 * Checks that QtActivity passes its lifecycle callbacks, unhandled keys and device rotations on to
 * native code, read back as the lines NativeCalls captures from standard output.
 * lifecycleReachesNativeSide drives one activity through every step and matches the calls in
 * order, while the rotation tests feed raw sensor angles to the activity's private orientation
 * listener through rotate and compare the rotation values that arrive.
 */
package de.calmelor.system.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;

import de.calmelor.NativeCalls;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QtActivityTest {
    @Rule
    public NativeCalls calls = new NativeCalls();

    @Test
    public void lifecycleReachesNativeSide() {
        // setup runs create, start and resume, which give the first three expected lines.
        ActivityController<QtActivity> controller = Robolectric.buildActivity(QtActivity.class).setup();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.newIntent(new Intent("open"))
            .configurationChange(landscape)
            .saveInstanceState(new Bundle());
        // Called directly with request code 7, result -1 (Activity.RESULT_OK) and no data.
        controller.get().onActivityResult(7, -1, null);
        controller.pause().stop().destroy();

        List<String> lines = calls.lines();
        // null because the activity was created without saved state.
        assertEquals(Arrays.asList("onCreateSignal(null)", "onStartSignal()", "onResumeSignal()"), lines.subList(0, 3));
        // Intent, Configuration and Bundle print text that varies, so only prefixes and the
        // landscape marker " land " in the configuration text are checked.
        assertTrue(lines.get(3).startsWith("onNewIntentSignal(Intent { act=open"));
        assertTrue(lines.get(4).startsWith("onConfigurationChangedSignal({") && lines.get(4).contains(" land "));
        assertTrue(lines.get(5).startsWith("onSaveInstanceStateSignal(Bundle"));
        assertEquals(Arrays.asList("onActivityResultSignal(7, -1, null)", "onPauseSignal()", "onStopSignal()", "onDestroySignal()"),
            lines.subList(6, 10));
    }

    @Test
    public void unhandledKeyFallsBackToAndroid() {
        QtActivity activity = Robolectric.buildActivity(QtActivity.class).setup().get();
        // Android's own handling takes the back key that native code leaves.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The key event went to native code first; only then did Android's handling take it.
        assertTrue(calls.afterStart().get(0).startsWith("controlHardwareButtons(KeyEvent { action=ACTION_DOWN,"));
    }

    @Test
    public void naturalPortraitRotations() {
        // Nine angles give four reports: a repeated angle, the unknown angle -1 and angles that
        // keep the current rotation report nothing.
        assertEquals(Arrays.asList("rotationDetected(1)", "rotationDetected(2)", "rotationDetected(3)", "rotationDetected(0)"),
            rotate(10, 270, 270, 180, 45, 90, -1, 225, 359));
    }

    @Test
    public void naturalLandscapeRotations() {
        // Setting the default display to ROTATION_90 makes the device naturally landscape, so
        // similar angles give the rotation values in a different order.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(Arrays.asList("rotationDetected(0)", "rotationDetected(3)", "rotationDetected(2)", "rotationDetected(1)"),
            rotate(10, 270, 315, 180, 135, 90, -1, 0));
    }

    /** Feeds the angles to the activity's orientation listener; returns the rotations that reached native code. */
    private List<String> rotate(int... angles) {
        QtActivity activity = Robolectric.buildActivity(QtActivity.class).setup().get();
        // The listener is a private field read by reflection, so renaming orientationListener
        // breaks these tests.
        OrientationEventListener listener = ReflectionHelpers.getField(activity, "orientationListener");
        for (int angle : angles) {
            // Called directly, as the orientation sensor would call it.
            listener.onOrientationChanged(angle);
        }
        return calls.afterStart();
    }
}
