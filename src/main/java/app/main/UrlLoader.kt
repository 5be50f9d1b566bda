/*
 * Fetches a URL once, as soon as the loader is constructed, running the HTTP request on an
 * AsyncTask. The body goes to successHandler; when no body comes back, errorHandler is called with
 * code -1 and a fixed message. FetchTask takes its method, URL and optional body as positional
 * arguments and reports through a single nullable-string callback on the main thread.
 */
package app.main

import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class UrlLoader(
    targetUrl: String,
    private val successHandler: (result: String) -> Unit,
    private val errorHandler: (errorCode: Int, errorMessage: String) -> Unit,
) {

    class FetchTask(private val callback: ((response: String?) -> Unit)) : AsyncTask<String, Any, String?>() {
        private val timeoutMillis = 10000

        /**
         * Line breaks are dropped, so a body of "a\nb" comes back as "ab".
         */
        fun readStream(stream: BufferedInputStream) =
                with(BufferedReader(InputStreamReader(stream))) {
                    StringBuilder().apply {
                        forEachLine {
                            append(it)
                        }
                    }.toString()
                }

        override fun doInBackground(vararg args: String?): String? {
            // The arguments are the method, the URL and then the request body, and the body is
            // read only for POST.
            val params = args as Array<String>
            val url = URL(params[1])
            val conn = url.openConnection() as HttpURLConnection
            conn.readTimeout = timeoutMillis
            conn.connectTimeout = timeoutMillis
            conn.requestMethod = params[0]
            if (params[0] == "POST") {
                conn.instanceFollowRedirects = false
                conn.doOutput = true
                conn.doInput = true
                conn.useCaches = false
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }

            try {
                if (params[0] == "POST") {
                    conn.connect()
                    val os = conn.outputStream
                    with(BufferedWriter(OutputStreamWriter(os, "UTF-8"))) {
                        write(params[2])
                        flush()
                        close()
                    }
                    os.close()
                }

                val responseCode = conn.responseCode
                // Any status but 200, including other 2xx codes, yields null.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    println("ERROR ${responseCode}")
                    return null
                }

                return readStream(BufferedInputStream(conn.inputStream))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                conn.disconnect()
            }
            // This is reached only after an exception, and the connection has already been closed
            // by finally.
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            callback(result)
        }

    }

    init {
        FetchTask { result ->
            when (result) {
                // Null covers both a non-200 status and any thrown exception, so the two cannot be
                // told apart here.
                null -> errorHandler(-1, "未定義エラー")
                else -> successHandler(result)
            }
        }.execute("GET", targetUrl)
    }

}
