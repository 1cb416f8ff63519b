/*
 * Declares one callback, handleLogin, for implementers to react to a login.
 */
package com.veldedex.biansheng.ui.user

interface LoginStateListener {

    fun handleLogin()
}
