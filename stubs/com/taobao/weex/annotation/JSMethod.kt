// Stand-in for the host runtime's method annotation.
package com.taobao.weex.annotation

annotation class JSMethod(val uiThread: Boolean = true)
