package jp.draratro.soundar.nijimeguri

import android.webkit.JavascriptInterface
import androidx.annotation.Keep

/**
 * The page's answers to the app's scripts, registered as "JSBridge". The popState listener that
 * onPageFinished adds passes the page's size here.
 */
class JSBridge(private val activity: MainActivity) {
    @Keep
    data class WebViewInfo(val type: String, val width: Int, val height: Int)

    /**
     * Takes {"type":"webViewInfo", "width":360, "height":640} and keeps it as the activity's
     * webViewInfo; a later answer replaces it.
     */
    @JavascriptInterface
    fun echoResponse(json: String) {
        activity.webViewInfo = activity.gson.fromJson(json, WebViewInfo::class.java)
    }
}
