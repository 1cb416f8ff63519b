package com.veldedex.biansheng

import android.app.Application

/**
 * The program's Application (named in the manifest): the start-up that the code expects and nowhere does,
 * run once before any activity.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
    }
}
