package com.galratix.games.loststories.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Bridges Firebase instance tokens to Unity: results go to the "SNSHelper" GameObject as JSON
 * strings, and the token is cached in SharedPreferences together with the app version code.
 */
public class AWSUnityFCMWrapper
{
    /** Tag. */
    private static final String TAG = "AWSUnityFCMWrapper";
    /** Reg Id Property. */
    public static final String PROPERTY_REG_ID = "registration_id";
    /** App version property. */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /** OnRegister send message method name. */
    private static final String REGISTER_METHOD_NAME = "OnRegister";
    /** OnUnregister send message method name. */
    private static final String UNREGISTER_METHOD_NAME = "OnUnregister";
    /** Callback Game Object Name. */
    private static final String CALLBACK_GAMEOBJECT_NAME = "SNSHelper";

    /**
     * Register.
     *
     * @param _senderId sender ID.
     */
    public static void register(String _senderId)
    {
        // send message
        if (_senderId == null)
        {
            onRegister(1, "", "failed to register from fcm");
            return;
        }

        // get firebase instance token
        // status: 0 = success, 1 = failed, 2 = canceled
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        // The listeners run asynchronously, so register returns before Unity gets any OnRegister
        // message; each completed task fires exactly one of the three.
        firebaseInstanceId.getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String token = instanceIdResult.getToken();
                    // The token is stored before OnRegister is sent so that getRegistrationId
                    // already returns it when Unity handles the message.
                    storeRegistrationId(UnityPlayer.currentActivity, token);
                    onRegister(0, token , "succeed to register from fcm");
                }).addOnFailureListener(e -> {
                    onRegister(1, "", "failed to register from fcm");
                }).addOnCanceledListener(() -> {
                    onRegister(2, "", "canceled to register from fcm");
                });
    }

    /**
     * On Register.
     *
     * @param status register status.
     * @param endpointToken Endpoint Token.
     * @param message Status Message.
     */
    private static void onRegister(Integer status, String endpointToken, String message)
    {
        // Token and message are inserted unescaped, so they must hold no double quote or backslash
        // for the result to stay valid JSON.
        final String str = "{\"Status\":%d,\"Endpoint\":{\"endpointToken\":\"%s\"},\"Message\":\"%s\"}";
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, REGISTER_METHOD_NAME, String.format(str, status, endpointToken, message));
    }

    /**
     * Un-register.
     */
    public static void unregister()
    {
        try
        {
            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
            // deleteInstanceId blocks on network I/O, so unregister must be called off the main
            // thread.
            firebaseInstanceId.deleteInstanceId();
            onUnregister(0, "");
        }
        catch (IOException e)
        {
            onUnregister(1, "failed to unregister from fcm\n" + e.getMessage());
        }
    }

    /**
     * On Un-Register.
     *
     * @param status unregister status.
     * @param message system message.
     */
    private static void onUnregister(Integer status, String message)
    {
        final String str = "{\"Status\":%d,\"Message\":%s}";
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, UNREGISTER_METHOD_NAME, String.format(str, status, JSONObject.quote(message)));
    }

    /**
     * Is Registration finished or not.
     *
     * @param _context Instance context.
     * @return Result of isRegistered.
     */
    public static boolean isRegistered(Context _context)
    {
        // Empty means no token was stored, or it was stored under a different app version.
        return !TextUtils.isEmpty(getRegistrationId(_context));
    }

    /**
     * Get register ID.
     *
     * @param _context Instance context.
     * @return Register ID.
     */
    public static String getRegistrationId(Context _context)
    {
        final SharedPreferences prefs = getFCMPreferences(_context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration id is not used
        final long registeredVersion = prefs.getLong(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        final long currentVersion = getAppVersion(_context);
        // Example: stored 148, current 149 gives "", which forces a fresh registration after an
        // update.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Store register ID in storage.
     *
     * @param _context Instance context.
     * @param regId Register ID.
     */
    private static void storeRegistrationId(Context _context, String regId)
    {
        final SharedPreferences prefs = getFCMPreferences(_context);
        final long appVersion = getAppVersion(_context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putLong(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so both keys are persisted before onRegister runs.
        editor.commit();
    }

    /**
     * Get FCMPreferences.
     *
     * @param _context Instance context.
     * @return Preferences.
     */
    private static SharedPreferences getFCMPreferences(Context _context)
    {
        // The file name is "UnityPlayer"; renaming it loses every stored token.
        return _context.getSharedPreferences(UnityPlayer.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Get App Version.
     *
     * @param _context Instanceのcontext.
     * @return App Version.
     */
    private static long getAppVersion(Context _context)
    {
        try {
            PackageInfo packageInfo = _context.getPackageManager()
                    .getPackageInfo(_context.getPackageName(), 0);
            // With no versionCodeMajor set this equals versionCode, e.g. 149.
            return PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e)
        {
            // The app's own package should always be found; the checked exception is rethrown
            // unchecked, so callers need no handler.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
