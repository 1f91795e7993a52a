/*
 * Runs the two view property animations for one row, both over the system's short animation time.
 */
package app.animation

import android.content.Context
import android.view.View

/**
 * Flips a list row's mark in or out: on selection the mark view turns in from the edge while
 * the picture view fades out; on deselection the mark turns away and the picture comes back.
 */
class SelectionAnimator {
    fun animate(context: Context, rotationView: View?, alphaView: View?, selected: Boolean) {
        val duration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        rotationView?.let {
            // Start values are set before animating, so every call begins fresh: selecting starts
            // the mark edge-on at -90 and turns it to 0, and deselecting turns it from 0 to 90
            // while it fades out.
            it.rotationY = if (selected) -90f else 0f
            it.alpha = if (selected) 0f else 1f
            it.animate().rotationY(if (selected) 0f else 90f).alpha(if (selected) 1f else 0f)
                .setDuration(duration).start()
        }
        alphaView?.animate()?.alpha(if (selected) 0f else 1f)?.setDuration(duration)?.start()
    }
}
