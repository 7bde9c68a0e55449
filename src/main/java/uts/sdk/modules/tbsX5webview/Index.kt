/*
 * Wraps one TbsX5WebviewApi to check and install the X5 web kernel and to restart or end the app,
 * and adds JS variants of each call. Status checks return JSON strings, which are parsed into
 * UTSJSONObject. Kernel loading takes the four lambdas in X5WebviewDownLoadResult, and
 * MyTbsX5WebviewDownLoadCallback hands them to the API. The ByJs versions build those lambdas from
 * the UTSCallback fields of X5WebviewDownLoadResultJSONObject.
 */
package uts.sdk.modules.tbsX5webview

import com.shimio.utsuniplugin.tbs.TbsX5WebviewApi
import com.shimio.utsuniplugin.tbs.TbsX5WebviewDownLoadCallback

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// 初始化 TbsX5WebviewApi
var tbsX5WebviewApi: TbsX5WebviewApi = TbsX5WebviewApi(UTSAndroid.getAppContext())

/**
 * 检查是否可以加载 X5 内核
 */
fun canLoadX5(): UTSJSONObject {
	// The string is asserted non-null and the parsed value is cast, so a null result or JSON that
	// is not an object throws.
	return JSON.parse(tbsX5WebviewApi.canLoadX5()!!) as UTSJSONObject
}

/**
 * 检查设备 CPU 架构
 */
fun checkAbiType(): UTSJSONObject {
	return JSON.parse(tbsX5WebviewApi.checkAbiType()!!) as UTSJSONObject
}

/**
 * 强制停止并重启应用
 */
fun forceStopAndRestartApp() {
	tbsX5WebviewApi.forceStopAndRestartApp()
}

/**
 * 结束当前进程
 */
fun killProcess() {
	// Kills the current process by its own pid. Unlike forceStopAndRestartApp, nothing here starts
	// the app again.
	android.os.Process.killProcess(android.os.Process.myPid())
}

/**
 * 从 URL 加载 X5 内核
 */
fun loadUrl(x5Version: Int, x5Url: String, x5WebviewDownLoadResult: X5WebviewDownLoadResult) {
	// Each call makes a new adapter, so each load reports only to the result passed with it.
	tbsX5WebviewApi.loadUrl(x5Version, x5Url, MyTbsX5WebviewDownLoadCallback(x5WebviewDownLoadResult))
}

/**
 * 从本地路径加载 X5 内核
 */
fun loadLocal(x5Version: Int, x5Path: String, x5WebviewDownLoadResult: X5WebviewDownLoadResult) {
	tbsX5WebviewApi.loadLocal(x5Version, x5Path, MyTbsX5WebviewDownLoadCallback(x5WebviewDownLoadResult))
}

// JS专用

fun canLoadX5ByJs(): UTSJSONObject {
	return canLoadX5()
}

fun checkAbiTypeByJs(): UTSJSONObject {
	return checkAbiType()
}

fun forceStopAndRestartAppByJs() {
	forceStopAndRestartApp()
}

fun killProcessByJs() {
	killProcess()
}

fun loadUrlByJs(x5Version: Int, x5Url: String, x5WebviewDownLoadResult: X5WebviewDownLoadResultJSONObject) {
	// Each lambda passes its arguments unchanged to the matching UTSCallback. For example, a
	// progress of 40 reaches onProgressUpdate as 40.
	loadUrl(x5Version, x5Url, X5WebviewDownLoadResult({ progress: Int ->
		x5WebviewDownLoadResult.onProgressUpdate(progress)
	}, { message: String ->
		x5WebviewDownLoadResult.success(message)
	}, { code: Int, message: String ->
		x5WebviewDownLoadResult.error(code, message)
	}, { canLoad: Boolean ->
		x5WebviewDownLoadResult.isCanLoadX5(canLoad)
	}))
}

fun loadLocalByJs(x5Version: Int, x5Path: String, x5WebviewDownLoadResult: X5WebviewDownLoadResultJSONObject) {
	loadLocal(x5Version, x5Path, X5WebviewDownLoadResult({ progress: Int ->
		x5WebviewDownLoadResult.onProgressUpdate(progress)
	}, { message: String ->
		x5WebviewDownLoadResult.success(message)
	}, { code: Int, message: String ->
		x5WebviewDownLoadResult.error(code, message)
	}, { canLoad: Boolean ->
		x5WebviewDownLoadResult.isCanLoadX5(canLoad)
	}))
}

class X5WebviewDownLoadResult(
	val onProgressUpdate: (Int) -> Unit,
	val success: (String) -> Unit,
	val error: (Int, String) -> Unit,
	val isCanLoadX5: (Boolean) -> Unit
)

open class X5WebviewDownLoadResultJSONObject(
	val onProgressUpdate: UTSCallback,
	val success: UTSCallback,
	val error: UTSCallback,
	val isCanLoadX5: UTSCallback
) : UTSJSONObject()

/**
 * Pure delegation: each event the API fires goes unchanged to the same-named lambda in result.
 */
class MyTbsX5WebviewDownLoadCallback(private val result: X5WebviewDownLoadResult) : TbsX5WebviewDownLoadCallback {
	override fun onProgressUpdate(progress: Int) = result.onProgressUpdate(progress)
	override fun success(message: String) = result.success(message)
	override fun error(code: Int, message: String) = result.error(code, message)
	override fun isCanLoadX5(canLoad: Boolean) = result.isCanLoadX5(canLoad)
}
