/*
 * Checks that the token request task forwards a Firebase token to native code and forwards nothing
 * when the request fails. Both tests first start the activity, because NativeCalls.afterStart only
 * returns what is printed after onResumeSignal, and register Firebase's init provider so
 * FirebaseMessaging.getInstance has an initialized app to use.
 */
package de.calmelor.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;

import de.calmelor.NativeCalls;
import de.calmelor.system.os.QtActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTokenRequestTaskTest {
    @Rule
    public NativeCalls calls = new NativeCalls();

    /** Android starts the app and creates Firebase's provider; native code then asks for the token. */
    @Before
    public void startApp() {
        Robolectric.buildActivity(QtActivity.class).setup();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "de.calmelor.firebaseinitprovider");
    }

    @Test
    public void tokenReachesNativeSide() {
        FirebaseTokenRequestTask request = new FirebaseTokenRequestTask();

        // onComplete is called directly with an already finished task, so the token reaches native
        // code without any real request.
        request.onComplete(Tasks.forResult("token-1"));
        assertEquals(Arrays.asList("handleToken(token-1)"), calls.afterStart());
    }

    @Test
    public void failedRequestIsDropped() throws InterruptedException {
        // Building the task is enough to start its own token request; its result is never handed
        // in here.
        new FirebaseTokenRequestTask();

        Task<String> token = FirebaseMessaging.getInstance().getToken();
        // Requests run one after the other: once this one is done, the task's own has failed too.
        for (int i = 0; i < 300 && !token.isComplete(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs listeners queued after the loop's final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(token.getException().getMessage().contains("MISSING_INSTANCEID_SERVICE"));
        // The failed request sends nothing to native code.
        assertTrue(calls.afterStart().isEmpty());
    }
}
