// Stand-in for Google Play services (not here): a failure that a change of the device's settings resolves.
package com.google.android.gms.common.api;

public class ResolvableApiException extends Exception {
    public ResolvableApiException(String message) {
        super(message);
    }
}
