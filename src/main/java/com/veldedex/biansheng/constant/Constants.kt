/*
 * Integer codes for friend-circle item layouts and message kinds, compared against values in the
 * data.
 */
package com.veldedex.biansheng.constant

object Constants {
  const val FRIEND_CIRCLE_TYPE_ONLY_WORD = 0 // 纯文字
  const val FRIEND_CIRCLE_TYPE_WORD_AND_IMAGES = 1 //文字 + 多张图
  const val FRIEND_CIRCLE_TYPE_WORD_AND_SINGLE_IMAGE = 2 //文字 + 单张图
  const val FRIEND_CIRCLE_TYPE_AD = 3 //广告

  const val MSG_TYPE_TEXT = 0
  const val MSG_TYPE_PRAISE = 1
}
