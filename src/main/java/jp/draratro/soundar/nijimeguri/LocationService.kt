/*
 * Runs fused location updates inside a service and rebroadcasts each fix within the app as a local
 * broadcast with a send-time timestamp. onCreate checks the device location settings and, on Oreo
 * and later, creates the notification channel. onStartCommand registers the callback, and
 * onDestroy removes it. Unbinding promotes the service to the foreground with an ongoing
 * notification unless a configuration change was flagged. Binding or rebinding removes that
 * notification and clears the flag.
 */
package jp.draratro.soundar.nijimeguri

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.main.LocationSettingsFailureListener
import app.main.LocationSettingsSuccessListener

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import java.text.SimpleDateFormat
import java.util.Date

class LocationService : Service() {
    companion object {
        @JvmField val logTag = LocationService::class.simpleName

        /**
         * The action and extra keys come from the qualified class name, so receivers must read
         * these same constants.
         */
        val broadcastAction = "${LocationService::class.qualifiedName}.broadcast"
        val extraLocation = "${LocationService::class.qualifiedName}.location"
        val extraTimestamp = "${LocationService::class.qualifiedName}.timestamp"
        /**
         * Formats the local time at which the broadcast is sent, to the millisecond, not the time
         * of the fix itself.
         */
        val timeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS"
    }

    private val locationClient by lazy { LocationServices.getFusedLocationProviderClient(this) }
    /**
     * Asks for a fix about every 10 seconds, accepting them as often as every 5 seconds. The same
     * request feeds the settings check in onCreate, so that check matches what is later requested.
     */
    private val locationRequest = LocationRequest().apply {
        interval = 10 * 1000
        fastestInterval = 5 * 1000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
    private val notificationManager by lazy { getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    private val binder = LocationBinder()

    /**
     * Kept so the callback can be removed again; it is non-null from a start until onDestroy.
     */
    private var locationListener: LocationCallback? = null
    /**
     * Set by onConfigurationChanged and cleared on bind or rebind, so an unbind caused by a
     * configuration change does not raise the foreground notification.
     */
    private var configurationChanging = false

    override fun onCreate() {
        // 位置情報の設定を確認
        LocationServices.getSettingsClient(this).checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true).build()).addOnSuccessListener(LocationSettingsSuccessListener.instance).addOnFailureListener(LocationSettingsFailureListener.instance)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android Oreo以上ではフォアグラウンドサービスなので通知が必要
            val channel = NotificationChannel(
                "MainForeground", "\u306b\u3058\u3081\u3050\u308a\u3002", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        // 位置の監視を終了
        locationListener?.let {
            locationClient.removeLocationUpdates(it)
            locationListener = null
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A later start replaces the callback, so the earlier one stops receiving updates.
        locationListener?.let { locationClient.removeLocationUpdates(it) }
        locationListener = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult?.let {
                    // Sends one broadcast per location in the batch, so a batch's locations get
                    // nearly identical timestamps.
                    for (location in it.locations) {
                        Intent(broadcastAction).also {
                            it.putExtra(extraLocation, location)
                            val timestamp = SimpleDateFormat(timeFormat).format(Date())
                            it.putExtra(extraTimestamp, timestamp)
                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(it)
                        }
                    }
                }
            }
        }

        // Either fine or coarse permission is enough; the exception is thrown only when both are
        // missing, before updates are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw IllegalStateException("Permission ACCESS_FINE_LOCATION must be granted before calling this")
        }
        // Callbacks are delivered on the looper of the thread running onStartCommand, which is the
        // service's main thread.
        locationClient.requestLocationUpdates(locationRequest, locationListener, Looper.myLooper())
        // With START_STICKY the system may recreate the service with a null intent, which this
        // method does not read.
        return Service.START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        if (!configurationChanging) {
            // unbindのときは必ずフォアグラウンドサービスにする
            val builder = NotificationCompat.Builder(this, "MainForeground")
            builder.setOngoing(true)
            builder.setSmallIcon(R.drawable.heart)
            val notification: Notification = builder.build()
            startForeground(2, notification)
        }
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true
    }

    override fun onBind(intent: Intent?): IBinder? {
        // フォアグランドサービスのときはstopForegroundサービスを使わないと通知を消せない
        stopForeground(true)
        configurationChanging = false
        return this.binder
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationChanging = true
    }

    override fun onRebind(intent: Intent?) {
        // フォアグランドサービスのときはstopForegroundサービスを使わないと通知を消せない
        stopForeground(true)
        configurationChanging = false
        super.onRebind(intent)
    }

    inner class LocationBinder : Binder()
}
