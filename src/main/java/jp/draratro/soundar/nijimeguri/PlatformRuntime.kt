/*
 * Bridges a WebView page to native Android features. One JavaScript-callable entry reads a JSON
 * message's type, parses the same string again into that type's data class, and acts on it: it
 * starts activities, sends local broadcasts for particle effects, and asks the host for
 * permissions, billing, location or updates. Audio state lives in a map of named channels, each
 * with its own ExoPlayer, plus one separate player for sound effects; starting or stopping a
 * channel changes the other channels' volume. Replies go back to the page as JavaScript calls
 * built by sendEvent and handed to the ScriptEvaluator.
 */
package jp.draratro.soundar.nijimeguri

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.main.ActivityHost
import app.main.AudioPlayerListener
import app.main.BleScanStarter
import app.main.LocationPermissionCallback
import app.main.RawResourceDataSourceFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import java.util.TreeMap
import jp.draratro.soundar.nijimeguri.camera.CameraActivity
import jp.draratro.soundar.nijimeguri.purchase.ProductItem

/**
 * The same instance is passed as this to BleScanStarter, LocationPermissionCallback and
 * AudioPlayerListener, so the state those helpers read comes from the getters and the channels map
 * declared below.
 */
class PlatformRuntime(
    private val scriptEvaluator: ScriptEvaluator,
    private val context: Context,
    private val activityHost: ActivityHost
) : PlatformRuntimeAudio, PlatformRuntimeLocation, PlatformRuntimePurchase {
    /**
     * Receives complete JavaScript source text built by sendEvent; running it is up to the
     * implementer.
     */
    interface ScriptEvaluator {
        fun evaluate(script: String)
    }

    companion object {
        private val TAG = PlatformRuntime::class.java.simpleName

        @Keep
        data class AppStateEvent(val background: Boolean, val audioInterrupted: Boolean)
    }

    /**
     * The host's Gson instance is used for both parsing messages and serialising events, and
     * getGson hands the same instance to the interfaces.
     */
    private val gson: Gson = activityHost.gson

    //
    // PlatformRuntime Web View
    //
    private var scriptReady: Boolean = false

    /**
     * Gson skips JSON fields that have no matching property, so any message parses into this class
     * and yields only its "type" value.
     */
    @Keep
    data class MessageTypeOnly(val type: String)

    /**
     * Invoked by the page through the JavaScript bridge with one JSON string per call. Each branch
     * parses the string a second time into its own class, so a message must carry the fields that
     * its branch reads.
     */
    @JavascriptInterface
    fun scriptMessageHandler0(json: String) {
        val messageType = gson.fromJson(json, MessageTypeOnly::class.java).type
        when (messageType) {
            "OpenShareExtension" -> {
                val data = gson.fromJson(json, OpenShareExtension::class.java)
                val tagTour = data.tagTour
                val tagSpot = data.tagSpot
                val spotUrl = data.spotUrl
                val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "$tagTour\n$tagSpot\n$spotUrl").setType("text/plain")
                context.startActivity(Intent.createChooser(intent, "共有先を選んでください"))
            }
            "SeekAudio" -> {
                val data = gson.fromJson(json, SeekAudio::class.java)
                val ch = data.ch
                val pos = data.pos
                // A name with no entry gives null, so the is check fails and the message is only
                // logged.
                val channel = channels[ch]
                if (channel is PlatformRuntimeAudio.AudioChannel) {
                    val channelPlayer = channel.player
                    // The position arrives as a JSON string of milliseconds, so "1500" seeks to
                    // 1.5 s. A non-integer string such as "12.5" makes toLong throw
                    // NumberFormatException.
                    val posMillis = pos.toLong()
                    // Seeking inside the current window moves only the position and keeps the same
                    // playlist item.
                    channelPlayer.seekTo(channelPlayer.currentWindowIndex, posMillis)
                } else {
                    Log.e(PlatformRuntimeAudio.TAG, "Unknown ch: $ch")
                }
            }
            "StartShotHearts" -> {
                val data = gson.fromJson(json, StartShotHearts::class.java)
                val x = data.x
                val y = data.y
                // The sound effect starts first, then the receiver of "particleStart" gets the
                // page coordinates as Double extras.
                playSe("se_shot_hearts")
                val intent = Intent("particleStart")
                intent.putExtra("x", x)
                intent.putExtra("y", y)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            "StopShotHearts" -> {
                // An empty name makes playSe stop the current effect, or just create the idle
                // player if none exists, and then return before loading anything.
                playSe("")
                val intent = Intent("particleStop")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            "GetVersion" -> {
                val version2 = 14.toString()
                val osVersion = Build.VERSION.RELEASE

                // The version values are fixed literals here and are not read from the package
                // manager, while the OS version is the device's release string.
                val event = GetVersionEvent("1.0.1", version2, "Android", osVersion)
                sendEvent("GetVersion", gson.toJson(event))
            }
            "StartBeacon" -> {
                val data = gson.fromJson(json, StartBeacon::class.java)
                val uuids = data.uuids
                // Each UUID is upper-cased before it is handed to the scan starter, so mixed-case
                // input from the page gives the same result.
                val upperUuids = uuids.map { it.toUpperCase() }
                val permissions = arrayListOf("android.permission.ACCESS_FINE_LOCATION")
                // From API 29 background location is a separate permission, so it is added to the
                // same request there.
                if (Build.VERSION.SDK_INT >= 29) {
                    permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION")
                }
                // No scan starts here; the BleScanStarter callback receives this runtime and the
                // UUID list, to act on the permission result.
                activityHost.requestPermissions(permissions, BleScanStarter(this, upperUuids))
            }
            "StopAudio" -> {
                val ch = gson.fromJson(json, StopAudio::class.java).ch
                stopAudio(ch)
            }
            "StopGps" -> {
                activityHost.stopLocationService()
            }
            "PurchaseRegistProducts" -> {
                val data = gson.fromJson(json, PurchaseRegistProducts::class.java)
                val productItems = data.productItems
                // Products are registered before the billing connection is opened.
                activityHost.registerProducts(productItems)
                activityHost.connectBilling()
            }
            "ShotHeart" -> {
                val data = gson.fromJson(json, ShotHeart::class.java)
                val x = data.x
                val y = data.y
                playSe("se_shot_heart")
                val intent = Intent("particleFire")
                intent.putExtra("x", x)
                intent.putExtra("y", y)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            "Quit" -> {
                // Ends the activity and also removes its task from the recent apps list.
                activityHost.finishAndRemoveTask()
            }
            "UpdateApp" -> {
                activityHost.checkForAppUpdate()
            }
            "StopBeacon" -> {
                // Does nothing if no scanner has been stored through setScanner; the callback
                // passed is whichever one setScanCallback last stored.
                getScanner()?.stopScan(getScanCallback())
            }
            "StartAudio" -> {
                val data = gson.fromJson(json, StartAudio::class.java)
                val ch = data.ch
                val urls = data.urls
                val loop = data.loop
                val label = data.label

                // Only "bgm" plays at reduced volume (0.7), and only "voice" ducks the other
                // channels (ratio 0.15); every other name uses 1.0 for both.
                val isBgm = ch == "bgm"
                val volume = if (ch == "bgm") 0.7 else 1.0
                val duckRatio = if (ch == "voice") 0.15 else 1.0
                // A player already stored under this name is released first, so starting a channel
                // again replaces its playback.
                channels[ch]?.player?.release()
                // The "se" name creates no channel: its first URL goes to playSe as a sound-effect
                // name, and return leaves the whole handler. An empty urls list makes urls[0]
                // throw.
                if (ch == "se") {
                    playSe(urls[0])
                    return
                }
                val newPlayer = SimpleExoPlayer.Builder(context).build()
                // The channel keeps its own mutable copy of the URL list.
                val channel = PlatformRuntimeAudio.AudioChannel(ch, urls.toMutableList(), isBgm, volume, duckRatio, newPlayer, this)
                // The listener receives the loop flag, so it can react to the end of playback.
                channel.player.addListener(AudioPlayerListener(channel, this, ch, loop))
                channel.player.volume = channel.volume.toFloat()
                // Lower the other channels while this one plays
                for (otherChannel in channel.platformRuntime.channels.values) {
                    if (otherChannel !== channel && channel.duckRatio != 1.0) {
                        // Every channel already in the map gets its own volume times the new
                        // channel's duckRatio. Starting "voice" (0.15) turns a channel with
                        // volume 0.7 down to 0.105. Any other channel uses 1.0 and leaves levels
                        // as they are. stopAudio sets them back to their own volume.
                        otherChannel.player.volume = (otherChannel.volume * channel.duckRatio).toFloat()
                    }
                }
                channel.prepare()
                channel.player.playWhenReady = true
                // The channel enters the map only after the duck loop, so that loop never lowers
                // the new channel's own volume.
                channels[ch] = channel
            }
            "ParticleActivity" -> {
                val intent = Intent("particleActivity")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            "GetDeviceId" -> {
                // The value is the platform ANDROID_ID with an "ANDROID_ID:" prefix added.
                val deviceId = "ANDROID_ID:${Settings.Secure.getString(
                    context.contentResolver, Settings.Secure.ANDROID_ID
                )}"

                val event = GetDeviceIdEvent(deviceId, 12)
                sendEvent("GetDeviceId", gson.toJson(event))
            }
            "StartGps" -> {
                // Only fine location is requested here, with no background permission, unlike
                // StartBeacon.
                val permissions = arrayListOf("android.permission.ACCESS_FINE_LOCATION")
                activityHost.requestPermissions(permissions, LocationPermissionCallback(this))
            }
            "PerformBackButton" -> {
                activityHost.performBackButton()
            }
            "ResumeAudio" -> {
                val ch = gson.fromJson(json, ResumeAudio::class.java).ch
                val channel = channels[ch]
                if (channel is PlatformRuntimeAudio.AudioChannel) {
                    // Resuming only sets playWhenReady and reports "resume"; the position and the
                    // volume stay unchanged.
                    channel.player.playWhenReady = true
                    val event = gson.toJson(PlatformRuntimeAudio.AudioStateEvent(ch, "resume"))
                    sendEvent("AudioState", event)
                } else {
                    Log.e(PlatformRuntimeAudio.TAG, "Unknown ch: $ch")
                }
            }
            "OpenBrowser" -> {
                val data = gson.fromJson(json, OpenBrowser::class.java)
                // The URL string is parsed as it stands and opened with ACTION_VIEW, so the system
                // picks the app that handles it.
                val uri = Uri.parse(data.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
            }
            "PicturePicker" -> {
                activityHost.openPicturePicker()
            }
            "OpenCamera" -> {
                val data = gson.fromJson(json, OpenCamera::class.java)
                val imageUrl = data.imageUrl
                val logoUrl = data.logoUrl
                val copyrightUrl = data.copyrightUrl
                val arInitXRatio = data.arInitXRatio
                val arInitYRatio = data.arInitYRatio
                val arInitOffsetX = data.arInitOffsetX
                val arInitOffsetY = data.arInitOffsetY

                // The URLs and the four Float placement values reach CameraActivity as extras
                // under the same names as the JSON fields.
                val intent = Intent(context, CameraActivity::class.java)
                intent.putExtra("imageUrl", imageUrl)
                intent.putExtra("logoUrl", logoUrl)
                intent.putExtra("copyrightUrl", copyrightUrl)
                intent.putExtra("arInitXRatio", arInitXRatio)
                intent.putExtra("arInitYRatio", arInitYRatio)
                intent.putExtra("arInitOffsetX", arInitOffsetX)
                intent.putExtra("arInitOffsetY", arInitOffsetY)
                context.startActivity(intent)
            }
            "ParticleCheck" -> {
                val data = gson.fromJson(json, ParticleCheck::class.java)
                val x = data.x
                val y = data.y
                // Sends the same "particleFire" broadcast as ShotHeart, but plays no sound.
                val intent = Intent("particleFire")
                intent.putExtra("x", x)
                intent.putExtra("y", y)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            "PauseAudio" -> {
                val ch = gson.fromJson(json, PauseAudio::class.java).ch
                val channel = channels[ch]
                if (channel is PlatformRuntimeAudio.AudioChannel) {
                    // Pausing keeps the player and its map entry, so ResumeAudio can continue from
                    // the same position.
                    channel.player.playWhenReady = false
                    val event = gson.toJson(PlatformRuntimeAudio.AudioStateEvent(ch, "pause"))
                    sendEvent("AudioState", event)
                } else {
                    Log.e(PlatformRuntimeAudio.TAG, "Unknown ch: $ch")
                }
            }
            "PurchaseProduct" -> {
                val data = gson.fromJson(json, PurchaseProduct::class.java)
                val productItem = data.productItem

                // Only the product's androidName reaches the host's purchase call.
                activityHost.purchaseProduct(productItem.androidName)
            }
            else -> {
                // Unknown types get no reply event, so the page receives no answer to them.
                Log.e(TAG, "unknown messageType: $messageType")
            }
        }
    }

    /**
     * Called by the page as it initialises, to report its progress.
     */
    @JavascriptInterface
    fun scriptInitStatus(status: String, completed: Boolean, error: Boolean) {
        // Only the first completed report calls showWebView. scriptReady is never cleared, so
        // later reports have no effect, and the status and error values are never read.
        if (completed && !scriptReady) {
            scriptReady = true
            activityHost.showWebView()
        }
    }

    @Keep
    data class ScriptInitStatus(val status: String, val completed: Boolean, val error: Boolean)

    @Keep
    data class SignInWithApple(val url: String, val token: String)

    @Keep
    data class PicturePicker(val base64String: String)

    @Keep
    data class OpenBrowser(val url: String)

    @Keep
    data class OpenShareExtension(val tagTour: String, val tagSpot: String, val spotUrl: String)

    /**
     * Gson converts the JSON numbers to Float for the four AR placement values.
     */
    @Keep
    data class OpenCamera(val imageUrl: String, val logoUrl: String, val copyrightUrl: String, val arInitXRatio: Float, val arInitYRatio: Float, val arInitOffsetX: Float, val arInitOffsetY: Float)

    @Keep
    data class ParticleCheck(val x: Double, val y: Double)

    @Keep
    data class ShotHeart(val x: Double, val y: Double)

    @Keep
    data class StartShotHearts(val x: Double, val y: Double)

    /**
     * Builds platformRuntimeEventHandler.fireEvent('name', 'arg1', …) with every value inside
     * single quotes; with no args it is just fireEvent('name').
     */
    override fun sendEvent(name: String, vararg args: String) {
        val sb = StringBuilder("platformRuntimeEventHandler.fireEvent('")
        /**
         * Backslashes are doubled before quotes and newlines are escaped, or the backslashes added
         * by those steps would be doubled too. Gson output holding a literal \n becomes \\n, which
         * the JavaScript string turns back into \n for the page's JSON parser; a name such as A'B
         * becomes A\'B.
         */
        sb.append(name.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n"))
        for (arg in args) {
            sb.append("', '")
            sb.append(arg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n"))
        }
        sb.append("')")
        scriptEvaluator.evaluate(sb.toString())
    }

    //
    // PlatformRuntime Location
    //
    private var scanner: BluetoothLeScanner? = null
    private var scanCallback: ScanCallback? = null

    @Keep
    data class StartBeacon(val uuids: List<String>)

    override fun getContext(): Context {
        return context
    }

    override fun getHost(): ActivityHost {
        return activityHost
    }

    /**
     * The setters are filled through PlatformRuntimeLocation, and StopBeacon reads both values
     * back.
     */
    override fun setScanner(value: BluetoothLeScanner?) {
        scanner = value
    }

    fun getScanner(): BluetoothLeScanner? {
        return scanner
    }

    override fun setScanCallback(value: ScanCallback?) {
        scanCallback = value
    }

    override fun getScanCallback(): ScanCallback? {
        return scanCallback
    }

    //
    // PlatformRuntime Audio
    //
    override val channels: MutableMap<String, PlatformRuntimeAudio.AudioChannel> = TreeMap()
    /**
     * The user agent comes from the package name, and this factory feeds the HLS factory that is
     * exposed as audioSourceFactory.
     */
    private val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, context.packageName))
    private val mediaSourceFactory = HlsMediaSource.Factory(dataSourceFactory)
    /**
     * One player is shared by every sound effect. playSe creates it on first use and reuses it
     * afterwards, so a new effect cuts off the previous one.
     */
    var player: SimpleExoPlayer? = null

    override fun getGson(): Gson {
        return gson
    }

    override val audioSourceFactory: HlsMediaSource.Factory
        get() = mediaSourceFactory

    /**
     * Starts the channel's current track again from its beginning, after it ended or failed.
     */
    override fun playSource(ch: String) {
        // An unknown channel name returns with no log and no event.
        val channel = channels[ch] ?: return
        channel.player.seekTo(0)
        channel.player.prepare()
    }

    @Keep
    data class StartAudio(val ch: String, val urls: List<String>, val loop: Boolean, val label: String)
    @Keep
    data class SeekAudio(val ch: String, val pos: String)
    @Keep
    data class PauseAudio(val ch: String)

    @Keep
    data class ResumeAudio(val ch: String)

    @Keep
    data class StopAudio(val ch: String)

    /**
     * Stopping restores the other channels to their own volume, releases the player, removes
     * the entry and reports "stop" through AudioState. An unknown channel is only logged.
     */
    override fun stopAudio(ch: String) {
        val channel = channels[ch]
        if (channel is PlatformRuntimeAudio.AudioChannel) {
            channel.stopped = true
            // Passing false to stop keeps the player's media, and the player is released a few
            // lines later.
            channel.player.stop(false)
            // Every other channel goes back to its own volume, whatever ducked it. With bgm at 0.7
            // ducked to 0.105 by voice, stopping any third channel lifts bgm back to 0.7 even
            // while voice still plays.
            for (otherChannel in channel.platformRuntime.channels.values) {
                if (otherChannel !== channel) {
                    otherChannel.player.volume = otherChannel.volume.toFloat()
                }
            }
            channel.player.release()
            channels.remove(ch)
            val event = gson.toJson(PlatformRuntimeAudio.AudioStateEvent(ch, "stop"))
            sendEvent("AudioState", event)
        } else {
            Log.e(PlatformRuntimeAudio.TAG, "Unknown ch: $ch")
        }
    }

    /**
     * Accepts four raw-resource names, or "" to stop. Because the when has no else branch, any
     * other name opens nothing, and dataSource.uri!! then throws.
     */
    fun playSe(name: String) {
        if (player == null) {
            this.player = SimpleExoPlayer.Builder(context).build()
        } else {
            player?.stop(false)
        }

        // The raw-resource source is opened here only so that it resolves the resource URI used
        // below.
        val dataSource = RawResourceDataSource(context)
        when (name) {
            "se_to_heart" -> {
                dataSource.open(DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.se_to_heart)))
            }
            "se_to_gun" -> {
                dataSource.open(DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.se_to_gun)))
            }
            "se_shot_heart" -> {
                dataSource.open(DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.se_shot_heart)))
            }
            "se_shot_hearts" -> {
                dataSource.open(DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.se_shot_hearts)))
            }
            "" -> {
                return
            }
        }

        // The player opens the source itself, so the descriptor opened here only to get the URI is
        // closed again.
        val uri = dataSource.uri!!
        dataSource.close()
        val mediaSource = ProgressiveMediaSource.Factory(
            RawResourceDataSourceFactory(dataSource),
            DefaultExtractorsFactory())
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy())
            .setContinueLoadingCheckIntervalBytes(1048576)
            .createMediaSource(uri)

        // playWhenReady is set before prepare, so the effect starts as soon as it has buffered.
        player?.playWhenReady = true
        player?.prepare(mediaSource)
    }

    //
    // PlatformRuntime Purchase
    //
    @Keep
    data class PurchaseRegistProducts(val productItems: List<ProductItem>)

    @Keep
    data class PurchaseProduct(val productItem: ProductItem)

    @Keep
    data class GetVersionEvent(val appVersion: String, val appVersion2: String, val osName: String, val osVersion: String)

    @Keep
    data class GetDeviceIdEvent(val deviceId: String, val platform: Int)

    /**
     * Maps response codes -2 through 8 to messages: -2 and 0 give English constant-style text and
     * the rest give Japanese text meant for the user.
     */
    fun getPurchaseMessage(responseCode: Int): String {
        val message: String
        when (responseCode) {
            -2 -> {
                message = "FEATURE_NOT_SUPPORTED"
            }
            -1 -> {
                message = "サービスが中断されました"
            }
            0 -> {
                message = "OK"
            }
            1 -> {
                message = "キャンセルしました"
            }
            2 -> {
                message = "サービスをご利用いただけません"
            }
            3 -> {
                message = "購入サービスをご利用いただけません"
            }
            4 -> {
                message = "商品がありません"
            }
            5 -> {
                message = "開発者エラー"
            }
            6 -> {
                message = "購入手続きが承認されませんでした"
            }
            7 -> {
                message = "すでに購入済です"
            }
            8 -> {
                message = "購入していません"
            }
            else -> {
                // Any code outside -2..8, such as 12 or -3, yields an empty message.
                message = ""
            }
        }
        return message
    }

    /**
     * Code 1 is reported with the fixed text "CANCEL" rather than its mapped message. Every other
     * code, including 0, sends its mapped text; code 7, for example, sends "すでに購入済です". Both
     * branches pass false and an empty string as the other two values.
     */
    fun sendPurchaseResponse(responseCode: Int) {
        if (responseCode == 1) {
            val event = gson.toJson(PlatformRuntimePurchase.PurchaseProductResponse(false, "CANCEL", ""))
            sendEvent("PurchaseProductResponse", event)
        } else {
            val message = getPurchaseMessage(responseCode)
            val event = gson.toJson(PlatformRuntimePurchase.PurchaseProductResponse(false, message, ""))
            sendEvent("PurchaseProductResponse", event)
        }
    }

}
