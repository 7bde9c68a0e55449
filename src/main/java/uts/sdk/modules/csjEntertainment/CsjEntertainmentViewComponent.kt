/*
 * Backs a native UI component with an empty FrameLayout and offers two JS-callable methods that
 * only write a log line. It keeps no state, and NVLoad is the only method that builds a view.
 */
package uts.sdk.modules.csjEntertainment

import android.widget.FrameLayout

import com.taobao.weex.annotation.JSMethod

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.console

/**
 * 穿山甲内容组件的占位实现：不创建广告 View，仅返回空容器。
 */
open class CsjEntertainmentViewComponent : UTSComponent<FrameLayout> {

	constructor(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) : super(instance, parent, componentData)

	override fun NVLoad(): FrameLayout {
		// 只返回一个空的占位容器
		console.log("[CSJ Placeholder] NVLoad")
		// The non-null assertion throws if the Android context is absent when NVLoad runs.
		return FrameLayout(this.`$androidContext`!!)
	}

	@JSMethod(uiThread = false)
	open fun pauseVideo() {
		// 占位实现，只输出日志
		console.log("[CSJ Placeholder] pauseVideo")
	}

	@JSMethod(uiThread = false)
	open fun resumeVideo() {
		// 占位实现，只输出日志
		console.log("[CSJ Placeholder] resumeVideo")
	}

}
