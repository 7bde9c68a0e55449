/*
 * Exposes CSJ SDK entry points that only log: init, login and logout each call their callback at
 * once with false and "plugin not configured". The ByJs wrappers turn a UTSCallback into the
 * Kotlin callback type these functions take.
 */
package uts.sdk.modules.csjEntertainment

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console

fun prepareCSJSDK() {
	console.log("[CSJ Placeholder] prepareCSJSDK")
}

// 初始化穿山甲 SDK
fun initCSJSDK(callback: (success: Boolean, msg: String) -> Unit) {
	console.log("[CSJ Placeholder] initCSJSDK")
	callback(false, "plugin not configured")
}

// 穿山甲登录
fun csjLogin(csjSign: String, callback: (success: Boolean, msg: String) -> Unit) {
	// 签名字符串在此占位实现中未被使用
	console.log("[CSJ Placeholder] csjLogin")
	callback(false, "plugin not configured")
}

// 穿山甲登出
fun csjLogout(callback: (success: Boolean, msg: String) -> Unit) {
	console.log("[CSJ Placeholder] csjLogout")
	callback(false, "plugin not configured")
}

fun prepareCSJSDKByJs() {
	prepareCSJSDK()
}

fun initCSJSDKByJs(callback: UTSCallback) {
	// If fnJS is unset, a lambda that forwards to the UTSCallback is stored on it, so later calls
	// with the same callback reuse that lambda. The cast assumes that any function already held by
	// fnJS takes (Boolean, String).
	if (callback.fnJS == null) {
		callback.fnJS = fun(success: Boolean, msg: String) {
			callback(success, msg)
		}
	}
	initCSJSDK(callback.fnJS as (success: Boolean, msg: String) -> Unit);
}

fun csjLoginByJs(csjSign: String, callback: UTSCallback) {
	if (callback.fnJS == null) {
		callback.fnJS = fun(success: Boolean, msg: String) {
			callback(success, msg)
		}
	}
	csjLogin(csjSign, callback.fnJS as (success: Boolean, msg: String) -> Unit)
}

fun csjLogoutByJs(callback: UTSCallback) {
	if (callback.fnJS == null) {
		callback.fnJS = fun(success: Boolean, msg: String) {
			callback(success, msg)
		}
	}
	csjLogout(callback.fnJS as (success: Boolean, msg: String) -> Unit);
}
