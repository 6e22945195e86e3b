/*
 * Supplies the cells of a category grid: the base adapter is given count null strings only so that
 * its item count equals count, while each cell's title and picture come from CatItemStore. Cells
 * are inflated once and then reused through a ViewHolder kept in the view's tag. The picture is
 * decoded from assets again on every bind.
 */
package com.telvatro.kidssoundstories

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream

class CatItemAdapter(context : Context, count: Int) : ArrayAdapter<String>(context, R.layout.gridview_item, arrayOfNulls<String>(count)) {

    private val layoutId : Int = R.layout.gridview_item

    /**
     * Loaded once per adapter and applied only when a cell is first inflated, because recycled
     * cells keep the typeface they already have.
     */
    private val typeface :Typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dubai-Bold.ttf")

    @Throws(IOException::class)
    private fun loadDrawable(context: Context, filepath : String) : Drawable {
        val assets : android.content.res.AssetManager = context.getResources().getAssets()
        val stream : InputStream = BufferedInputStream(assets.open("CATS/" + filepath))
        val bitmap = stream.use { BitmapFactory.decodeStream(it) }
        return BitmapDrawable(context.getResources(), bitmap)
    }

    private class ViewHolder() {
        private var titleView : TextView? = null

        private var imageView: ImageView? = null

        fun getTitleView() : TextView?{
            return this.titleView
        }

        fun setTitleView(view: TextView?) {
            this.titleView = view
        }

        fun getImageView() : ImageView?{
            return this.imageView
        }

        fun setImageView(view: ImageView?) {
            this.imageView = view
        }

    }

    public override fun getView(position : Int, convertView : View?, parent : ViewGroup) : View {
        var view : View? = convertView
        var viewHolder : ViewHolder? = null
        if (view == null) {
            val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            viewHolder = ViewHolder()
            view = inflater.inflate(this.layoutId, null, false)
            viewHolder.setImageView(view!!.findViewById<View>(R.id.item_image) as ImageView)
            viewHolder.setTitleView(view.findViewById<View>(R.id.item_title) as TextView)

            viewHolder.getTitleView()?.typeface = typeface
            view.tag = viewHolder
        }else{
            // A recycled cell already carries the holder that was stored in its tag when it was
            // inflated.
            viewHolder = view.tag as ViewHolder
        }

        // Item ids are one-based, so position 0 binds item 1 and position 4 binds item 5.
        val item : CatItem = CatItemStore.instance.getItemById(position + 1)

        val filename = "CAT" + item.id + ".png"

        viewHolder.getTitleView()?.text = item.name

        // Stays null when the asset cannot be read, so a recycled cell's old picture is cleared
        // rather than shown next to the wrong title.
        var drawable : Drawable? = null
        try {
            drawable = this.loadDrawable(context, filename)
        } catch (e : IOException) {}
        viewHolder.getImageView()?.setImageDrawable(drawable)
        return view
    }
}
