/*
 * Shows the help slides in a ViewPager2. Each entry of slides pairs a drawable with a string, and
 * the adapter builds one HelpSlidePageFragment per page from that pair. The two buttons move
 * currentItem, and the up arrow finishes the screen.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.binding.HelpBinding
import com.zalneren.smsautoreplytextmessagefree.R

/**
 * The help slides, paged with the back / next buttons; next on the last slide closes the screen.
 */
class Help : AppCompatActivity() {
    private val slides = arrayOf(
        intArrayOf(R.drawable.ic_set_status_turn_status, R.string.help_slide_profiles),
        intArrayOf(R.drawable.ic_edistatus_plus, R.string.help_slide_replies),
        intArrayOf(R.drawable.ic_menu_sent_list, R.string.help_slide_reports)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = HelpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.menu_help)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.helpPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = slides.size
            // Index 0 of each pair is the image and index 1 is the text.
            override fun createFragment(position: Int): Fragment =
                HelpSlidePageFragment.newInstance(slides[position][0], 0, slides[position][1], 0)
        }
        // On the first slide the target is -1, which ViewPager2 clamps to 0, so back does nothing
        // there.
        binding.prevTextBtn.setOnClickListener { binding.helpPager.currentItem -= 1 }
        binding.nextTextBtn.setOnClickListener {
            // Example: with three slides, next on index 2 finishes the screen; on index 0 or 1 it
            // moves one page forward.
            if (binding.helpPager.currentItem == slides.size - 1) finish() else binding.helpPager.currentItem += 1
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
