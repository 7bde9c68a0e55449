// Stand-in for the host app's view component base.
package io.dcloud.uts.component

import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer

abstract class UTSComponent<T : View>(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) {
	val `$androidContext` = instance.context
	abstract fun NVLoad(): T
}
