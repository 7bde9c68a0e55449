// Stand-in for the host app's container component type.
package io.dcloud.feature.uniapp.ui.component

open class AbsVContainer<T>
