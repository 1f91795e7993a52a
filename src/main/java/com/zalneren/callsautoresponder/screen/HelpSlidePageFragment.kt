/*
 * Shows one help page by inflating a given layout, or a default one, and filling its image, image
 * background and text from resource ids. newInstance stores the ids in the arguments Bundle,
 * onCreate reads them back, and onCreateView applies them. An id of 0 means none was given.
 */
package com.zalneren.callsautoresponder.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.animation.UiUtils
import com.zalneren.smsautoreplytextmessagefree.R
import logging.Logger

class HelpSlidePageFragment : Fragment() {

    private var imageResId: Int = 0
    private var imageBackgroundResId: Int = 0
    private var stringResId: Int = 0
    private var layoutResId: Int = 0

    companion object Factory {
        /**
         * Gives a fragment with no arguments. Every id stays 0, so the default layout is shown and
         * none of its content is set.
         */
        fun create(): HelpSlidePageFragment = HelpSlidePageFragment()

        fun newInstance(
            imageResId: Int,
            imageBackgroundResId: Int,
            stringResId: Int,
            layoutResId: Int,
        ): HelpSlidePageFragment {
            val fragment = HelpSlidePageFragment()
            val args = Bundle()
            // Each key must be spelled exactly as onCreate reads it.
            args.putInt("image_resoutce_id", imageResId)
            args.putInt("image_background_resource_id", imageBackgroundResId)
            args.putInt("string_resource_id", stringResId)
            args.putInt("layout_resource_id", layoutResId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            layoutResId = it.getInt("layout_resource_id")
            imageResId = it.getInt("image_resoutce_id")
            imageBackgroundResId = it.getInt("image_background_resource_id")
            stringResId = it.getInt("string_resource_id")
        }

        Logger.debug("HelpSlidePageFragment", "onCreate imageResId=$imageResId stringResId=$stringResId")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        Logger.debug("HelpSlidePageFragment", "onCreateView");
        val layout = if (layoutResId != 0) layoutResId else R.layout.fragment_screen_help_page
        val rootView = inflater.inflate(layout, container, false) as ViewGroup
        val imageView = rootView.findViewById<ImageView?>(R.id.help_img)
        val helpText = rootView.findViewById<TextView?>(R.id.help_text)

        // Nothing is applied unless a text id was given. Even then, the image and the background
        // are set only when their ids are positive.
        if (stringResId > 0) {
            imageView?.let {
                if (imageResId > 0) it.setImageResource(imageResId)
            }

            imageView?.let {
                if (imageBackgroundResId > 0) it.setBackgroundResource(imageBackgroundResId);
            }

            // Whenever stringResId is positive, the layout in use must contain R.id.help_text, or
            // this line throws NullPointerException.
            UiUtils.setTextWithLinksAndBold(requireContext(), helpText!!, stringResId);
        }
        return rootView
    }
}
