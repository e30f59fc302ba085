/*
 * Stand-in for Google's Places SDK (com.google.android.libraries.places), compiled with the app.
 * The registry serves only Places 6.x, which lacks initialize(Context, String); talabaklocation
 * calls just these two members and never uses the client. A real build uses Google's library.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient() {
        };
    }
}
