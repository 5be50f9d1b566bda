/*
 * The activity hosts a WebView page and bridges it to native features: it loads the start URL,
 * exposes JSBridge and a PlatformRuntime to the page, and sends results back as named events with
 * JSON payloads through PlatformRuntime.sendEvent. Native input arrives by three routes: local
 * broadcasts from LocationService and the particle actions, activity results from the in-app
 * update flow and the image chooser, and billing callbacks from PurchaseBaseActivity. Several
 * operations take two steps and keep state in fields between the calls: registerProducts stores
 * pendingProducts for onBillingSetupFinished, purchaseProduct stores pendingSku for
 * onAcknowledgePurchaseResponse, requestPermissions stores pendingPermissionRequest for
 * onRequestPermissionsResult, and serviceBound ties the location service binding to onStart and
 * onStop.
 */
package jp.draratro.soundar.nijimeguri

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.location.Location
import android.net.http.SslError
import android.os.Bundle
import android.os.IBinder
import android.util.Base64
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.google.gson.Gson
import app.main.ActivityHost
import app.main.ParticleReceiver
import app.particle.ParticleRenderer
import app.particle.ParticleSurfaceView
import app.particle.ParticleUpdateTask
import app.billing.ui.PurchaseBaseActivity
import jp.draratro.soundar.nijimeguri.purchase.ProductItem
import jp.draratro.soundar.nijimeguri.purchase.StoreProduct
import java.util.Timer

class MainActivity : PurchaseBaseActivity(), ActivityHost {
    companion object {
        /**
         * Log tag used by every Log call in this class.
         */
        @JvmStatic
        private val TAG2 = MainActivity::class.java.simpleName
    }

    @Keep
    data class PurchaseRegistProductsEvent(
        val success: Boolean,
        val message: String,
        val storeProducts: List<StoreProduct>
    )

    /**
     * Holds one permission request between requestPermissions and onRequestPermissionsResult: the
     * permissions already held, the ones asked for in the same order as the system request so
     * results can be matched by position, and the callback that receives the granted and denied
     * lists.
     */
    data class RequestAccessState(
        val alreadyGrantedPermissions: List<String>,
        val missingPermissions: List<String>,
        val callback: (List<String>, List<String>) -> Unit
    )

    /**
     * Created on first use by findCachedView; maps view ids to views so the repeated lookups in
     * onPause and onResume skip findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * The particle listeners read this to scale page coordinates to the surface and dereference it
     * with !!, so it must be set before any particleFire or particleStart broadcast arrives.
     */
    var webViewInfo: JSBridge.WebViewInfo? = null
    private var webView: WebView? = null

    private var particleEffect: ParticleSurfaceView? = null

    /**
     * One-shot hook: onBillingSetupFinished sets it just before querySkuDetails, and
     * onSkuDetailsResponse invokes and clears it. If it is null when details arrive, the product
     * list is dropped.
     */
    private var productsCallback: ((List<StoreProduct>) -> Unit)? = null
    var pendingProducts: List<ProductItem>? = null
    var pendingSku: String? = null
    var pendingPermissionRequest: RequestAccessState? = null

    /**
     * Null until onCreate finishes. Every event to the page goes through ?. on this field, so
     * callbacks that arrive earlier send nothing.
     */
    @JvmField var platformRuntime: PlatformRuntime? = null

    /**
     * One Gson instance, also returned by getGson(), builds every JSON payload here.
     */
    @JvmField val gson = Gson()

    override fun getGson(): Gson = gson

    /**
     * True from startLocationService until stopLocationService; onStart and onStop bind and unbind
     * only while it is set.
     */
    private var serviceBound: Boolean = false

    private val locationReceiver = LocationReceiver()
    private val particleReceivers = ArrayList<ParticleReceiver>()

    /**
     * Both callbacks do nothing, so the binder is never read here; every bindService and
     * unbindService call uses this one object.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        }

        override fun onServiceDisconnected(className: ComponentName?) {
        }
    }

    /**
     * Turns each location broadcast into an "UpdateLocation" event carrying latitude, longitude
     * and the timestamp string the service sent.
     */
    inner class LocationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.apply {
                // The as Location and as String casts throw if the broadcast lacks either extra,
                // so LocationService must always put both.
                val location = getParcelableExtra<Location>(LocationService.extraLocation) as Location
                val timestamp = getStringExtra(LocationService.extraTimestamp) as String

                platformRuntime?.let {
                    val gpsEventJSON = gson.toJson(
                        PlatformRuntimeLocation.GpsEvent(
                        location.latitude,
                        location.longitude,
                        timestamp
                    )
                    )
                    it.sendEvent("UpdateLocation", gpsEventJSON)
                }
            }
        }
    }

    /**
     * Identifies the update flow's result in onActivityResult; it must differ from
     * picturePickerRequestCode.
     */
    private val updateRequestCode = 101
    private val appUpdateManager by lazy { AppUpdateManagerFactory.create(this) }

    /**
     * Fetches update info asynchronously and starts an IMMEDIATE update only when the caller's
     * predicate accepts it; the outcome returns to onActivityResult under updateRequestCode. Two
     * predicates are used: checkForAppUpdate and a failed update require UPDATE_AVAILABLE with
     * IMMEDIATE allowed, while onResume requires DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, which
     * resumes an immediate update left unfinished. Only a success listener is attached, so a
     * failed info query does nothing.
     */
    @SuppressLint("CheckResult")
    private fun checkForUpdate(requirement: (AppUpdateInfo) -> Boolean) {
        val infoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo

        infoTask.addOnSuccessListener { appUpdateInfo ->
            if (requirement.invoke(appUpdateInfo)) {
                Log.i(TAG2, "update available")
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo, AppUpdateType.IMMEDIATE,
                    this,
                    updateRequestCode
                )
            } else {
                Log.i(TAG2, "update unavailable")
            }
        }
    }

    /**
     * Identifies the image chooser's result in onActivityResult.
     */
    private val picturePickerRequestCode = 111

    /**
     * Two request codes arrive here: updateRequestCode from the update flow, and
     * picturePickerRequestCode from the image chooser started in openPicturePicker().
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == updateRequestCode) {
            // アップデート失敗時は再度確認し、成功時はタスクを終了する
            if (resultCode != Activity.RESULT_OK) {
                // Uses the same predicate as checkForAppUpdate, so the prompt returns for as long
                // as the update stays available; the return skips finishAndRemoveTask.
                checkForUpdate { info -> info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) }
                return
            }

            finishAndRemoveTask()
        } else if (requestCode == picturePickerRequestCode) {
            when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    return
                }
                // Each early return below leaves the page without any event, so the page only
                // hears about a successful pick.
                Activity.RESULT_OK -> {
                    if (data == null) {
                        Log.w(TAG2, "data is null")
                        return
                    }

                    val uri = data.data
                    if (uri == null) {
                        Log.w(TAG2, "uri is null")
                        return
                    }

                    val input = contentResolver.openInputStream(uri)
                    if (input == null) {
                        Log.w(TAG2, "input is null")
                        return
                    }

                    // Reads the whole image into memory; use closes the stream even if reading
                    // throws.
                    val bytes = input.use { stream ->
                        stream.readBytes()
                    }

                    // NO_WRAP leaves out line breaks, so the text fits in one JSON string. Every 3
                    // bytes become 4 characters, so a 3 MB picture becomes a 4 MB string.
                    val pictureBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP)

                    platformRuntime?.let {
                        it.sendEvent("PicturePicker", gson.toJson(
                            PlatformRuntime.PicturePicker(
                            pictureBase64
                        )
                        ))
                    }
                    return
                }
                else -> {
                    // Result codes other than OK and CANCELED are only logged.
                    Log.w(TAG2, "resultCode = $resultCode (requestCode = $requestCode)")
                }
            }
        }
    }

    /**
     * Once the runtime exists, the back key only raises a "BackButton" event and the page decides.
     * performBackButton() is the path to the default back action.
     */
    override fun onBackPressed() {
        // A local copy lets the null check and the call see the same value, since a mutable
        // property cannot be smart-cast.
        val runtime = platformRuntime
        if (runtime != null) {
            runtime.sendEvent("BackButton")
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("ClickableViewAccessibility", "PrivateResource", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // スプラッシュ画面を表示
        findViewById<View>(R.id.splashView).apply {
            // The splash starts transparent and fades in over 250 ms. onPageFinished or
            // showWebView later fades the WebView over it and hides it.
            alpha = 0.0f
            animate().alpha(1.0f).setDuration(250).setInterpolator(AccelerateInterpolator())
        }

        // ステータスバーを隠す
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        //WebVIewの設定
        val webView: WebView = findViewById(R.id.webView0)
        webView.webViewClient = object : WebViewClient() {
            // this: WebViewClient

            private var loaded = false

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)

                // ロード終了状態に遷移するときのみ処理
                if (!loaded) {
                    loaded = true
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Log.w(TAG2, "onReceivedError: $errorCode, $description, $failingUrl")
                super.onReceivedError(view, errorCode, description, failingUrl)

            }

            // Runs after every finished page load, not just the first. It reveals the WebView and
            // then injects two scripts whose order matters.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                // Fades the WebView in from transparent over 250 ms and hides the splash only when
                // the fade ends, so no blank frame shows between them.
                this@MainActivity.runOnUiThread {
                    window.decorView.setBackgroundColor(Color.WHITE)

                    findViewById<WebView>(R.id.webView0).apply {
                        visibility = View.VISIBLE
                        alpha = 0.0f
                    }.animate().alpha(1.0f)
                            .setDuration(250)
                            .setInterpolator(AccelerateInterpolator())
                            .withEndAction {
                                findViewById<View>(R.id.splashView).apply {
                                    visibility = View.GONE
                                }
                            }
                }

                // Registers a listener that passes the detail of every popState event to
                // JSBridge.echoResponse. It must run before the dispatch below, or that event
                // would find no listener.
                webView.loadUrl(
                    "javascript:window.addEventListener('popState', " +
                    "function (event) { JSBridge.echoResponse(event.detail) }, false)"
                )

                // Dispatches a popState event whose detail is a JSON string built in the page. For
                // a 360 by 640 viewport it is {"type":"webViewInfo", "width":360, "height":640}.
                // The triple escapes become \" in the script, so the detail text holds plain
                // quotes. Through the listener above, this reports the page's viewport size to
                // JSBridge.
                webView.loadUrl(
                    "javascript:(function(w){w.dispatchEvent(new CustomEvent(\"popState\", " +
                    "{detail:\"{\\\"type\\\":\\\"webViewInfo\\\", \\\"width\\\":\" + w.innerWidth + \", " +
                    "\\\"height\\\":\" + window.innerHeight + \"}\"}" +
                    "))})(window)"
                )
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                super.onReceivedSslError(view, handler, error)
            }
        }

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // JavaScript must be enabled for both interfaces and for the injected scripts. The page
        // reaches this object as window.JSBridge.
        webView.addJavascriptInterface(JSBridge(this), "JSBridge")

        webSettings.domStorageEnabled = true // localStorageを有効化

        // platformRuntime用の処理↓
        val jsExecutor = object: PlatformRuntime.ScriptEvaluator {

            // evaluateJavascript must run on the UI thread, so evaluate posts there and any thread
            // can call it. The null callback discards the script's result.
            override fun evaluate(script: String) {
                this@MainActivity.runOnUiThread {
                    webView.evaluateJavascript(script, null)
                }
            }
        }

        // Both interfaces are added before loadUrl, because an added interface only becomes
        // visible to pages loaded afterwards.
        val platformRuntime = PlatformRuntime(jsExecutor, this, this)

        // JavascriptからPlatformRuntimeを呼出す用
        webView.addJavascriptInterface(platformRuntime, "platformRuntime")
        // platformRuntime用の処理↑

        val url = getString(R.string.initUrl)
        Log.i(TAG2, "initUrl = $url")
        webView.loadUrl(url)

        this.webView = webView

        this.platformRuntime = platformRuntime

        // Receives LocationService's broadcasts until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(locationReceiver, IntentFilter(LocationService.broadcastAction))

        val surfaceView: SurfaceView = findViewById(R.id.surfaceView)
        // The renderer draws on the surface view; its timer field drives the repeating effect
        // started by particleStart.
        particleEffect = ParticleRenderer(this, surfaceView)

        // particle bridge
        listOf("particleFire", "particleStart").forEach { event ->
            val receiver = ParticleReceiver().apply {
                // Rescales page coordinates to surface pixels in place. For example, posX 100 on a
                // 360-wide page over a 1080-wide surface becomes 1080 * 100 / 360 = 300, and toInt
                // drops any fraction. particleFire spawns the particle once. particleStart cancels
                // any running timer and starts a new one that runs ParticleUpdateTask at once and
                // then every 100 ms, so at most one repeating effect runs.
                particleListener = { name, particle ->
                    particle.posX = (surfaceView.width.toDouble() * particle.posX / webViewInfo!!.width).toInt()

                    particle.posY = (surfaceView.height.toDouble() * particle.posY / webViewInfo!!.height).toInt()

                    if (name == "particleFire") {
                        particleEffect?.spawnParticle(particle)
                    } else {
                        particleEffect?.apply {
                            timer?.cancel()
                            timer = null

                            timer = Timer()
                            timer?.schedule(ParticleUpdateTask(this, particle), 0L, 100L)
                        }
                    }
                }
            }

            val filter = IntentFilter().apply {
                addAction(event)
            }

            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
            // Each receiver is kept so onDestroy can unregister it.
            particleReceivers.add(receiver)
        }

        // particleStop
        val receiver = ParticleReceiver().apply {
            // This receiver has only a stop action: both particleStop and particleActivity cancel
            // and clear the repeating timer.
            stopAction = {
                particleEffect?.apply {
                    timer?.cancel()
                    timer = null
                }
            }
        }

        val filter = IntentFilter().apply {
            addAction("particleStop")
            addAction("particleActivity")
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        particleReceivers.add(receiver)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver)
        // The particle receivers and the repeating heart task end with the screen.
        particleReceivers.forEach { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        particleEffect?.timer?.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()

        // The surface is hidden while the activity is paused and shown again in onResume.
        findCachedView(R.id.surfaceView).apply {
            visibility = View.INVISIBLE
        }
    }

    /**
     * Matches grantResults to missingPermissions by position, because that list is the array
     * passed to ActivityCompat.requestPermissions; requestCode is not checked. Example: CAMERA is
     * already held, RECORD_AUDIO and ACCESS_FINE_LOCATION are missing, and the results are GRANTED
     * and DENIED, so the callback gets [CAMERA, RECORD_AUDIO] and [ACCESS_FINE_LOCATION]. If
     * grantResults is empty, zip yields nothing, so only the permissions already held are reported
     * and the denied list is empty.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val grantResultsBools = grantResults.toList().map { it == PackageManager.PERMISSION_GRANTED }

        pendingPermissionRequest?.let { pendingRequest ->
            val currentlyGrantedPermissions = pendingRequest.alreadyGrantedPermissions
            val nowGranted = pendingRequest.missingPermissions.zip(grantResults.toList())
                .filter { (_, result) -> result == PackageManager.PERMISSION_GRANTED }
                .map { (permission, _) -> permission }

            val allGrantedPermissions = currentlyGrantedPermissions.toMutableList().apply {
                addAll(nowGranted)
            }

            val nowRevoked = pendingRequest.missingPermissions.zip(grantResults.toList())
                .filter { (_, result) -> result == PackageManager.PERMISSION_DENIED }
                .map { (permission, _) -> permission }

            pendingRequest.callback(allGrantedPermissions, nowRevoked)

            // Cleared so that a later result with no stored request does nothing.
            pendingPermissionRequest = null
        }
    }

    override fun onResume() {
        super.onResume()

        // Only an immediate update left unfinished is resumed here; a newly available update waits
        // for checkForAppUpdate.
        checkForUpdate { info -> info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS }

        webView?.onResume()

        findCachedView(R.id.surfaceView).apply {
            visibility = View.VISIBLE
        }
    }

    override fun onPurchaseError(responseCode: Int) {
        Log.w(TAG2, "onPurchaseError")

        // Passes the raw billing response code on to the runtime.
        this.platformRuntime?.sendPurchaseResponse(responseCode)
    }

    /**
     * Reports failure with "CANCEL" and an empty sku, whichever sku was cancelled.
     */
    override fun onUserCanceled(sku: String) {
        Log.w(TAG2, "onUserCanceled")

        platformRuntime?.let {
            it.sendEvent("PurchaseProductResponse", gson.toJson(
                PlatformRuntimePurchase.PurchaseProductResponse(false, "CANCEL", "")
            ))
        }
    }

    /**
     * Converts each SkuDetails into a StoreProduct whatever responseCode is. priceAmountMicros
     * divided by 1000 gives thousandths of the currency unit, so 120,000,000 micros (120 units)
     * becomes 120000.
     */
    override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>) {
        val products = skuDetailsList.map { skuDetails ->
            StoreProduct(
                "android",
                skuDetails.title,
                skuDetails.sku,
                (skuDetails.priceAmountMicros / 1000).toInt(),
                true
            )
        }

        productsCallback?.invoke(products)

        // Cleared after one use, so each query's result needs a fresh callback from
        // onBillingSetupFinished.
        productsCallback = null
    }

    /**
     * Does nothing unless registerProducts stored a list first. On an OK setup, the event reports
     * success whatever the store returns, with a message only when the product list is empty. Any
     * other code shows a dialog with the code's name from responseCodeToString.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode

        // products
        pendingProducts?.let { items ->
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                productsCallback = { products ->
                    platformRuntime?.sendEvent(
                        "PurchaseRegistProductsEvent",
                        gson.toJson(
                            PurchaseRegistProductsEvent(
                                true,
                                if (products.isEmpty())
                                    "Google Play側のストアにつながりませんでした"
                                else
                                    "",
                                products
                            )
                        )
                    )
                }

                // Items whose androidName is empty are left out of the query.
                querySkuDetails(items.filter { product -> product.androidName != "" }.map { it.androidName })
            } else {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("afterBillingSetup")
                    .setMessage(responseCodeToString(responseCode))
                    .setPositiveButton("いいえ") { _, _ -> }
                    .show()
            }

            // Cleared on either outcome, so a later setup queries again only if registerProducts
            // is called again.
            pendingProducts = null
        }
    }

    override fun onPurchasedProductNotFound() {
        platformRuntime?.let {
            it.sendEvent("PurchaseProductResponse", it.gson.toJson(
                PlatformRuntimePurchase.PurchaseProductResponse(
                false,
                "Playストアに商品がみつかりませんでした",
                ""
            )
            ))
        }
    }

    /**
     * The success response carries the consumed sku, so the page learns which product completed.
     */
    override fun onConsumed(sku: String) {
        platformRuntime?.let {
            it.sendEvent("PurchaseProductResponse", it.gson.toJson(
                PlatformRuntimePurchase.PurchaseProductResponse(true, "success", sku)
            ))
        }
    }

    /**
     * pendingSku is set by purchaseProduct. After a successful acknowledge it is consumed;
     * otherwise the code is reported. It is cleared in both cases.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // If purchaseProduct never set pendingSku, an OK acknowledge consumes nothing and
            // sends no event.
            pendingSku?.let { sku ->
                consumePurchase(sku)
            }
        } else {
            platformRuntime?.sendPurchaseResponse(responseCode)
        }

        pendingSku = null
    }

    /**
     * Looks each id up with findViewById once and then serves it from the cache for the activity's
     * lifetime. This suits views that are never replaced, such as the surface view.
     */
    fun findCachedView(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView = viewCache!![id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }

        return cachedView
    }

    override fun querySkuDetails(skuList: List<String>) {
        super.querySkuDetails(skuList)
    }

    /**
     * Gives the name of each listed billing response code; any other code yields an empty string.
     */
    override fun responseCodeToString(responseCode: Int) = when (responseCode) {
        BillingClient.BillingResponseCode.OK -> "OK"
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
        BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        BillingClient.BillingResponseCode.ERROR -> "ERROR"
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        else -> ""
    }

    override fun startLocationService() {
        // serviceBound prevents starting and binding the service twice. stopLocationService()
        // resets it.
        if (!serviceBound) {
            serviceBound = true

            Intent(this, LocationService::class.java).also { intent ->
                startService(intent)
                // startService keeps the service running after unbinding; the binding attaches it
                // to this activity until onStop.
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Asks only for what is not yet granted. Duplicates are dropped first, so [A, A, B] becomes
     * [A, B] in first-seen order. If nothing is missing, including an empty list, the callback
     * runs at once with an empty denied list and no dialog appears. Otherwise the state is stored
     * and the system dialog opens with request code 0. A second call before the answer replaces
     * the stored state, so only the latest callback runs.
     */
    override fun requestPermissions(permissions: List<String>, callback: (List<String>, List<String>) -> Unit) {
        val grantedPermissions = mutableListOf<String>()
        val missingPermissions = mutableListOf<String>()
        val processedPermissions = permissions.toMutableSet()

        processedPermissions.distinct().forEach { permission: String ->
            val result = ContextCompat.checkSelfPermission(this, permission)
            if (result == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission)
            } else {
                missingPermissions.add(permission)
            }
        }

        if (missingPermissions.isEmpty()) {
            callback(grantedPermissions, emptyList())
        } else {
            this.pendingPermissionRequest = RequestAccessState(grantedPermissions, missingPermissions, callback)

            ActivityCompat.requestPermissions(this, missingPermissions.toTypedArray(), 0)
        }
    }

    /**
     * Keeps the sku so that onAcknowledgePurchaseResponse can consume it once billing reconnects.
     */
    override fun purchaseProduct(sku: String) {
        super.purchaseProduct(sku)
        pendingSku = sku
    }

    /**
     * Starts an update only when one is available and the immediate type is allowed.
     */
    override fun checkForAppUpdate() {
        checkForUpdate { info -> info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) }
    }

    override fun onStart() {
        // Rebinds on return to the foreground only if the service was started and not stopped
        // since.
        if (serviceBound) {
            Intent(this, LocationService::class.java).also { intent ->
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        }

        super.onStart()
    }

    override fun onStop() {
        // Unbinds while the activity is hidden; the started service keeps running until
        // stopLocationService.
        if (serviceBound) {
            unbindService(serviceConnection)
        }

        super.onStop()
    }

    /**
     * Stops the service outright. After this, onStart does not rebind until startLocationService
     * runs again.
     */
    override fun stopLocationService() {
        if (serviceBound) {
            serviceBound = false

            unbindService(serviceConnection)
            stopService(Intent(this, LocationService::class.java))
        }
    }

    /**
     * Only stores the list. The query happens in onBillingSetupFinished.
     */
    override fun registerProducts(products: List<ProductItem>) {
        pendingProducts = products
    }

    override fun connectBilling() {
        super.connectBilling()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Runs the default back action that onBackPressed withholds once the runtime exists.
     * runOnUiThread lets this be called from a thread other than the UI thread.
     */
    override fun performBackButton() {
        runOnUiThread {
            super.onBackPressed()
        }
    }

    /**
     * Repeats the reveal done in onPageFinished. If called after the splash is gone, it fades the
     * WebView in again from transparent.
     */
    override fun showWebView() {
        runOnUiThread {
            window.decorView.setBackgroundColor(Color.WHITE)

            findViewById<WebView>(R.id.webView0).apply {
                visibility = View.VISIBLE
                alpha = 0.0f
            }.animate().alpha(1.0f)
                    .setDuration(250)
                    .setInterpolator(AccelerateInterpolator())
                    .withEndAction {
                        findViewById<View>(R.id.splashView).apply {
                            visibility = View.GONE
                        }
                    }
        }
    }

    /**
     * Opens an image chooser. The result comes back in onActivityResult under
     * picturePickerRequestCode and is sent as a "PicturePicker" event. EXTRA_LOCAL_ONLY limits the
     * choice to content already on the device.
     */
    override fun openPicturePicker() {
        Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream, which
            // onActivityResult needs for openInputStream.
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)

            startActivityForResult(Intent.createChooser(this, "アイコンを選択"), picturePickerRequestCode)
        }
    }
}
