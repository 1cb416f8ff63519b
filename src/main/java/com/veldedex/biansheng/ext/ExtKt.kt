/*
 * Small extension helpers for null-pair guarding, class-tagged logging, toasts and TabLayout tab
 * styling. In reflexWidth, work is posted to the tab layout, and each tab view's private text view
 * is reached by reflection. Each tab is then sized to its text width with 10dp side margins. A
 * listener is registered that calls updateTypeface on every selection change, so only the current
 * tab's text stays bold. Logging tags combine the receiver's simple class name with an arrow
 * suffix.
 */
@file:JvmName("ExtKt")

package com.veldedex.biansheng.ext

import android.content.Context
import android.graphics.Typeface
import android.support.design.widget.TabLayout
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.veldedex.biansheng.utils.DisplayUtils

/**
 * The block runs only when both values are non-null and receives them as non-null types; otherwise
 * nothing happens.
 */
fun <T1 : Any, T2 : Any> ifNotNull(value1: T1?, value2: T2?, bothNotNull: (T1, T2) -> Unit) {
    if (value1 != null && value2 != null) bothNotNull(value1, value2)
}

fun Any.logError(msg: String) =
    Log.e(this.javaClass.simpleName + "------->", msg)

fun Any.logMsg(msg: String) =
    Log.i(this.javaClass.simpleName + "------->", msg)


// Sizes each tab to its text width via reflection on the tab's private mTextView
fun TabLayout.reflexWidth() {
    // Posting delays the work until the view's queued layout has run, so text views usually report
    // real widths.
    post {
        try {
            // Relies on the first child being the LinearLayout that holds the tab views.
            val mTabStrip = getChildAt(0) as LinearLayout
            val padding = DisplayUtils.dp2px(context, 10f)
            val childCount = mTabStrip.childCount
            for (i in 0 until childCount) {
                val tabView = mTabStrip.getChildAt(i)
                val textViewField = tabView.javaClass.getDeclaredField("mTextView")
                textViewField.isAccessible = true
                val mTextView = textViewField.get(tabView) as TextView
                updateTypeface(mTabStrip, selectedTabPosition)
                tabView.setPadding(0, 0, 0, 0)
                var width = mTextView.width
                // Text not yet laid out reports zero, so it is measured with unspecified specs to
                // get its natural width.
                if (width == 0) {
                    mTextView.measure(0, 0)
                    width = mTextView.measuredWidth
                }
                val params = tabView.layoutParams as LinearLayout.LayoutParams
                params.width = width
                // Each tab gets 10dp on both sides, so neighbouring texts end up 20dp apart.
                params.leftMargin = padding
                params.rightMargin = padding
                tabView.layoutParams = params
                tabView.invalidate()
            }
            // All three callbacks restyle from selectedTabPosition rather than from the tab
            // argument.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                    if (tab != null) updateTypeface(mTabStrip, selectedTabPosition)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                    if (tab != null) updateTypeface(mTabStrip, selectedTabPosition)
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {

                    if (tab != null) updateTypeface(mTabStrip, selectedTabPosition)
                }

            })
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

}

// Bold for the selected tab's text, normal for the others
private fun updateTypeface(mTabStrip: LinearLayout, selectedTabPosition: Int) {
    val childCount = mTabStrip.childCount
    for (i in 0 until childCount) {
        val tabView = mTabStrip.getChildAt(i)
        val textViewField = tabView.javaClass.getDeclaredField("mTextView")
        textViewField.isAccessible = true
        val mTextView = textViewField.get(tabView) as TextView
        if (i == selectedTabPosition) {
            mTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            mTextView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

}


fun Context.showShort(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Delegates to the Context extension; the String is passed as a CharSequence.
 */
fun showShort(context: Context, message: String) = context.showShort(message)

fun Context.showLong(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
