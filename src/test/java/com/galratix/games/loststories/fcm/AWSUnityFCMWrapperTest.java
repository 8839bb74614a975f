/*
 * Tests AWSUnityFCMWrapper's registration state through Robolectric's SharedPreferences and the
 * Unity stub's log. Each test first starts a UnityPlayerActivity, which sets the stub's current
 * activity. It then clears the log, so only the messages the test itself causes are compared. A
 * registration is the token together with the app version code it was stored under, so a token
 * saved under another version counts as absent.
 */
package com.galratix.games.loststories.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galratix.games.loststories.BuildConfig;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AWSUnityFCMWrapperTest {
    private Context context;

    @Before
    public void startUnity() {
        context = Robolectric.setupActivity(UnityPlayerActivity.class);
        ShadowLog.clear();
    }

    /**
     * Returns the messages the Unity stub logged under the tag "Unity", in order;
     * FCMIntentServiceTest reuses this.
     */
    static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private SharedPreferences prefs() {
        // Returns the preferences file the wrapper's state is read from: "UnityPlayer", in private
        // mode.
        return context.getSharedPreferences("UnityPlayer", Context.MODE_PRIVATE);
    }

    @Test
    public void registerStoresTheTokenAndTellsUnity() {
        AWSUnityFCMWrapper.register("1234567890");
        // Runs everything queued on the main looper before the checks, so work that register
        // posted there has finished.
        shadowOf(Looper.getMainLooper()).idle();

        String token = prefs().getString(AWSUnityFCMWrapper.PROPERTY_REG_ID, "");
        assertFalse(token.isEmpty());
        assertEquals(BuildConfig.VERSION_CODE, prefs().getLong("appVersion", 0));
        assertEquals(List.of("SNSHelper.OnRegister({\"Status\":0,\"Endpoint\":{\"endpointToken\":\"" + token
                + "\"},\"Message\":\"succeed to register from fcm\"})"), unityMessages());
        assertTrue(AWSUnityFCMWrapper.isRegistered(context));
        assertEquals(token, AWSUnityFCMWrapper.getRegistrationId(context));
    }

    @Test
    public void noTokenOrATokenOfAnotherVersionIsNotRegistered() {
        assertEquals("", AWSUnityFCMWrapper.getRegistrationId(context));
        assertFalse(AWSUnityFCMWrapper.isRegistered(context));

        // appVersion 148 does not match the build's version code, so the stored token is ignored
        // and getRegistrationId yields the empty string.
        prefs().edit().putString(AWSUnityFCMWrapper.PROPERTY_REG_ID, "old-token").putLong("appVersion", 148).commit();
        assertEquals("", AWSUnityFCMWrapper.getRegistrationId(context));
        assertFalse(AWSUnityFCMWrapper.isRegistered(context));
    }

    @Test
    public void unregisterDeletesTheInstanceIdAndTellsUnity() {
        String before = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        AWSUnityFCMWrapper.unregister();

        assertEquals(List.of("SNSHelper.OnUnregister({\"Status\":0,\"Message\":\"\"})"), unityMessages());
        // unregister deleted the instance id, so the next getInstanceId has to make a different
        // token.
        assertNotEquals(before, FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
    }
}
