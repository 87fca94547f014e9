/*
 * Shows preset categories as image-and-title rows and opens the tag list screen for the tapped
 * category. Rows read from presetCategories at bind time, and setPresetCategories swaps the list
 * and refreshes every row. A helper created with the adapter is given the RecyclerView when the
 * adapter is attached. It is also given the image view of each new holder when that holder is
 * created.
 */
package lanrozo.app.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.taglist.TagListActivity
import lanrozo.app.activities.taglist.TagListActivityInput
import lanrozo.app.models.PresetCategory
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.extensions.ImageExtensions
import d.b.b.a.a

class PresetCategoryAdapter(
    private val activity: BaseActivity,
    private var presetCategories: List<PresetCategory>
) : RecyclerView.Adapter<PresetCategoryAdapter.PresetCategoryViewHolder>() {
    private val dragHelper = a()


    override fun getItemCount(): Int {
        return presetCategories.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        dragHelper.e(recyclerView)
    }

    override fun onBindViewHolder(holder: PresetCategoryViewHolder, position: Int) {
        val category = presetCategories[position]

        ImageExtensions.loadActivityImageWithOptions(activity, category.image, holder.imageView, R.color.color_background)
        holder.titleView.text = category.title
        // The listener is set on every bind, so a recycled row opens the category it now shows,
        // not the one it was first bound to.
        holder.rootView.setOnClickListener {
            openTagList(category, it)
        }
    }

    private fun openTagList(category: PresetCategory, view: View) {
        val intent = Intent(activity, TagListActivity::class.java)
        // The activity input travels as a JSON string under the "input" extra, built with the
        // shared Gson instance from the category title and its collections. The receiving screen
        // must read the same key and type.
        intent.putExtra("input", GeneralKTUtil.gson.toJson(
            TagListActivityInput(
                category.title,
                category.collections
            )
        ))
        activity.startActivity(intent)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_preset_list, parent, false)

        val holder = PresetCategoryViewHolder(view)
        dragHelper.c(holder.imageView)
        return holder
    }

    fun setPresetCategories(data: List<PresetCategory>) {
        presetCategories = data
        notifyDataSetChanged()
    }

    inner class PresetCategoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val rootView = v
        val imageView = v.findViewById<ImageView>(R.id.iv_image)
        val titleView = rootView.findViewById<TextView>(R.id.tv_title)
    }
}
