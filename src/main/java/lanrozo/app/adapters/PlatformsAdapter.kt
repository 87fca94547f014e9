/*
 * Feeds a carousel of social-platform icons shown as square items that repeat the given list
 * without end. Each bound position maps onto the list by modulo. Each item's size and side margins
 * are set from dp values converted to pixels.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.util.AppPreferences

/**
 * gapDp is the gap between items and itemSizeDp the square item side, both in dp.
 */
class PlatformsAdapter(private val baseActivity: BaseActivity, platformList: List<SocialPlatforms>, private val gapDp: Int, private val itemSizeDp: Int) :
        RecyclerView.Adapter<PlatformsAdapter.PlatformViewHolder>() {

    private val platforms = platformList
    /**
     * Each side gets half the gap, rounded up: a 9 px gap gives (9 + 1) / 2 = 5 px per side, which
     * leaves 10 px between neighbours.
     */
    private val margin = (AppPreferences.dpToPx(gapDp) + 1).div(2)
    private val itemSize = AppPreferences.dpToPx(itemSizeDp)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlatformViewHolder {
        return PlatformViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_carousel_platform, parent, false))
    }

    // Effectively endless list for the carousel
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    fun getPlatform(position: Int): SocialPlatforms {
        // Wraps the position onto the list: with 3 platforms, position 7 shows index 1. The list
        // must not be empty, because modulo by zero throws.
        return platforms[position % platforms.size]
    }

    override fun onBindViewHolder(holder: PlatformViewHolder, position: Int) {
       (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).let {
           // Layout params are reassigned only when they differ, which avoids the layout request
           // that setting them triggers on recycled items that are already sized.
           if (it.marginStart != margin || it.marginEnd != margin || it.height != itemSize) {
               it.marginStart = margin
               it.marginEnd = margin
               it.width = itemSize
               it.height = itemSize
               holder.itemView.layoutParams = it
           }
       }
        holder.imageView.setImageResource(getPlatform(position).drawable)
    }

    class PlatformViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById<ImageView>(R.id.iv_img)
    }
}
