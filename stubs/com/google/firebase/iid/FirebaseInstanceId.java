// Stand-in for Firebase's instance id service, whose tokens come only from Google Play services
// and FCM's servers: it makes a random token itself and keeps it until deleteInstanceId().
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        // Unlike Firebase's task, which waits on the network, this one is already complete.
        return Tasks.forResult(new InstanceIdResult(token));
    }

    public void deleteInstanceId() throws IOException {
        token = null;
    }
}
