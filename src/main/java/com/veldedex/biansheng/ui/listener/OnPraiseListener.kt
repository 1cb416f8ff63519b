/*
 * Callback pair reporting the outcome of a praise action, with the new count on success.
 */
package com.veldedex.biansheng.ui.listener

interface OnPraiseListener {
    fun onPraiseSuccess(praiseNum: Int)

    fun onPraiseFail()
}
