/*
 * These Robolectric tests drive the plugin's script-facing ByJs functions the way the host would,
 * with Rec recording each callback's arguments. load builds the four X5 callbacks and blocks until
 * isCanLoadX5 or a timeout, so installs that finish on other threads can be asserted. Each test
 * gets a fresh application, so the init block rebinds the shared tbsX5WebviewApi. Example calls
 * every entry point once, reads optional x5Path and x5Url properties, and ends with restart and
 * kill.
 */
package uts.sdk.modules

import android.app.*
import android.content.*
import android.os.*
import com.shimio.utsuniplugin.tbs.TbsX5WebviewApi
import com.sun.net.httpserver.HttpServer
import com.tencent.smtt.sdk.TbsListener.ErrorCode
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.*
import java.io.File
import java.net.*
import java.util.Vector
import org.junit.Test
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import uts.sdk.modules.csjEntertainment.*
import uts.sdk.modules.tbsX5webview.*
import uts.sdk.modules.uniMemorywarning.*

// A script function as the host hands it in: prints and records each call.
class Rec(private val name: String) : UTSCallback() {
	// This is a Vector because calls can arrive from download or SDK threads while the test thread
	// reads them.
	val calls = Vector<List<Any?>>()

	// Each call is stored as its argument list, so calls.single()[0] is the first argument of the
	// only call.
	override fun invoke(vararg args: Any?) = println("$name ${args.toList()}").also { calls.add(args.toList()) }
}

// Starts a load; waits for isCanLoadX5, the last callback, a minute at most, a second after an error.
fun load(start: (X5WebviewDownLoadResultJSONObject) -> Unit) = listOf("onProgressUpdate", "success", "error", "isCanLoadX5").map(::Rec).also { (progress, success, error, canLoad) ->
	start(X5WebviewDownLoadResultJSONObject(progress, success, error, canLoad))
	// 1200 ticks of 50 ms make the minute. Once error has a call, ticks drops to at most 20, which
	// leaves about one more second for a following isCanLoadX5.
	var ticks = 1200
	while (canLoad.calls.isEmpty() && ticks-- > 0) Thread.sleep(50).also { if (error.calls.isNotEmpty()) ticks = minOf(ticks, 20) }
}

fun contentView() = CsjEntertainmentViewComponent(UniSDKInstance(RuntimeEnvironment.getApplication()), AbsVContainer<Any>(), AbsComponentData<Any>())

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
	private val app = RuntimeEnvironment.getApplication()
	private val a = Rec("a")
	private val b = Rec("b")

	// Each test has a new application.
	init {
		// Without this, tbsX5WebviewApi would keep an earlier test's application as its context.
		tbsX5WebviewApi = TbsX5WebviewApi(app)
	}

	@Test
	fun contentViewIsAnEmptyContainer() = contentView().run {
		assertEquals(listOf(app, 0), NVLoad().let { listOf(it.context, it.childCount) })
		pauseVideo()
		resumeVideo()
	}

	@Test
	fun csjJobsReportNotConfiguredAndReuseTheWrapper() {
		prepareCSJSDKByJs()
		initCSJSDKByJs(a)
		val wrapper = a.fnJS
		initCSJSDKByJs(a)
		// A second init with the same callback keeps its fnJS, so the wrapper is made once per
		// callback.
		assertSame(wrapper, a.fnJS)
		csjLoginByJs("sign", b)
		csjLogoutByJs(b)
		// Both inits report (false, "plugin not configured") to a, and login and logout report the
		// same to b.
		assertEquals(List(2) { listOf(false, "plugin not configured") }, a.calls)
		assertEquals(a.calls, b.calls)
	}

	private val level = ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
	private fun trim() = app.onTrimMemory(level)

	@Test
	fun memoryWarningReachesEachCallbackOnceUntilOffOrAnActivityIsDestroyed() {
		onMemoryWarningByJs(a)
		onMemoryWarningByJs(b)
		trim()
		// Each registered callback gets exactly one call, carrying the level in a _uO object.
		assertEquals(listOf(listOf(_uO("level" to level))), a.calls)
		assertEquals(a.calls, b.calls)
		Robolectric.buildActivity(Activity::class.java).setup().destroy()
		// After an activity is destroyed, this trim reaches neither recorder.
		trim()
		onMemoryWarningByJs(a)
		onMemoryWarningByJs(b)
		offMemoryWarningByJs(a)
		trim()
		offMemoryWarningByJs(b)
		trim()
		onMemoryWarningByJs(a)
		trim()
		offMemoryWarningByJs(null)
		trim()
		// Trace: after off(a), only b is called; after off(b), no one is; after re-adding a, only
		// a is; null removes all. That makes two calls each.
		assertEquals(listOf(2, 2), listOf(a.calls.size, b.calls.size))
		// Read by reflection from the application's private list: exactly one activity lifecycle
		// callback remains after all of these calls.
		assertEquals(1, (Application::class.java.getDeclaredField("mActivityLifecycleCallbacks").apply { isAccessible = true }[app] as List<*>).size)
	}

	@Test
	fun reportsX5CoreStateAndAbi() {
		// With no core installed under Robolectric, canLoadX5 is false and the version is 0.
		assertEquals(mapOf("canLoadX5" to false, "tbsVersion" to 0), canLoadX5ByJs())
		assertEquals(mapOf("abi" to Build.SUPPORTED_ABIS[0], "is64Bit" to Process.is64Bit()), checkAbiTypeByJs())
	}

	// What installing a file that is no core gives.
	private val installFailed = listOf(listOf(ErrorCode.APK_VERSION_ERROR, "install failed"), listOf(false))

	@Test
	fun loadLocalHandsMissingFileAndInstallErrors() {
		// Index 2 is the error recorder. A missing path gives a single APK_PATH_ERROR call.
		assertEquals(ErrorCode.APK_PATH_ERROR, load { loadLocalByJs(1, "/no/core", it) }[2].calls.single()[0])
		val core = File(app.filesDir, "core").apply { writeText("no core") }
		// drop(2) keeps error and isCanLoadX5. A text file gives APK_VERSION_ERROR and then false.
		assertEquals(installFailed, load { loadLocalByJs(1, core.path, it) }.drop(2).map { it.calls.single() })
	}

	@Test
	fun loadUrlDownloadsAndInstallsOrHandsTheHttpError() {
		// Port 0 lets the system pick a free port, which base reads back.
		val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
		// A fixed 9000-byte length lets contentLength be known, so progress can reach 100.
		server.createContext("/core") { it.sendResponseHeaders(HttpURLConnection.HTTP_OK, 9000); it.responseBody.use { body -> body.write(ByteArray(9000)) } }
		server.start()
		val base = "http://127.0.0.1:${server.address.port}"
		// HttpServer answers 404 for an unregistered path, and that status becomes the error code.
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, load { loadUrlByJs(1, "$base/none", it) }[2].calls.single()[0])
		val recs = load { loadUrlByJs(1, "$base/core", it) }
		assertEquals(listOf(100), recs[0].calls.last())
		assertEquals(installFailed, recs.drop(2).map { it.calls.single() })
		server.stop(0)
	}

	@Test
	fun restartStartsTheLaunchActivityAndKillsTheProcess() {
		val launcher = ComponentName(app, "Launcher")
		shadowOf(app.packageManager).run {
			addActivityIfNotPresent(launcher)
			addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
		}
		killProcessByJs()
		assertTrue(ShadowProcess.wasKilled(Process.myPid()))
		// Cleared so the next check proves that forceStopAndRestartAppByJs kills as well.
		ShadowProcess.clearKilledProcesses()
		forceStopAndRestartAppByJs()
		// The registered launcher is what getLaunchIntentForPackage resolves to.
		assertEquals(launcher, shadowOf(app).nextStartedActivity.component)
		assertTrue(ShadowProcess.wasKilled(Process.myPid()))
	}
}

// The start: does the host's part and calls what a page calls.
@RunWith(RobolectricTestRunner::class)
class Example {
	@Test
	fun run() {
		prepareCSJSDKByJs()
		initCSJSDKByJs(Rec("initCSJSDK"))
		csjLoginByJs("sign", Rec("csjLogin"))
		csjLogoutByJs(Rec("csjLogout"))
		contentView().run {
			println(NVLoad())
			pauseVideo()
			resumeVideo()
		}
		val warning = Rec("onMemoryWarning")
		onMemoryWarningByJs(warning)
		RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
		offMemoryWarningByJs(warning)
		println(checkAbiTypeByJs())
		println(canLoadX5ByJs())
		// Without the property, the empty path gives APK_PATH_ERROR, and the empty URL gives
		// DOWNLOAD_THROWABLE.
		load { loadLocalByJs(0, System.getProperty("x5Path", ""), it) }
		load { loadUrlByJs(0, System.getProperty("x5Url", ""), it) }
		forceStopAndRestartAppByJs()
		killProcessByJs()
	}
}
