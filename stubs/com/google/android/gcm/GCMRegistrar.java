// Stand-in for GCM's GCMRegistrar (push registration): registration is kept in memory; registering gives an id made
// from the sender id at once.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private static String registrationId = "";
    private static boolean registeredOnServer;
    private static long registerOnServerLifespan;

    /**
     * No check here, where the real one throws on a device without GCM support.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static synchronized void register(Context context, String... senderIds) {
        registrationId = "gcm-" + context.getPackageName() + "-" + senderIds[0];
        registeredOnServer = false;
    }

    public static synchronized String getRegistrationId(Context context) {
        return registrationId;
    }

    public static synchronized void setRegisteredOnServer(Context context, boolean flag) {
        registeredOnServer = flag;
    }

    public static synchronized void setRegisterOnServerLifespan(Context context, long lifespan) {
        registerOnServerLifespan = lifespan;
    }
}
