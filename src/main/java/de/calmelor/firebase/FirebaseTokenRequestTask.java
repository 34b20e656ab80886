/*
 * Requests the current Firebase Messaging registration token as soon as an instance is constructed
 * and passes it to native code through handleToken; a failed request is ignored.
 */
package de.calmelor.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseTokenRequestTask implements OnCompleteListener<String>
{
    public FirebaseTokenRequestTask()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this);
    }

    private native void handleToken(String data);

    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }

        String token = task.getResult();
        handleToken(token);
    }
}
