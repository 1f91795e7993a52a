/*
 * Adapts a list of MenuData into an ExpandableListView, where each list entry is a group and its
 * submenu entries are the children. Group rows are inflated fresh on every call and convertView is
 * ignored, while child rows reuse convertView. Category headings and bottom dividers come from
 * comparing each item's categoryType with its neighbours. Icon dimensions are measured from the
 * first left icon resource that decodes and are then cached in fields. The activity and inflater
 * are held until clearActivity is called, after which creating a row throws on the !! dereference.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.core.MenuData

import logging.Logger

import com.zalneren.smsautoreplytextmessagefree.R

class MenuExpandableAdapter(parent: AppCompatActivity, values: List< MenuData>) : BaseExpandableListAdapter() {
    private var inflater: LayoutInflater? = null
    private var activity: AppCompatActivity? = null
    /**
     * -1 means the icon size has not been measured yet; getGroupView sets both fields once a
     * resource bitmap decodes, and they are passed to getLeftImgDrawable.
     */
    private var iconWidth = -1
    private var iconHeight = -1
    private val items: List<MenuData>


    init {
        items = values
        this.activity = parent
        inflater = parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * After this call, getChildView and getGroupView throw NullPointerException, so call it only
     * once no more rows will be requested.
     */
    fun clearActivity() {
        this.activity = null
        this.inflater = null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        var result: MenuData? = null

        // If the group is out of range or has no submenu, the result is null.
        if (groupPosition >= 0
                && items.size > groupPosition
                && childPosition >= 0
                && items.get(groupPosition) != null
                && items.get(groupPosition).getSubmenu() != null) {
            val childList = items.get(groupPosition).getSubmenu()
            result = childList!!.get(childPosition)
        }
        return result
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Returns -1 when the group is out of range or has no submenu.
        var result: Long = -1
        if (groupPosition >= 0
                && items.size > groupPosition
                && childPosition >= 0
                && items.get(groupPosition) != null
                && items.get(groupPosition).getSubmenu() != null) {
            val childList = items.get(groupPosition).getSubmenu()
            result = childList!!.get(childPosition).getId().toLong()
        }
        return result
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var rowView = convertView
        if (rowView == null) {
            // Inflated without a parent, so the root layout params of the XML are not applied.
            rowView = inflater!!.inflate(R.layout.simple_list_item_1, null)
        }

        val text1 = rowView!!.findViewById<TextView>(R.id.text1)
        val item = getChild(groupPosition, childPosition) as MenuData

        val subname = item.getSubname()
        text1.setText(subname)
        return rowView

    }

    /**
     * Returns 0 for an out-of-range group or a null submenu, so that group has nothing to expand.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        var result = 0

        if (groupPosition >= 0 && items.size > groupPosition) {
            val childList = items.get(groupPosition).getSubmenu()
            if (childList != null) {
                result = childList.size
            }
        }
        return result
    }

    override fun getGroup(groupPosition: Int): Any? {
        var menuData: MenuData? = null

        if (groupPosition >= 0 && items.size > groupPosition) {
            menuData = items[groupPosition]
        }
        return menuData

    }

    override fun getGroupCount(): Int {
        return items.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        var result: Long = -1
        if (groupPosition >= 0 && items.size > groupPosition) {
            result = items[groupPosition].getId().toLong()
        }
        return result

    }


    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {

        // Position 0 always gets the header layout with no label, icon or divider. Because it
        // returns early, items[groupPosition - 1] below is always in range.
        if (groupPosition == 0) {
            //первый заголовок
            return inflater!!.inflate(R.layout.menu_first_item, parent, false)
        }

        val rowView = inflater!!.inflate(R.layout.menu_item, parent, false)

        val previous = items[groupPosition - 1]
        val current = items[groupPosition]

        var next: MenuData? = null

        if (groupPosition < items.size - 1) {
            next = items[groupPosition + 1]
        }


        // Compared by identity, not equals. For categories [X, A, A, B]: position 1 shows its
        // heading (if categoryIsShown) and a divider; position 2 shows neither; position 3 shows a
        // heading and, being last, no divider.
        val hasCategoryNameChanged = previous.categoryType !== current.categoryType
        val nextSharesCategory = next != null && next.categoryType === current.categoryType

        val categoryNameView = rowView.findViewById<TextView>(R.id.category_name)

        if (hasCategoryNameChanged && current.categoryIsShown) {
            current.categoryNameResId?.let { categoryNameView.setText(it) }
            categoryNameView.visibility = View.VISIBLE
        } else {
            categoryNameView.visibility = View.GONE
        }

        val labelView: TextView = rowView.findViewById(R.id.label)
        if (!TextUtils.isEmpty(current.getName())) {
            labelView.setText(current.getName())
        }

        // The drawable and the resource icon can both apply; when a resource id exists, the call
        // at the end of the block below replaces this drawable.
        val imgDrawable = current.getLeftImgDrawable(iconWidth, iconHeight)
        if (imgDrawable != null) {
            labelView.setCompoundDrawablesWithIntrinsicBounds(imgDrawable, null, null, null)
        }
        if (current.getLeftImgResId() != null) {
            // Measured only once: later rows reuse the cached size even when their icons differ.
            if (iconWidth < 0 || iconHeight < 0) {
                val metrics = DisplayMetrics()
                activity!!.getWindowManager().getDefaultDisplay().getMetrics(metrics)

                var bitmap: Bitmap? = null
                try {
                    bitmap = BitmapFactory.decodeResource(activity!!.getResources(),
                            current.getLeftImgResId()!!.toInt())
                } catch (e: Exception) {
                    Logger.e("MenuSimpleArrayAdapter", "decodeResource exception=" + e.message, e)
                }

                if (bitmap != null) {
                    val scale = metrics.densityDpi
                    // Scales pixel size by densityDpi / 160 with integer division, e.g. a 24 px
                    // bitmap at 480 dpi gives 24 * 480 / 160 = 72.
                    iconWidth = bitmap.width * scale / DisplayMetrics.DENSITY_DEFAULT
                    iconHeight = bitmap.height * scale / DisplayMetrics.DENSITY_DEFAULT
                }
            }

            labelView.setCompoundDrawablesWithIntrinsicBounds(current.getLeftImgResId()!!.toInt(), 0, 0, 0)
        }

        val drawImage = current.getImageDrawable()

        if (drawImage != null) {
            val bitmap = drawImage.getBitmap()
            if (bitmap != null) {
                val chunk = bitmap.getNinePatchChunk()
                // A nine-patch chunk makes the background stretch with an empty padding Rect.
                // Otherwise the bitmap is used as is and the label height is forced to the bitmap
                // height.
                if (NinePatch.isNinePatchChunk(chunk)) {

                    labelView.setBackgroundDrawable(NinePatchDrawable(activity!!.getResources(), bitmap, chunk, Rect(), "name3.9.png"))

                } else {
                    labelView.setBackgroundDrawable(drawImage)

                    Logger.d("MenuSimpleArrayAdapter", "Set bg bitmap height " + bitmap.height + " width=" + bitmap.width)
                    labelView.setHeight(drawImage.getBitmap().height)
                }
            }
        }



        //нижний разделитель
        val dividerView = rowView.findViewById<View>(R.id.divider)
        // A divider appears only when the next item shares this item's category; the last row
        // never gets one.
        dividerView.visibility = if (nextSharesCategory) View.VISIBLE else View.GONE

        return rowView


    }

    /**
     * Reports the ids from getGroupId and getChildId as stable across data changes.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    companion object {
    }
}
