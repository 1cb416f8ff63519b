/*
 * Callback that delivers the chosen sex as an integer code.
 */
package com.veldedex.biansheng.ui.listener

interface OnSexSelectListener {
    fun onSelect(sex: Int)
}
