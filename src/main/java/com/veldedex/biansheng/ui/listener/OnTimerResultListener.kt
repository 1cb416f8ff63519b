/*
 * No-argument callback for a timer result; callers learn only that it fired.
 */
package com.veldedex.biansheng.ui.listener

interface OnTimerResultListener {
    fun onTimerResult()
}
