/*
 * Qt activity subclass that forwards lifecycle callbacks, new intents, configuration changes,
 * activity results, saved state and key events to native methods, and reports device rotation in
 * quarter turns. onCreate first works out the display's natural orientation. It then installs an
 * OrientationEventListener whose readings are bucketed into indices 0–3 and sent to
 * rotationDetected only when the index changes. The listener is enabled in onCreate and onResume
 * and disabled in onPause, so no rotation events arrive while the activity is paused.
 */
package de.calmelor.system.os;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class QtActivity extends org.qtproject.qt5.android.bindings.QtActivity
{
    public QtActivity()
    {
    }

    /**
     * Created in onCreate and null before that, which the checks in onResume and onPause guard
     * against.
     */
    private OrientationEventListener orientationListener = null;
    /**
     * Natural orientation of the display, decided in onCreate; it selects which angle bands map to
     * which index.
     */
    private int defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Last rotation index 0–3; it stays -1 until the first reading, which is stored without
     * notifying native code.
     */
    private int lastRotatedTo = -1;
    /**
     * Upper edge in degrees of the band around 0° that counts as upright (320–359 and 0–40).
     */
    private final int ORIENTATION_THRESHOLD = 40;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// Determine default orientation
		WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Configuration config = getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();
		// Rotation 0/180 with a landscape configuration, or 90/270 with a portrait one, means the
		// device's natural orientation is landscape.
		if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		   || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
				config.orientation == Configuration.ORIENTATION_PORTRAIT))
		{
			defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		else
		{
			defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
		}

        // Detect orientation changes of the device
        orientationListener = new OrientationEventListener(QtActivity.this.getApplicationContext())
			{
				@Override
				public void onOrientationChanged(int orientation)
				{
					// Starting from the last value means readings in the gaps between bands
					// (41–49, 131–139, 221–229, 311–319) and ORIENTATION_UNKNOWN (-1) keep the
					// previous index, so small wobbles near a boundary do not flip it.
					int currentDegree = lastRotatedTo;
					if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						// On a landscape-natural device the indices are shifted against the
						// portrait table, e.g. a reading of 100° gives 2 here but 3 on a
						// portrait-natural device.
						if ((orientation >= 320 && orientation < 360) ||
							(orientation >= 0 && orientation <= ORIENTATION_THRESHOLD))
						{
							currentDegree = 1;
						}
						else if (orientation >= 230 && orientation <= 310)
						{
							currentDegree = 0;
						}
						else if (orientation >= 140 && orientation <= 220)
						{
							currentDegree = 3;
						}
						else if (orientation >= 50 && orientation <= 130)
						{
							currentDegree = 2;
						}
					}
					else
					{
						if ((orientation >= 320 && orientation < 360) ||
								(orientation >= 0 && orientation <= ORIENTATION_THRESHOLD))
						{
							currentDegree = 0;
						}
						else if (orientation >= 230 && orientation <= 310)
						{
							currentDegree = 1;
						}
						else if (orientation >= 140 && orientation <= 220)
						{
							currentDegree = 2;
						}
						else if (orientation >= 50 && orientation <= 130)
						{
							currentDegree = 3;
						}
					}

					// Only changes are reported: readings of 10°, 45° and 100° on a portrait
					// device store 0, keep 0, then report 3.
					if (currentDegree != lastRotatedTo)
					{
						if (lastRotatedTo != -1)
						{
							rotationDetected(currentDegree);
						}
						lastRotatedTo = currentDegree;
					}
				}
			};
        // On devices without a usable sensor the listener is never enabled, so rotationDetected is
        // never called.
        if (orientationListener.canDetectOrientation())
        {
			orientationListener.enable();
        }

        // Native code is notified only after super.onCreate has run and the listener is set up.
        onCreateSignal(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        onStartSignal();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (orientationListener != null && orientationListener.canDetectOrientation())
        {
            orientationListener.enable();
        }
        onResumeSignal();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (orientationListener != null && orientationListener.canDetectOrientation())
        {
            orientationListener.disable();
        }
        onPauseSignal();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        onStopSignal();
    }

    @Override
    public void onDestroy()
    {
        // Native code hears about destruction before the base class tears the activity down.
        onDestroySignal();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        onNewIntentSignal(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        onConfigurationChangedSignal(config);
    }

  /**
     * Provide hardware and software buttons to Qt
     * so all keys can be used inside Qt app.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Let Qt handle the event first, fall back to Android otherwise
        if (controlHardwareButtons(event))
            return true;
        else
            return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result goes only to native code.
        onActivityResultSignal(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        onSaveInstanceStateSignal(outState);
    }

    private native void onCreateSignal(Bundle savedInstanceState);
    private native void onStartSignal();
    private native void onResumeSignal();
    private native void onPauseSignal();
    private native void onStopSignal();
    private native void onDestroySignal();
    private native void onNewIntentSignal(Intent intent);
    private native void onConfigurationChangedSignal(Configuration config);
    private native boolean controlHardwareButtons(KeyEvent event);
    private native void onActivityResultSignal(int requestCode, int resultCode, Intent data);
    private native void onSaveInstanceStateSignal(Bundle outState);
    private native void rotationDetected(int degree);
}
