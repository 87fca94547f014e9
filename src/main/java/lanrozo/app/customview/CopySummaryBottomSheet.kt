/*
 * Shows a bottom-sheet overlay that reports copied hashtags, previews the copied text, and lets
 * the user pick a social platform and open it. A caller uses the companion's show, which removes
 * any earlier sheet and builds a new one inside a full-screen CoordinatorLayout added to the
 * activity's root layout. Every visual change is driven by one BottomSheetCallback: the behaviour
 * calls onSlide while the user drags, and the helper methods at the end call onSlide directly with
 * fixed offsets. The null-or-not state of the tag list picks one of two modes. Null opens a fixed,
 * expanded sheet, and a list opens a draggable sheet at peek height. Picking a platform saves it
 * and posts to a shared LiveData, and the sheet's observer then rebuilds the preview and copies it
 * to the clipboard again.
 */
package lanrozo.app.customview

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.doOnDetach
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import hashtagmanager.app.R

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.PickerAdapterInfoData
import lanrozo.app.billing.BillingHelper
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.fragments.dialogs.PickerDialogFragment
import lanrozo.app.fragments.dialogs.PickerDialogFragmentData
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.HashtagCopier
import lanrozo.app.util.RemoteConfigParam
import lanrozo.app.util.extensions.SlideDirection
import lanrozo.app.util.extensions.SlideType
import lanrozo.app.util.extensions.animateSlide

import kotlin.math.max
import kotlin.math.pow

/**
 * Each instance builds and owns one sheet view. A null tags value means there are no tags to show
 * and switches every mode check in the class. An empty list is not null, so it gets the peek-mode
 * layout, but nothing is previewed or copied.
 */
class CopySummaryBottomSheet(private val tags: List<String>?) {
    companion object SheetCompanion {
        /**
         * The tag found here is the one showSheet gives its overlay, so at most one sheet from
         * this class stays in the root layout at a time.
         */
        fun show(activity: BaseActivity, tags: List<String>? = null) {
            activity.rootLayout.findViewWithTag<ViewGroup>("CopySummaryBottomSheetView").also {
                activity.rootLayout.removeView(it)
            }.also {
                CopySummaryBottomSheet(tags).showSheet(activity)
            }
        }
    }

    /**
     * Height of the activity's root layout, read once when the sheet is built. Every translation
     * in onSlide is measured against the gap between this and the peek height.
     */
    private var containerHeight = 0
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var copyDoneIcon: ImageView
    private lateinit var headerText: TextView
    private lateinit var copyHeaderIcon: ImageView
    private lateinit var freeExpText: TextView
    private lateinit var bottomFixLayout: ViewGroup
    private lateinit var topScrollView: NestedScrollView
    private lateinit var mainPlatformLayout: LinearLayout
    private lateinit var platformTitleText: TextView
    private lateinit var platformDescText: TextView
    private lateinit var platformIcon: ImageView
    private lateinit var mainPlatformLy: ViewGroup
    private lateinit var platformPickersLayout: LinearLayout
    private lateinit var platformClickLayout: ViewGroup
    private lateinit var closeButton: ImageButton
    private lateinit var copyPreviewText: TextView
    private lateinit var copyPreviewScroll: ScrollView
    private lateinit var openPlatformButton: MaterialButton
    /**
     * Read from preferences when the instance is created, and changed later only by the platform
     * picker.
     */
    private var chosenPlatform = AppPreferences.getSocialPlatform()

    /**
     * Only a true value triggers a rebuild, so posting false does nothing here.
     */
    private val refreshObserver = Observer<Boolean> { requiredRefresh ->
        if (requiredRefresh) {
            refreshCopyPreview()
        }
    }

    private var headerIconRight: Float = 0f
    private var headerIconBottom: Float = 0f

    // Records the right and bottom edges of the header copy icon, used by the slide animation.
    private fun updateHeaderBounds() {
        headerIconRight = copyHeaderIcon.x + copyHeaderIcon.width
        headerIconBottom = copyHeaderIcon.y + copyHeaderIcon.height
    }

    /**
     * Centres short preview text inside its scroll view. With a 300 px scroll view and 200 px of
     * text, the text moves down by 50 px. Text as tall as the view or taller is reset to 0.
     */
    private fun centerPreviewText() {
        if (copyPreviewText.height < copyPreviewScroll.height) {
            copyPreviewText.translationY = (copyPreviewScroll.height - copyPreviewText.height).toFloat() / 2f
        } else {
            copyPreviewText.translationY = 0f
        }
    }

    private fun showPlatformPicker(activity: BaseActivity, view: View) {
        val options = App.instance.getString(R.string.platform_pick_txt)
        val items = SocialPlatforms.pickerPlatforms().map {
            PickerAdapterInfoData(it.title, it.description, it.value, it.drawable)
        }
        val selectedValue = chosenPlatform.value

        // A value that matches no platform falls back to INSTA. Picking the platform that is
        // already chosen changes nothing, so the preference is not written and nothing is copied
        // again.
        PickerDialogFragment.create(PickerDialogFragmentData(options, items, selectedValue)) { pickedValue ->
            val newPlatform = SocialPlatforms.values().find { it.value == pickedValue } ?: SocialPlatforms.INSTA
            if (newPlatform != chosenPlatform) {
                chosenPlatform = newPlatform
                AppPreferences.setSocialPlatform(newPlatform)
                bindPlatform(activity)
                // The observer registered in showSheet receives this and rebuilds the preview and
                // the clipboard text for the new platform.
                App.instance.dataRepository.copyPreviewRefresh.postValue(true)
            }
        }.showDialog(activity)
    }

    // Binds the platform card (title, icon, copy options, Open button) for the currently chosen platform.
    private fun bindPlatform(activity: BaseActivity) {
        platformTitleText.text = chosenPlatform.title
        platformDescText.text = chosenPlatform.description
        platformIcon.setImageResource(chosenPlatform.drawable)
        openPlatformButton.setIconResource(chosenPlatform.drawable)
        openPlatformButton.text = App.instance.getString(R.string.open_platform, chosenPlatform.title)

        // Old option views are cleared first, so calling this again after a platform change does
        // not stack a second set.
        platformPickersLayout.removeAllViews()
        chosenPlatform.copyOptions.forEach { option ->
            platformPickersLayout.addView(option.createView(activity, tags.orEmpty()))
        }
    }

    private fun refreshCopyPreview() {
        if (hasNoTags()) return
        // Covers the empty list as well as null, and smart-casts tags to a non-null list for the
        // calls below.
        if (tags.isNullOrEmpty()) return

        val finalHashtags = HashtagCopier.buildCopyText(tags, chosenPlatform)
        copyPreviewText.text = finalHashtags
        // Each rebuild overwrites the clipboard, using the app name string as the clip label.
        HashtagCopier.copyToClipboard(App.instance.getString(R.string.app_name_), finalHashtags)

        // The delay gives the changed text time to be measured before its height is compared with
        // the scroll view's.
        copyPreviewText.postDelayed({ centerPreviewText() }, 100)
    }

    fun hasNoTags(): Boolean {
        return tags == null
    }

    // Builds the sheet view, wires up all gestures/animations, and shows it.
    private fun showSheet(activity: BaseActivity) {
        // The overlay fills the root layout and takes taps outside the sheet. Its translationZ of
        // 40 sits below the sheet's 50, so the sheet draws on top.
        val coordinatorLayout = CoordinatorLayout(activity).apply {
            isClickable = true
            setOnClickListener { collapseSheetOnTap(it) }
            tag = "CopySummaryBottomSheetView"
            translationZ = 40f
            activity.rootLayout.addView(this)
            (this.layoutParams as CoordinatorLayout.LayoutParams).apply {
                width = CoordinatorLayout.LayoutParams.MATCH_PARENT
                height = CoordinatorLayout.LayoutParams.MATCH_PARENT
            }
        }

        val sheetView = View.inflate(activity, R.layout.view_copy_summary_bottom_sheet, null) as ViewGroup
        coordinatorLayout.addView(sheetView)

        bottomFixLayout = sheetView.findViewById(R.id.ly_bottom_fix)
        copyDoneIcon = sheetView.findViewById(R.id.ic_copy_done)
        headerText = sheetView.findViewById(R.id.tv_header)
        copyHeaderIcon = sheetView.findViewById(R.id.ic_copy_header)
        freeExpText = sheetView.findViewById(R.id.tv_free_exp)
        mainPlatformLayout = sheetView.findViewById(R.id.ly_platform_main)
        topScrollView = sheetView.findViewById(R.id.ly_top_to_show)
        platformTitleText = sheetView.findViewById(R.id.tv_platform_title)
        platformDescText = sheetView.findViewById(R.id.tv_platform_desc)
        platformIcon = sheetView.findViewById(R.id.iv_platform_icon)
        mainPlatformLy = sheetView.findViewById(R.id.rl_main_platform)
        platformPickersLayout = sheetView.findViewById(R.id.ly_platform_pickers)
        platformClickLayout = sheetView.findViewById(R.id.ly_platform_click)
        closeButton = sheetView.findViewById(R.id.close)
        copyPreviewText = sheetView.findViewById(R.id.tv_copy_view)
        copyPreviewScroll = sheetView.findViewById(R.id.copy_nested)
        openPlatformButton = sheetView.findViewById(R.id.bt_open_platform)

        containerHeight = activity.rootLayout.height

        val drawable = AnimatedVectorDrawableCompat.create(activity, R.drawable.avd_done)

        // The number of free copies left is the remote-config count minus the stored used count,
        // floored at zero. For example, 5 allowed and 7 used shows 0.
        freeExpText.text = App.instance.getString(
            R.string.hashtags_free_left,
            max(0, RemoteConfigParam.HashtagCopyFreeCount.instance.getValue().toInt() - AppPreferences.getFreeCopyUsedCount())
        )

        if (BillingHelper.isAvailable()) {
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            freeExpText.visibility = View.INVISIBLE
        }

        if (hasNoTags()) {
            bottomFixLayout.visibility = View.GONE
        } else {
            sheetView.animateSlide(SlideDirection.UP, SlideType.SHOW, 500)
            copyPreviewScroll.postDelayed({ scrollPreviewDown(activity) }, 300)
            // Stops the sheet's parent from intercepting touches so the preview can scroll by
            // itself. Returning false lets the scroll view still handle the event.
            copyPreviewScroll.setOnTouchListener { _, _ ->
                copyPreviewScroll.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
        }

        val params = sheetView.layoutParams as CoordinatorLayout.LayoutParams
        sheetView.translationZ = 50f
        params.width = CoordinatorLayout.LayoutParams.MATCH_PARENT
        params.height = CoordinatorLayout.LayoutParams.MATCH_PARENT
        // Without tags, the sheet starts expanded and cannot be hidden or dragged. With tags, it
        // starts collapsed at the 384 dp peek height and can be swiped away.
        bottomSheetBehavior = BottomSheetBehavior<View>(activity, null)

        bottomSheetBehavior.setState(
            if (hasNoTags()) {
                BottomSheetBehavior.STATE_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
        )

        bottomSheetBehavior.setPeekHeight(AppPreferences.dpToPx(384))
        bottomSheetBehavior.setHideable(!hasNoTags())
        bottomSheetBehavior.isDraggable = !hasNoTags()

        params.behavior = bottomSheetBehavior
        sheetView.requestLayout()

        // These starting offsets match what onSlide sets at slideOffset 0. For example, a 2000 px
        // container with a 1152 px peek height raises both views by 848 px.
        bottomFixLayout.translationY =
            -(containerHeight - bottomSheetBehavior.peekHeight).toFloat()
        copyDoneIcon.translationY =
            -(containerHeight - bottomSheetBehavior.peekHeight).toFloat()
        // Posted so that the icon has been laid out and its position and size are real values.
        copyHeaderIcon.post { updateHeaderBounds() }
        closeButton.setOnClickListener { removeSheet(activity, coordinatorLayout, it) }

        bindPlatform(activity)
        platformClickLayout.setOnClickListener { showPlatformPicker(activity, it) }
        // Hidden at first. onSlide fades it in as the sheet rises.
        mainPlatformLayout.alpha = 0f

        // The done animation starts 400 ms after the sheet is built, and is skipped if the
        // activity is already finishing.
        copyDoneIcon.postDelayed({ startCopyAnimation(activity, drawable) }, 400)

        val bottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Icon alpha follows (0.95² − slideOffset²) / 0.95². It is 1 at slideOffset = 0, about
                // 0.72 at 0.5, and 0 from 0.95 on. The platform card fades in as 1 minus this value.
                val imageAlpha = if (slideOffset > 0.95) {
                    0f
                } else {
                    ((1 / (0.95.pow(2))) * (-slideOffset.pow(2) + (0.95).pow(2))).toFloat()
                }

                // Header alpha is a parabola centred on 0.5: ((slideOffset − 0.5)² + 0.15) / 0.4. It is 1
                // at both ends and 0.375 at the midpoint, so the text dims while it switches
                // wording at slideOffset = 0.5.
                val textAlpha: Float = ((1 / (0.5.pow(2) + 0.15)) * ((slideOffset - 0.5).pow(2) + 0.15)).toFloat()

                // At slideOffset = 0 the bottom block is raised by the full gap between the container
                // height and the peek height. At slideOffset = 1 it rests at its laid-out position.
                bottomFixLayout.translationY = -((containerHeight - bottomSheetBehavior.peekHeight) * (1 - slideOffset))
                // The done icon follows the bottom block and also rises by half that gap as slideOffset
                // grows, so it leaves faster than the block.
                copyDoneIcon.translationY = -((containerHeight - bottomSheetBehavior.peekHeight) * (1 - slideOffset)) - ((containerHeight - bottomSheetBehavior.peekHeight) * slideOffset * 0.5f)
                copyDoneIcon.alpha = imageAlpha
                copyDoneIcon.scaleX = 1f + slideOffset / 2
                copyDoneIcon.scaleY = 1f + slideOffset / 2
                freeExpText.alpha = imageAlpha
                // The header icon moves left past the header text's left edge, plus 10 dp, in
                // proportion to slideOffset. It relies on the edges stored by updateHeaderBounds.
                copyHeaderIcon.translationX = -((headerIconRight - headerText.x + AppPreferences.dpToPx(10)) * slideOffset)
                copyHeaderIcon.translationY =
                    -((headerIconBottom - headerText.y - headerText.height - (copyHeaderIcon.height - headerText.height) / 2) * slideOffset)
                headerText.alpha = textAlpha

                // The header switches text exactly at the midpoint, where its alpha is lowest.
                headerText.text = activity.getString(if (slideOffset.toDouble() > 0.5) R.string.customize_copied_tags else R.string.hashtags_copied)

                // The top area stays gone below 0.1, which is why the peeking call passes 0.101,
                // just above that threshold.
                if (slideOffset.toDouble() < 0.1) topScrollView.visibility = View.GONE else topScrollView.visibility = View.VISIBLE
                mainPlatformLayout.alpha = 1 - imageAlpha

                val params: ViewGroup.MarginLayoutParams = topScrollView.layoutParams as ViewGroup.MarginLayoutParams
                // The full top-area height is the container-to-peek gap plus the done icon's
                // height and a 30 dp allowance. The platform card starts raised by this same
                // amount and settles to 0 at slideOffset 1.
                val calculatedHeight =
                    (containerHeight - bottomSheetBehavior.peekHeight + copyDoneIcon.height + AppPreferences.dpToPx(30)).toFloat()

                if (hasNoTags()) {
                    params.bottomMargin = AppPreferences.dpToPx(16)
                } else {
                    // With tags, the top area grows from 0 to its full calculated height as slideOffset
                    // goes from 0 to 1. Without tags it keeps its layout height and only gets a 16
                    // dp bottom margin.
                    params.height = (calculatedHeight * slideOffset).toInt()
                }

                topScrollView.layoutParams = params
                mainPlatformLayout.translationY = -((calculatedHeight) * (1 - slideOffset))

                // The close button appears only when the sheet is almost fully expanded.
                if (slideOffset > 0.99f) {
                    closeButton.visibility = View.VISIBLE
                } else {
                    closeButton.visibility = View.GONE
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Removing the overlay detaches it, which also runs the doOnDetach hook below
                    // and unregisters the refresh observer.
                    activity.rootLayout.removeView(coordinatorLayout)
                }
            }
        }
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallback)

        if (hasNoTags()) {
            // Without tags, the offset-1 layout is applied on the next frame and again 100 ms
            // later.
            sheetView.post { expandSheet(bottomSheetBehaviorCallback, sheetView) }
            sheetView.postDelayed({ onSheetExpanded(bottomSheetBehaviorCallback, sheetView) }, 100)
        } else {
            // With tags, the 0.101 layout runs first, and 10 ms later the offset-0 layout replaces
            // it, so the sheet ends in its peek arrangement.
            sheetView.post { onSheetPeeking(bottomSheetBehaviorCallback, sheetView) }
            sheetView.postDelayed({ onSheetHidden(bottomSheetBehaviorCallback, sheetView) }, 10)
        }

        openPlatformButton.setOnClickListener { openSelectedPlatform(activity, it) }
        copyHeaderIcon.setOnClickListener {
            onCopyHeaderClick(sheetView, bottomSheetBehaviorCallback, it)
        }

        // The preview is built and copied to the clipboard as soon as the sheet appears, not only
        // after a platform change.
        refreshCopyPreview()

        App.instance.dataRepository.copyPreviewRefresh.apply {
            // Removed first so this instance's observer is never registered twice on the shared
            // LiveData.
            removeObserver(refreshObserver)
            // The observer is tied to the activity lifecycle, and removed with the sheet (closed,
            // hidden or replaced), so preview refreshes stop when either goes.
            coordinatorLayout.doOnDetach { removeObserver(refreshObserver) }
            observe(activity, refreshObserver)
        }
    }

    private fun scrollPreviewDown(activity: BaseActivity) {
        // Posted work can run after the activity starts finishing. This check skips the scroll in
        // that case.
        if (activity.isFinishing) return
        // Scrolls by the whole text height, which brings the end of the copied text into view.
        copyPreviewScroll.smoothScrollBy(0, copyPreviewText.height)
    }

    private fun startCopyAnimation(activity: BaseActivity, drawable: AnimatedVectorDrawableCompat?) {
        if (activity.isFinishing) return
        copyDoneIcon.setImageDrawable(drawable)
        if (drawable != null) {
            drawable.start()
        }
    }

    private fun removeSheet(activity: BaseActivity, parent: View, button: View) {
        activity.rootLayout.removeView(parent)
    }

    /**
     * Hides the sheet only when it is hideable, which holds only when tags is non-null. In the
     * no-tags mode, taps outside the sheet do nothing.
     */
    private fun collapseSheetOnTap(coordinatorLayout: View) {
        if (bottomSheetBehavior.isHideable) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    private fun openSelectedPlatform(activity: BaseActivity, view: View) {
        chosenPlatform.openPlatform(activity)
    }

    private fun onCopyHeaderClick(parent: View, callback: BottomSheetBehavior.BottomSheetCallback, view: View) {
        // Acts only from the collapsed state. The same offset-1 layout is applied right away and
        // again 100 ms later, as in the no-tags start.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            parent.post { expandSheet(callback, parent) }
            parent.postDelayed({ onSheetExpanded(callback, parent) }, 100)
        }
    }

    // Invokes the slide callback directly with a fixed offset to lay out the sheet's animated views.
    private fun expandSheet(callback: BottomSheetBehavior.BottomSheetCallback, sheetView: View) {
        callback.onSlide(sheetView, 1f)
    }

    private fun onSheetExpanded(callback: BottomSheetBehavior.BottomSheetCallback, sheetView: View) {
        // Same as expandSheet. It is used for the second, delayed pass at full expansion.
        callback.onSlide(sheetView, 1f)
    }

    private fun onSheetPeeking(callback: BottomSheetBehavior.BottomSheetCallback, sheetView: View) {
        // The 0.101 offset puts the top scroll area just past its 0.1 visibility threshold, at a
        // small height.
        callback.onSlide(sheetView, 0.101f)
    }

    private fun onSheetHidden(callback: BottomSheetBehavior.BottomSheetCallback, sheetView: View) {
        // Applies the layout for the bottom of the slide range, where the sheet rests at its peek
        // height.
        callback.onSlide(sheetView, 0f)
    }
}
