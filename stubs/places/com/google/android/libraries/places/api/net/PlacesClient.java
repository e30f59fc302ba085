/*
 * Stand-in for Google's Places SDK client type (see Places.java beside it): the app only holds one.
 */
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
