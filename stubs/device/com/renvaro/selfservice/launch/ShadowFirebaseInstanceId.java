// Stand-in for Firebase's instance-id service, which this host lacks (launcher, tests); not app code.
package com.renvaro.selfservice.launch;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Firebase's instance-id service (Play services, not served here) in the launcher and
 * the tests: the instance id and its push token, made up once per install (this process).
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId
{
    private static final String ID = UUID.randomUUID().toString();
    private static final String TOKEN = "stub-push-token-" + UUID.randomUUID();

    @Implementation
    protected Task<InstanceIdResult> getInstanceId()
    {
        return Tasks.forResult(new InstanceIdResult()
        {
            @Override
            public String getId()
            {
                return ID;
            }

            @Override
            public String getToken()
            {
                return TOKEN;
            }
        });
    }
}
