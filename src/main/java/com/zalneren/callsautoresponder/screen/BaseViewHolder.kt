package com.zalneren.callsautoresponder.screen

import android.view.View
import android.widget.CompoundButton
import com.zalneren.smsautoreplytextmessagefree.R

/**
 * The views of a list row that the delete mode of ListSelectedActivity shows and hides: the delete
 * check box and the space beside it.
 */
open class BaseViewHolder {
    var compoundButton: CompoundButton? = null
    var delimiter: View? = null

    open fun bindView(view: View) {
        compoundButton = view.findViewById(R.id.delete_id)
        delimiter = view.findViewById(R.id.checkbox_delim)
    }
}
