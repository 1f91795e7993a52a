/*
 * Hosts the keyword-purchase screen. onCreate inflates the view binding, adds a
 * BuyKeywordsFragment that takes the launching intent's extras as its arguments, and then sets up
 * the toolbar. The binding must be assigned before setupToolbar runs, because that method reads
 * the toolbar and ad views from it. The back button and the toolbar home button both close the
 * screen, but only the back button also calls CallsAutoresponderApplication.J.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import res.ColorRes
import res.IdRes
import res.StringRes
import databinding.ActivityBuyKeywordsBinding

class BuyKeywords : AppCompatActivity() {
    private lateinit var binding: ActivityBuyKeywordsBinding

    companion object
    {
    }

    private fun setupToolbar()
    {
        setSupportActionBar(binding.appBar.toolbar)

        supportActionBar?.title = resources.getString(StringRes.title_buy_keyword)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        binding.appBar.toolbar.navigationIcon?.setTint(resources.getColor(ColorRes.white))
        // Both the ad container and the banner are hidden, so this screen shows no ad.
        binding.appBar.adContainer.visibility = View.GONE
        binding.appBar.adBanner.visibility = View.GONE
    }

    override fun onBackPressed() {
        super.onBackPressed()

        CallsAutoresponderApplication.J(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuyKeywordsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val f: Fragment = BuyKeywordsFragment()
        // Extras are passed through unchanged, so an intent with no extras gives the fragment null
        // arguments.
        f.arguments = this.intent?.extras

        supportFragmentManager
            .beginTransaction()
            .add(IdRes.buy_keywords_fragment, f)
            .commit()

        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
        {
            // After finish, the item still goes to super, so the method returns the result from
            // super rather than true.
            finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
