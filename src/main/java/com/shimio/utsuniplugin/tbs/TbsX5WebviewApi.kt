/*
 * Wraps the TBS SDK (QbSdk) for a host: it reports X5 core state and device ABI as JSON strings,
 * restarts the app, and installs an X5 core. loadUrl downloads on a new thread into
 * filesDir/x5core.tbs, reporting percent progress, and then hands the file to loadLocal. loadLocal
 * sets a listener on QbSdk and starts installLocalTbsCore. The result arrives later through
 * onInstallFinish.
 */
package com.shimio.utsuniplugin.tbs

import android.content.*
import android.os.*
import com.tencent.smtt.sdk.*
import com.tencent.smtt.sdk.TbsListener.ErrorCode
import org.json.JSONObject
import java.io.*
import java.net.*
import kotlin.concurrent.thread

/**
 * After an install finishes, success or error is always followed by isCanLoadX5. A missing file,
 * an HTTP status other than 200 or an IOException gives only error.
 */
interface TbsX5WebviewDownLoadCallback {
	fun onProgressUpdate(progress: Int)
	fun success(message: String)
	fun error(code: Int, message: String)
	fun isCanLoadX5(canLoad: Boolean)
}

class TbsX5WebviewApi(private val context: Context) {

	fun canLoadX5(): String? = JSONObject().put("canLoadX5", QbSdk.canLoadX5(context)).put("tbsVersion", QbSdk.getTbsVersion(context)).toString()

	/**
	 * Only the first entry of SUPPORTED_ABIS, the device's most preferred ABI, is reported.
	 */
	fun checkAbiType(): String? = JSONObject().put("abi", Build.SUPPORTED_ABIS[0]).put("is64Bit", Process.is64Bit()).toString()

	fun forceStopAndRestartApp() {
		context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
			context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
		}
		// The kill runs even when no launch intent exists, and then nothing is restarted.
		Process.killProcess(Process.myPid())
	}

	fun loadUrl(x5Version: Int, x5Url: String, callback: TbsX5WebviewDownLoadCallback) = thread {
		try {
			val connection = URL(x5Url).openConnection() as HttpURLConnection
			val status = connection.responseCode
			// A status such as 404 ends the thread here with error(404, "HTTP 404") before any
			// file is opened.
			if (status != HttpURLConnection.HTTP_OK) return@thread callback.error(status, "HTTP $status")
			val length = connection.contentLength
			val file = File(context.filesDir, "x5core.tbs")
			connection.inputStream.use { input ->
				file.outputStream().use { output ->
					val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
					var done = 0L
					generateSequence { input.read(buffer).takeIf { it >= 0 } }.forEach { count ->
						output.write(buffer, 0, count)
						done += count
						// done is a Long, so done * 100 cannot overflow for large files. For
						// example, reads of 8192 and 808 bytes of a 9000-byte body report 91 and
						// then 100. With no length, nothing is reported.
						if (length > 0) callback.onProgressUpdate((done * 100 / length).toInt())
					}
				}
			}
			loadLocal(x5Version, file.path, callback)
		} catch (e: IOException) {
			// An empty or malformed URL also lands here, since MalformedURLException is an
			// IOException.
			callback.error(ErrorCode.DOWNLOAD_THROWABLE, e.toString())
		}
	}

	fun loadLocal(x5Version: Int, x5Path: String, callback: TbsX5WebviewDownLoadCallback) {
		if (!File(x5Path).isFile) return callback.error(ErrorCode.APK_PATH_ERROR, "no file at $x5Path")
		// The listener is set on QbSdk, not passed per call, so it must be in place before
		// installLocalTbsCore starts.
		QbSdk.setTbsListener(object : TbsListener {
			override fun onDownloadFinish(code: Int) {}
			override fun onDownloadProgress(progress: Int) {}
			override fun onInstallFinish(code: Int) {
				if (code == ErrorCode.DOWNLOAD_INSTALL_SUCCESS) callback.success("installed")
				else callback.error(code, "install failed")
				callback.isCanLoadX5(QbSdk.canLoadX5(context))
			}
		})
		QbSdk.installLocalTbsCore(context, x5Version, x5Path)
	}
}
