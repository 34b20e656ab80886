// Stand-in for the native UI framework's Android base activity (not served by any registry):
// it only loads the app's native library when the activity starts, as the framework does.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

public class QtActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        System.loadLibrary("calmelor");
        super.onCreate(savedInstanceState);
    }
}
