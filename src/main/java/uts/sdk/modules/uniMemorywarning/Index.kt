package uts.sdk.modules.uniMemorywarning

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import io.dcloud.uts.numberEquals

var listeners: UTSArray<UTSCallback> = UTSArray()
var activityDestroyHooked = false

val onAppTrimMemoryListener = {
	level: Number ->
	for (fn in listeners) {
		fn(_uO("level" to level))
	}
};

fun onMemoryWarning(callback: UTSCallback) {
	// The trim-memory hook is registered only when the list goes from empty to
	// non-empty and the destroy hook once, so adding more callbacks never registers them twice.
	if (numberEquals(listeners.length, 0)) {
		UTSAndroid.onAppTrimMemory(onAppTrimMemoryListener);
		
		if (!activityDestroyHooked) UTSAndroid.onAppActivityDestroy(fun () {
			// Activity destroy only clears the list; the trim-memory hook stays registered.
			listeners = UTSArray()
		})
		activityDestroyHooked = true
	}
	listeners.push(callback);
}

fun offMemoryWarning(callback: UTSCallback?) {
	if (callback == null) {
		listeners = UTSArray()
		
		// With no callback given, every listener is dropped and all trim-memory hooks are removed.
		UTSAndroid.offAppTrimMemory(null);
		
		return
	}
	
	// 只移除指定回调
	val index = listeners.indexOf(callback);
	if (index > -1) {
		listeners.splice(index, 1);
	}
	
	if (numberEquals(listeners.length, 0)) {
		// The shared listener is removed once the last callback is gone, so the next
		// onMemoryWarning call registers it again.
		UTSAndroid.offAppTrimMemory(onAppTrimMemoryListener);
	}
}

fun onMemoryWarningByJs(callback: UTSCallback) {
	onMemoryWarning(callback);
}

fun offMemoryWarningByJs(callback: UTSCallback?) {
	offMemoryWarning(callback);
}
