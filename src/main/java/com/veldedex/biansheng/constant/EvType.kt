/*
 * String names for message-change, login and logout events.
 */
package com.veldedex.biansheng.constant

object EvType {
  const val MSG_CHANGED = "msg_changed"

  const val USER_LOGIN = "user_login"
  const val USER_LOGOUT = "user_logout"
}
