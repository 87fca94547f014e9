/*
 * Shows one page of the pro dialog inside a view pager, with an image, a title and an explanation.
 * newInstance stores the page model as JSON and the pager height in the fragment arguments.
 * setupViews reads them back, so the arguments must be set before the base fragment calls it. The
 * image comes from a named drawable when defImageAsset is set, and otherwise from the model's url.
 * Its height is then reduced to fit the pager.
 */
package dravirio.soc.src.buypage

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import dravirio.soc.src.AppComponents
import dravirio.soc.src.fragment.GPBaseFragment
import dravirio.soc.src.util.GPUtil
import hashtagmanager.app.R.drawable as DrawableIds
import hashtagmanager.app.R.layout as LayoutIds
import hashtagmanager.app.R.id as ViewIds

class GPProDialogContentFragment : GPBaseFragment() {

    companion object {
        /**
         * The model goes through the Bundle as a Gson JSON string, so its fields must survive a
         * JSON round trip.
         */
        fun newInstance(content: GPProDialogContentModel, pagerHeight: Int): GPProDialogContentFragment {
            val fragment = GPProDialogContentFragment()
            val args = Bundle()
            args.putString("content", GPUtil.gson.toJson(content))
            args.putInt("pagerHeight", pagerHeight)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var content: GPProDialogContentModel
    private lateinit var imageView: ImageView
    private lateinit var titleView: TextView
    private lateinit var explanationView: TextView

    override fun getLayoutId(): Int {
        return LayoutIds.dialog_page_pro
    }

    override fun setupViews() {

        // Rebuilds the model from the JSON stored by newInstance.
        content = GPUtil.gson.fromJson<GPProDialogContentModel>(
                arguments?.getString("content"),
                GPProDialogContentModel::class.java)

        imageView = rootView.findViewById(ViewIds.iv_img)
        titleView = rootView.findViewById(ViewIds.tv_title)
        explanationView = rootView.findViewById(ViewIds.tv_exp)

        // A null, empty or whitespace-only asset name means the url image is used, with the grey
        // drawable as the placeholder.
        if (content.defImageAsset.isNullOrBlank())
            AppComponents.loadImage(baseActivity, content.url, imageView, DrawableIds.bg_grey_pop_up_for_pro)
        else {
            try {
                // The drawable is looked up by name in this app's package at run time.
                val id = resources.getIdentifier(content.defImageAsset, "drawable",
                        baseActivity.packageName)
                imageView.setImageResource(id)
            } catch (t: Throwable) {
                // Fall back to loading the image from its url
                AppComponents.loadImage(baseActivity, content.url, imageView, DrawableIds.bg_grey_pop_up_for_pro)
            }
        }


        titleView.setText(content.title)
        explanationView.setText(content.explanation)
        // This is null only when there are no arguments; a missing key gives 0, which the clamp
        // below raises to 50dp.
        val pagerHeight = arguments?.getInt("pagerHeight")
        // Shrink the image to fit the pager, but never below 50dp
        var targetHeight = (pagerHeight ?: GPUtil.dpToPx(260)) - GPUtil.dpToPx(100)
        // The height is only ever lowered; a target at or above the current maxHeight leaves the
        // layout as it is.
        if(targetHeight < imageView.maxHeight){
            if(targetHeight < GPUtil.dpToPx(50)){
                targetHeight = GPUtil.dpToPx(50)
            }
            imageView.maxHeight = targetHeight
            imageView.layoutParams.height = targetHeight
            imageView.requestLayout()
        }

    }


}
