/*
 * Callback that receives the city name resolved by PresenterCustom.loadLocation.
 */
package com.veldedex.biansheng.ui.listener

interface OnLocationListener {
    fun onLocation(location: String)
}
