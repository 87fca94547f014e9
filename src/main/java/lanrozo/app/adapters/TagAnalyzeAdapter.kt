/*
 * Lists analyzed tags with their length and popularity, and lets the user add or remove each one
 * from the repository tag pool by toggling its chip. Binding picks one of three looks per row. It
 * shows a spinner for a negative popularity when blurNegative is set, a blurred placeholder and
 * blurred length for masked elements, or otherwise the plain popularity bar. User chip changes
 * update both the repository and uncheckedTags, which getSelectedTags uses to report the tags
 * still selected. setAnalyzeData and setBlurNegative only store values, so the caller has to
 * request a rebind.
 */
package lanrozo.app.adapters

import android.graphics.BlurMaskFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.customview.PopularityProgress
import lanrozo.app.customview.TagChipView
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfigParam
import lanrozo.app.util.extensions.getDisplayText
import lanrozo.app.util.extensions.getTagText

class TagAnalyzeAdapter(private val baseActivity: BaseActivity, private var analyzeData: List<TagAnalyzeContentAdapterElement>, private var blurNegative: Boolean) :
        RecyclerView.Adapter<TagAnalyzeAdapter.TagAnalyzeViewHolder>() {

    /**
     * The blur radius is half of 12sp converted to pixels; one filter instance is shared so
     * applyBlur can tell when a view already carries it.
     */
    private val blurRadius = AppPreferences.spToPx(12f) / 2f
    private val blurFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)

    /**
     * Holds the tag texts the user unchecked in this list; getSelectedTags leaves them out of
     * analyzeData's tags.
     */
    private val uncheckedTags = mutableListOf<String>()

    fun getSelectedTags() = analyzeData.map { it.tag.getTagText() }.filter { uncheckedTags.indexOf(it) == -1 }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagAnalyzeViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_tag_analyze, parent, false)
        return TagAnalyzeViewHolder(view)
    }

    fun setAnalyzeData(analyzeData: List<TagAnalyzeContentAdapterElement>) {
        this.analyzeData = analyzeData
    }

    /**
     * Software layering is set together with the filter because BlurMaskFilter is not drawn under
     * hardware acceleration; the comparison against blurFilter skips both steps when the view
     * already has it.
     */
    fun applyBlur(view: TextView, masked: Boolean) {
        if (!masked) {
            view.paint.maskFilter = null
        } else if (view.paint.maskFilter != blurFilter) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            view.paint.maskFilter = blurFilter
        }
    }

    fun setBlurNegative(blurNegative: Boolean) {
        this.blurNegative = blurNegative
    }

    override fun getItemCount(): Int {
        return analyzeData.size
    }

    override fun onBindViewHolder(holder: TagAnalyzeViewHolder, position: Int) {
        val element = analyzeData[position]

        // This assignment may reach the previous listener of a recycled holder, but that listener
        // ignores changes that do not come from a press.
        holder.getChipView().isChecked = true
        holder.getLengthView().text = element.tagLength.toString()
        holder.getProgressView().setPercentage((100 * element.popularity).toInt())
        // The placeholder is always blurred and hidden first, and is shown again below only for
        // masked elements.
        holder.getBlurredView().setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        holder.getBlurredView().paint.maskFilter = blurFilter
        holder.getBlurredView().visibility = View.GONE

        // A negative popularity with blurNegative set shows a spinner in place of the bar and
        // length, unless the element is masked.
        if (element.popularity < 0 && blurNegative && !element.isMasked) {
            holder.getProgressBar().visibility = View.VISIBLE
            holder.getProgressView().visibility = View.GONE
            holder.getLengthView().visibility = View.GONE
        } else {
            holder.getProgressBar().visibility = View.GONE
            holder.getProgressView().visibility = View.VISIBLE
            holder.getLengthView().visibility = View.VISIBLE

            if (element.isMasked) {
                holder.getBlurredView().visibility = View.VISIBLE
                holder.getProgressView().visibility = View.GONE

            } else {
                holder.getBlurredView().visibility = View.GONE
                holder.getProgressView().visibility = View.VISIBLE
            }
        }

        // The tag text is masked only when the element is masked and the remote free copy count is
        // zero or less; otherwise even a masked element shows its plain tag.
        if (element.isMasked && RemoteConfigParam.HashtagCopyFreeCount.instance.getValue().toInt() <= 0) {
            holder.getChipView().text = GeneralKTUtil.maskText(element.tag.getTagText()).getDisplayText()
        } else {
            holder.getChipView().text = element.tag.getDisplayText()
        }

        holder.getChipView().setOnCheckedChangeListener(null)
        // The chip reflects repository membership; a null tag text is looked up as an empty
        // string.
        holder.getChipView().isChecked = App.getApp().getDataRepository().containsTag(element.tag.getTagText() ?: "")
        val checkedListener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only presses count, so isChecked assignments made during binding or pool resync
                // never touch the repository or uncheckedTags.
                if (buttonView?.isPressed == true) {
                    if (isChecked) {
                        uncheckedTags.remove(element.tag.getTagText())
                    } else {
                        uncheckedTags.add(element.tag.getTagText())
                    }

                    if (isChecked) {
                        // At the tag limit the check is undone with the listener detached, so
                        // removeTag is not called, and the tag goes back into uncheckedTags.
                        if (App.getApp().getDataRepository().isTagLimitReached()) {
                            uncheckedTags.add(element.tag.getTagText())
                            holder.getChipView().setOnCheckedChangeListener(null)
                            holder.getChipView().isChecked = false
                            holder.getChipView().setOnCheckedChangeListener(this)
                        } else {
                            App.getApp().getDataRepository().addTag(element.tag.getTagText() ?: "")
                        }
                    } else {
                        App.getApp().getDataRepository().removeTag(element.tag.getTagText() ?: "")
                    }
                }
            }

        }

        // When the tag pool changes the chip is resynced from the repository without firing checkedListener.
        holder.getChipView().setTagPoolRefreshListener {
            holder.getChipView().setOnCheckedChangeListener(null)
            holder.getChipView().isChecked = App.getApp().getDataRepository().containsTag(element.tag.getTagText() ?: "")
            holder.getChipView().setOnCheckedChangeListener(checkedListener)
        }

        holder.getChipView().setOnCheckedChangeListener(checkedListener)

        // Masked elements also get their length text blurred, while unmasked ones have the filter
        // cleared, since the view may come from a masked row.
        applyBlur(holder.getLengthView(), element.isMasked)
    }

    inner class TagAnalyzeViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val chipView: TagChipView = rootView.findViewById(R.id.chip_view)
        private val lengthView: TextView = rootView.findViewById(R.id.tv_1)
        private val progressView: PopularityProgress = rootView.findViewById(R.id.progress)
        private val blurredView: TextView = rootView.findViewById(R.id.progressPH)
        private val progressBar: ProgressBar = rootView.findViewById(R.id.progress_bar)

        fun getChipView(): TagChipView {
            return chipView
        }

        fun getProgressView(): PopularityProgress {
            return progressView
        }

        fun getBlurredView(): TextView {
            return blurredView
        }

        fun getProgressBar(): ProgressBar {
            return progressBar
        }

        fun getLengthView(): TextView {
            return lengthView
        }
    }

    fun getAnalyzeData(): List<TagAnalyzeContentAdapterElement> {
        return analyzeData
    }
}
