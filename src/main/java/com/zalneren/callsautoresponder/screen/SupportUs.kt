/*
 * A screen with no layout: it hands off to MarketLauncher and finishes at once, so back returns to
 * the previous screen.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.animation.MarketLauncher

/**
 * Support the app by rating it: opens the app's page in the market.
 */
class SupportUs : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MarketLauncher(this).launch()
        finish()
    }
}
