// Stand-in for the host app's component data type.
package io.dcloud.feature.uniapp.ui.action

open class AbsComponentData<T>
