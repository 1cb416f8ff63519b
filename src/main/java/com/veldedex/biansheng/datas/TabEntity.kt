/*
 * Adapts a title and two icon integers to the CustomTabEntity interface of the tab layout library.
 * Each getter returns its property as it stands, so changes to the mutable fields show on the next
 * call.
 */
package com.veldedex.biansheng.datas

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(
    var title: String,
    var selectedIcon: Int,
    var unSelectedIcon: Int
) : CustomTabEntity {
    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }
}
