/*
 * The bridge that runtime modules use to send named events and to reach Gson, the context and the
 * activity host.
 */
package app.main;

import android.content.Context;

import com.google.gson.Gson;

public interface PlatformHost {
    Gson getGson();
    void sendEvent(String name, String... args);
    Context getContext();
    ActivityHost getHost();
}
