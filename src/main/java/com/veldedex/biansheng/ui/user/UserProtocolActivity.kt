/*
 * Shows the agreement layout under a toolbar whose back arrow closes the screen, with the toolbar
 * title hidden.
 */
package com.veldedex.biansheng.ui.user

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.veldedex.biansheng.R

/**
 * 用户协议: the agreement text from the string resource user_protocol.
 */
class UserProtocolActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_protocol)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A tap on the navigation arrow finishes the activity directly.
        toolbar.setNavigationOnClickListener { finish() }
    }
}
