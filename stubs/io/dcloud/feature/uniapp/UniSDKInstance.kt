// Stand-in for the host app's page instance.
package io.dcloud.feature.uniapp

import android.content.Context

open class UniSDKInstance(val context: Context?)
