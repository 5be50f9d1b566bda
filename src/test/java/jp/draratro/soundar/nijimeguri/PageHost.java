package jp.draratro.soundar.nijimeguri;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs MainActivity under Robolectric as a user's device would, and plays the page's part: its
 * messages go to the two script interfaces, and every script the app runs in the WebView is kept.
 */
public final class PageHost implements AutoCloseable {
    /** Every script the app evaluated or loaded, in order. */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    /** The WebView of this host keeps every script (registered in robolectric.properties). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        protected void loadUrl(String url) {
            scripts.add(url);
            super.loadUrl(url);
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;
    /** The store's buy screens the device ran for the app. */
    public final List<Intent> billingScreens = new ArrayList<>();
    /** LocationService while the system runs it (null otherwise). */
    public ServiceController<LocationService> locationService;
    private ServiceController<LocationService> nextLocationService;

    public PageHost() {
        scripts.clear();
        // LocalBroadcastManager keeps one instance a process: a new device starts with none.
        try {
            java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        device(app);
        prepareLocationService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView0);
    }

    /** The device: the user grants what the app asks, the Play Store with its billing service is there, and two cameras. */
    public static void device(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12d4b7a8");
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, new Rect(0, 0, 4032, 3024), 5f));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, new Rect(0, 0, 3264, 2448), 4f));
        // The system creates the manifest's providers when the application starts (Robolectric leaves it to us).
        Robolectric.setupContentProvider(b.d.b.h0.InitProvider.class, "jp.draratro.soundar.nijimeguri.camerax-init");
    }

    private static CameraCharacteristics camera(int lensFacing, Rect sensor, float maxDigitalZoom) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, sensor);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, maxDigitalZoom);
        return characteristics;
    }

    public PlatformRuntime runtime() {
        return (PlatformRuntime) shadowOf(webView).getJavascriptInterface("platformRuntime");
    }

    public JSBridge bridge() {
        return (JSBridge) shadowOf(webView).getJavascriptInterface("JSBridge");
    }

    /** The page finished loading. */
    public void pageFinished() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        idle();
    }

    /** One line from the page: a webViewInfo answer goes to JSBridge, anything else to platformRuntime. */
    public void send(String json) {
        if (json.contains("\"webViewInfo\"")) bridge().echoResponse(json);
        else runtime().scriptMessageHandler0(json);
        serveLocationService();
        idle();
        runBillingScreen();
    }

    /** Runs the store's buy screen if the app started it. */
    public void runBillingScreen() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(com.android.billingclient.api.ProxyBillingActivity.class.getName())) {
            billingScreens.add(shadowOf(app).getNextStartedActivity());
            Robolectric.buildActivity(com.android.billingclient.api.ProxyBillingActivity.class, next).setup();
            idle();
        }
    }

    /** The events of that name the page got, as their JSON argument ("" for none). */
    public List<String> events(String name) {
        String prefix = "platformRuntimeEventHandler.fireEvent('" + name + "'";
        synchronized (scripts) {
            return scripts.stream().filter(s -> s.startsWith(prefix + ")") || s.startsWith(prefix + ", '"))
                    .map(s -> s.length() == prefix.length() + 1 ? ""
                            : s.substring(prefix.length() + 3, s.length() - 2).replace("\\'", "'").replace("\\\\", "\\"))
                    .collect(Collectors.toList());
        }
    }

    /** The named value of the JSON argument of the n-th event of that name. */
    public com.google.gson.JsonElement event(String name, int n, String key) {
        return com.google.gson.JsonParser.parseString(events(name).get(n)).getAsJsonObject().get(key);
    }

    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, with the clock going as fast as real time, until the condition holds (10 s at most). */
    public boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return true;
    }

    /** Runs the main looper, with the clock going as fast as real time, for that long. */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** The next LocationService, made before the app binds to it: a bind hands over its binder. */
    private void prepareLocationService() {
        nextLocationService = Robolectric.buildService(LocationService.class);
        try {
            java.lang.reflect.Field binder = LocationService.class.getDeclaredField("binder");
            binder.setAccessible(true);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                    (android.os.IBinder) binder.get(nextLocationService.get()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Plays the system's part for LocationService: starts, binds and stops it as the app asks. */
    private void serveLocationService() {
        ComponentName component = new ComponentName(app, LocationService.class);
        Intent started = shadowOf(app).peekNextStartedService();
        if (started != null && component.equals(started.getComponent()) && locationService == null) {
            shadowOf(app).getNextStartedService();
            locationService = nextLocationService.create().startCommand(0, 1).bind();
            prepareLocationService();
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        if (stopped != null && component.equals(stopped.getComponent()) && locationService != null) {
            locationService.destroy();
            locationService = null;
        }
    }

    @Override
    public void close() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        idle();
    }
}
