/*
 * Base screen for a list of BaseItem rows that supports single selection, optional per-row
 * checkboxes and cursor delivery from an asynchronous query. A subclass fills ItemAdapter through
 * reloadAdapter. Each row is built in getView, which gets its holder from newViewHolder and
 * initViewHolder, and bindViewHolder decides whether the row's controls are shown.
 * ItemClickListener keeps selectedId in step with the items' isSelected flags; the id is written
 * in onSaveInstanceState and read back in reloadAdapter. QueryHandler hands a finished cursor to
 * setCursor and then calls onCursorChanged.
 */
package com.zalneren.callsautoresponder.screen

import android.app.Activity
import android.content.AsyncQueryHandler
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.core.BaseItem

import com.zalneren.smsautoreplytextmessagefree.R

import java.lang.ref.WeakReference

import logging.Logger

abstract class ListSelectedActivity : AppCompatActivity() {


    /**
     * A value of -1 means nothing is selected; ItemClickListener and findItemById treat any
     * negative id as "none".
     */
    protected var selectedId = -1L
    protected var adapter: ItemAdapter? = null


    private var cursor: Cursor? = null
    private var deleteModeOn: Boolean = false
    private var selectedIds: ArrayList<Long>? = null

    protected abstract fun onCursorChanged()

    /**
     * Only the id comes back from the saved bundle; getView's highlight reads each item's own
     * isSelected flag. The adapter must already be created, and a null list leaves the adapter
     * empty.
     */
    protected fun reloadAdapter(savedState: Bundle?, loaded: ArrayList<BaseItem>?) {
        savedState?.let { selectedId = savedState.getLong(SELECTED_ID) }
        adapter!!.let {
            it.clear()
            loaded?.let { loaded -> it.addAll(loaded) }
        }
    }

    protected open fun getItemLayoutId() = R.layout.simple_list_item

    protected fun isSelectionMode() = false

    /**
     * The return value tells getView whether the controls are visible, and therefore whether their
     * checked state needs to be synced.
     */
    protected fun bindViewHolder(position: Int, viewHolder: BaseViewHolder): Boolean {
        if (deleteModeOn) {
            showViewHolderControls(position, viewHolder)
            return true
        } else {
            hideViewHolderControls(viewHolder)
            return false
        }
    }

    protected fun hideViewHolderControls(viewHolder: BaseViewHolder) {
        viewHolder.compoundButton?.visibility = View.GONE
        viewHolder.delimiter?.visibility = View.GONE
    }

    /**
     * The listener captures this bind's position, so onItemChecked gets the row index at binding
     * time. Rebinding a recycled row replaces the listener.
     */
    protected fun showViewHolderControls(position: Int, viewHolder: BaseViewHolder?): Unit {

        viewHolder ?: return
        viewHolder.compoundButton?.run {
            visibility = View.VISIBLE
            setOnCheckedChangeListener { buttonView, isChecked ->
                Logger.d(TAG, "onCheckedChanged position=" + position + " isChecked=" + isChecked + " deleteModeOn=" + deleteModeOn + " buttonView=" + buttonView)
                onItemChecked(position, isChecked)
            }
        }
        viewHolder.delimiter?.visibility = View.VISIBLE
    }

    protected open fun onItemChecked(position: Int, isChecked: Boolean): Unit {
    }

    protected open fun shouldHighlightSelected() = true

    protected fun getSelectedIds() = selectedIds

    open fun onBindItem(holder: ViewHolder?, item: BaseItem?): Unit {
    }

    protected open fun showDeleteCheckbox() = false


    protected fun getCursor() = cursor

    open class ViewHolder : BaseViewHolder() {

        var textView: TextView? = null
        val checkBox: CheckBox? = null
    }

    /**
     * Subclasses can return a ViewHolder subclass with extra views. initViewHolder must set
     * textView, because getView dereferences it with !!.
     */
    protected open fun newViewHolder(): ListSelectedActivity.ViewHolder {
        return ViewHolder()
    }


    protected open fun initViewHolder(inflater: LayoutInflater?, view: View?, group: ViewGroup?): ViewHolder {
        val holder = newViewHolder()
        holder.textView = view!!.findViewById<TextView>(R.id.text)
        holder.bindView(view)
        return holder
    }

    protected abstract fun onItemSelected(item: BaseItem?)

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The id is stored under SELECTED_ID so a later reloadAdapter call with this bundle can
     * restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(SELECTED_ID, selectedId)
        super.onSaveInstanceState(outState)
    }

    protected fun setCursor(cursor: Cursor?) {
        this.cursor = cursor
    }

    companion object {

        const val SELECTED_ID = "selected_id"
        const val TAG = "ListSelectedActivity"
    }

    /**
     * Example with selectedId=5: clicking unselected item 7 marks it, finds item 5 and clears its
     * flag, then sets selectedId=7. Clicking 7 again keeps it selected. Clicking an item flagged
     * selected whose id differs from selectedId clears it and resets selectedId to -1.
     */
    protected inner class ItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            if (Logger.enabled) Logger.d(TAG, "onItemClick")
            val currentAdapter = adapter ?: return

            val item = currentAdapter.getItem(position) as BaseItem? ?: run {
                if (Logger.enabled) Logger.d(TAG, "Error click position : no return item for position " + position)
                return
            }
            if (item.id == selectedId) { // Clicking the current selection keeps it selected
                item.isSelected = (true)
            } else {
                if (item.isSelected) {
                    item.isSelected = (false)
                    selectedId = -1
                } else {
                    item.isSelected = (true)
                    if (selectedId >= 0) {
                        val current = adapter!!.findItemById(selectedId)
                        current?.let { it.isSelected = false }
                    }
                    selectedId = item.id
                }
            }
            // All rows are redrawn so their highlight reflects the new flags before the subclass
            // is told of the click.
            adapter!!.notifyDataSetInvalidated()
            onItemSelected(item)
        }

    }


    protected inner class ItemAdapter(context: Context?, resource: Int) : ArrayAdapter<BaseItem>(context!!, resource) {

        override fun getItemId(position: Int): Long {
            return getItem(position)!!.id
        }

        /**
         * Linear scan over the adapter's items, so the cost grows with count. A negative id
         * returns null without scanning.
         */
        fun findItemById(id: Long): BaseItem? {
            if (id < 0) return null
            for (i in 0..count - 1) {
                val item = getItem(i)
                item?.let { if (it.id == id) return it }
            }
            return null
        }


        /**
         * Holders are cached in the row view's tag, so a recycled convertView skips inflation and
         * view lookups.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            var holder: ListSelectedActivity.ViewHolder?
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(getItemLayoutId(), parent, false)
                holder = initViewHolder(inflater, convertView, parent)
                convertView!!.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            val item = getItem(position)

            // When this branch runs, the checkbox mirrors item.isEditable in both directions. The
            // listener is replaced on every bind so that a recycled row writes to its current
            // item.
            if (isSelectionMode()) {
                holder!!.checkBox!!.visibility = View.VISIBLE
                holder.checkBox!!.setOnCheckedChangeListener { buttonview, isChecked -> item!!.isEditable = isChecked }
                holder.checkBox!!.isChecked = item!!.isEditable
            }

            // The delete controls are looked up again on every bind. When shown, each is checked
            // only if its item id is in getSelectedIds; a null list counts as unchecked.
            if (showDeleteCheckbox()) {
                holder!!.compoundButton = convertView!!.findViewById<CheckBox>(R.id.delete_id)
                holder.delimiter = convertView.findViewById(R.id.checkbox_delim)
                if (bindViewHolder(position, holder)) {
                    holder.compoundButton?.isChecked = getSelectedIds()?.contains(item!!.id) ?: false
                }
            }

            onBindItem(holder, item)
            holder!!.textView!!.setText(item.toString())
            // Both branches set a background colour because a recycled row keeps the colour from
            // its previous item.
            if (!isSelectionMode()) {
                if (item!!.isSelected && shouldHighlightSelected()) {
                    convertView!!.setBackgroundColor(resources.getColor(R.color.selected_light_bg))
                } else {
                    convertView!!.setBackgroundColor(resources.getColor(R.color.light_bg))
                }
                holder.textView?.let { it.setTextColor(resources.getColor(R.color.text)) }
            }
            return convertView
        }

        /**
         * Items are added one at a time through add instead of the base class's bulk addAll.
         */
        override fun addAll(collection: Collection<BaseItem>) {
            for (entry in collection) {
                super.add(entry)
            }
        }

    }

    /**
     * The activity is held weakly so that a pending query does not keep a destroyed screen in
     * memory.
     */
    protected inner class QueryHandler(context: Context, activity: Activity) : AsyncQueryHandler(context.getContentResolver()) {
        private val activityRef: WeakReference<Activity>

        init {
            activityRef = WeakReference(activity)
        }

        override fun onQueryComplete(token: Int, cookie: Any?, cursor: Cursor?) {
            Logger.d(TAG, "#### onQueryComplete cursor:" + cursor)
            val activity = activityRef.get()
            // No live activity will take ownership of the cursor, so it is closed here.
            if (activity == null || activity.isFinishing()) {
                if (cursor != null && !cursor.isClosed()) {
                    Logger.d(TAG, "#### onQueryComplete. Activity finished. Close cursor")
                    cursor.close()
                }
                return
            }

            // A null result is ignored, and the previously stored cursor stays in place.
            if (cursor != null) {
                setCursor(cursor)
                Logger.d(TAG, "#### onQueryComplete cursor count=" + cursor.count)
                onCursorChanged()
            }
        }


    }
}
