// Stand-in for the host app's script runtime (io.dcloud.uts).
package io.dcloud.uts

import android.app.ActivityThread
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import org.json.JSONObject
import java.lang.reflect.Proxy

object console {
	fun log(vararg args: Any?) = println(args.joinToString(" "))
}

abstract class UTSCallback {
	var fnJS: Any? = null
	abstract operator fun invoke(vararg args: Any?): Any?
}

class UTSArray<E> : ArrayList<E>() {
	val length get() = size
	fun push(e: E) = add(e)
	/**
	 * This returns nothing, unlike script splice, which returns the removed items.
	 */
	fun splice(start: Int, count: Int) = repeat(count) { removeAt(start) }
}

open class UTSJSONObject : LinkedHashMap<String, Any?>()

fun _uO(vararg pairs: Pair<String, Any?>) = UTSJSONObject().apply { putAll(pairs) }

object JSON {
	/**
	 * Only a top-level object parses here, because an array text throws JSONException. Script
	 * JSON.parse accepts arrays.
	 */
	fun parse(text: String): Any? = JSONObject(text).let { o -> UTSJSONObject().apply { o.keys().forEach { put(it, o[it]) } } }
}

fun numberEquals(a: Number, b: Number) = a.toDouble() == b.toDouble()

object UTSAndroid {
	private val trimCallbacks = HashMap<(Number) -> Unit, ComponentCallbacks2>()

	fun getAppContext(): Application = ActivityThread.currentApplication()

	fun onAppTrimMemory(listener: (Number) -> Unit) {
		trimCallbacks.getOrPut(listener) {
			object : ComponentCallbacks2 {
				override fun onTrimMemory(level: Int) = listener(level)
				override fun onConfigurationChanged(config: Configuration) {}
				override fun onLowMemory() {}
			}.also(getAppContext()::registerComponentCallbacks)
		}
	}

	fun offAppTrimMemory(listener: ((Number) -> Unit)?) {
		for (key in listener?.let(::listOf) ?: trimCallbacks.keys.toList()) {
			trimCallbacks.remove(key)?.let(getAppContext()::unregisterComponentCallbacks)
		}
	}

	fun onAppActivityDestroy(fn: () -> Unit) = getAppContext().registerActivityLifecycleCallbacks(
		Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ActivityLifecycleCallbacks::class.java)) { _, method, _ ->
			if (method.name == "onActivityDestroyed") fn()
		} as ActivityLifecycleCallbacks
	)
}
