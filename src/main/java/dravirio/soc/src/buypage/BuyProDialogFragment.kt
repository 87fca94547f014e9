/*
 * Shows a subscription purchase dialog made of four parts: a paged carousel with dot indicators, a
 * product selection area, a terms line with tappable spans and an optional promo countdown.
 * setupViews reads the page content that newInstance wrote into the arguments. It then sizes the
 * views from the screen height and observes purchases, SKU details and the yearly promo. Each data
 * refresh goes through updateProductsData, which rebuilds the product rows and may build countdown
 * texts on a background coroutine before binding them on the UI thread. A delayed handler callback
 * can hold back the close button and cancelation, and onDismiss removes that callback.
 */
package dravirio.soc.src.buypage

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.SkuDetails
import dravirio.soc.src.AppComponents
import dravirio.soc.src.DialogDismissListener
import dravirio.soc.src.FreeTrialPeriod
import dravirio.soc.src.PeriodUnit
import dravirio.soc.src.SubscriptionPeriod
import dravirio.soc.src.fragment.GPBaseDialogFragment
import dravirio.soc.src.customview.GPProDialogCountDownData
import dravirio.soc.src.customview.GPProDialogProductData
import dravirio.soc.src.customview.GPProDialogProductDataContainer
import dravirio.soc.src.customview.GPProDialogProductSelectionView
import dravirio.soc.src.customview.GPProDialogPromoCountDownView
import dravirio.soc.src.freeTrialPeriodParsed
import dravirio.soc.src.models.DummyPromoParams
import dravirio.soc.src.models.PromoParamsAbstract
import dravirio.soc.src.models.SpannableStringData
import dravirio.soc.src.models.SpannableStringType
import dravirio.soc.src.subscriptionPeriodParsed
import dravirio.soc.src.util.GPUtil
import dravirio.soc.src.util.TouchableSpan
import dravirio.soc.src.util.TouchableSpanMovementMethod
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import hashtagmanager.app.R
import java.util.UUID

class BuyProDialogFragment : GPBaseDialogFragment() {
    private lateinit var pager: ViewPager
    private lateinit var pagerAdapter: GPProDialogPagerAdapter
    private lateinit var closeView: ImageView
    private lateinit var appNameView: TextView
    private lateinit var termsView: TextView
    private lateinit var dotsLayout: LinearLayout
    private lateinit var productSelectionView: GPProDialogProductSelectionView
    private lateinit var proLayoutType: GPProDialogProductSelectionView.Type
    private lateinit var countDownView: GPProDialogPromoCountDownView
    private lateinit var content: GPProDialogInfoContainer
    private var actionId: String? = null
    /**
     * Dot indicators in page order; onPageSelected addresses them by page position.
     */
    private val dotViews = ArrayList<AppCompatImageView>()
    /**
     * Cleared when both SKU details and the promo already exist during setup, so the observers
     * below skip the value LiveData replays on subscription, since updateProductsData has already
     * run with it.
     */
    private var firstLoad = true
    /**
     * Incremented on every skuDetails emission; once above zero, later emissions always refresh
     * even when firstLoad is false.
     */
    private var promoShowCount = 0
    /**
     * Incremented on each yearlyPromo emission that arrives while SKU details are present, and
     * plays the same role as promoShowCount for that observer.
     */
    private var skuShowCount = 0
    /**
     * Holds only the close-button delay, so onDismiss can drop it with a single
     * removeCallbacksAndMessages(null).
     */
    private val handler = Handler()

    override fun getTheme(): Int {
        return R.style.dialog_theme;
    }

    override fun getLayoutId(): Int {
        return R.layout.buy_pro_dialog;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.dialog_theme)
    }

    override fun setupViews() {
        // Content comes from the JSON that newInstance stored under "content".
        content = GPUtil.gson.fromJson(
            arguments?.getString("content"),
            GPProDialogInfoContainer::class.java
        )
        actionId = arguments?.getString("actionId")

        val billingManager =
            AppComponents.instance

        val settings =
            billingManager.settings

        // Settings are refreshed before layoutType and the countdown delay are read from them.
        settings.refresh()

        pager = rootView.findViewById(R.id.pager)
        closeView = rootView.findViewById(R.id.close)
        appNameView = rootView.findViewById(R.id.app_name)
        dotsLayout = rootView.findViewById(R.id.ly_dots)
        termsView = rootView.findViewById(R.id.terms)
        productSelectionView = rootView.findViewById(R.id.main_ly_bottom)
        countDownView = rootView.findViewById(R.id.countDown)
        proLayoutType = GPProDialogProductSelectionView.Type.fromId(settings.layoutType)

        // The layout variant must be inflated before bindData fills it in updateProductsData.
        productSelectionView.inflateLayout(proLayoutType, baseActivity)
        setupTermsText()

        // Worked example in dp with 260 as the default: if 800 is available, 800 > 720, so the
        // product area grows to 290. If 650 is available, 650 - 430 = 220, which is below 260 and
        // above 100, so the pager becomes 220 and 220 is passed on. If 500 is available, 500 - 430
        // = 70, which fails the 100 check, so nothing changes and 260 is passed on.
        var preferredProductSelectionHeight = GPUtil.dpToPx(260)
        val availableHeight = Resources.getSystem().displayMetrics.heightPixels - GPUtil.getStatusBarHeight()

        // Tall screens get a taller product list, short screens a shorter pager
        if(availableHeight > GPUtil.dpToPx(720)) {
            val productSelectionViewNewHeight = GPUtil.dpToPx(290)
            productSelectionView.layoutParams.height = productSelectionViewNewHeight
            productSelectionView.requestLayout()
        }
        else if(preferredProductSelectionHeight > (availableHeight - GPUtil.dpToPx(430))) {
            val pagerNewHeight = availableHeight - GPUtil.dpToPx(430)

            if(pagerNewHeight > GPUtil.dpToPx(100)) {
                val layoutParams = pager.layoutParams
                layoutParams.height = pagerNewHeight
                pager.requestLayout()

                preferredProductSelectionHeight = pagerNewHeight
            }
        }

        // The adapter receives the height chosen above.
        pagerAdapter = GPProDialogPagerAdapter(childFragmentManager, content, preferredProductSelectionHeight)
        pager.adapter = pagerAdapter
        // Keeps every page alive up to five; for example, 3 pages give a limit of 3 and 8 pages a
        // limit of 5.
        pager.offscreenPageLimit = if(content.list.count() < 5) content.list.count() else 5
        pager.currentItem = 0

        if (actionId != null) {
            val pageIndex =
                content.getIndexForActionId(actionId!!)

            // An index of zero or below leaves the pager on the first page.
            if (pageIndex > 0) {
                pager.currentItem = pageIndex
            }
        }

        // Dots are built after currentItem is final, so the selected dot matches the page that is
        // shown.
        buildDots(content)

        productSelectionView.productChangeListener = {
            updateFreeTrialText(it?.freeTrialPeriod)
        }

        closeView.setOnClickListener {
            dismiss()
        }

        // Any purchase present after an update closes the dialog.
        billingManager.purchasesUpdated.observe(this) {
            if (billingManager.getPurchases().isNotEmpty()) {
                dismiss()
            }
        }

        val skuDetails = billingManager.skuDetails.value
        var promoParams =
            billingManager.settings.yearlyPromo.value

        // When both inputs are already available, the products are shown at once instead of
        // waiting for an observer.
        if (skuDetails?.isNotEmpty() == true && promoParams != null) {
            firstLoad = false;
            updateProductsData(skuDetails, promoParams)
        }

        billingManager.skuDetails.observe(this) {
            // LiveData delivers its current value on observe; with firstLoad false and the count
            // still 0, that replay is skipped.
            if (firstLoad || promoShowCount > 0) {
                updateProductsData(it, billingManager.settings.yearlyPromo.value)
            }

            promoShowCount++
        }

        billingManager.settings.yearlyPromo.observe(this) {
            val currentSkuDetails =
                billingManager.skuDetails.value

            if (currentSkuDetails != null) {
                if (firstLoad || skuShowCount > 0) {
                    updateProductsData(currentSkuDetails, it)
                }

                skuShowCount++
            }
        }

        // A non-negative delay hides the close button and blocks back and outside-touch dismissal
        // until the delay passes; a delay of 0 restores both on the next looper pass.
        if(settings.getCountDownMillis() >= 0) {
            closeView.visibility = View.GONE;
            isCancelable = false

            handler.postDelayed({
                // The fragment may already be detached when the delayed callback runs.
                if(isAdded) {
                    isCancelable = true
                    closeView.visibility = View.VISIBLE
                }
            }, settings.getCountDownMillis())
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Drops the pending close-button callback so it cannot run after dismissal, then notifies
        // the activity if it implements DialogDismissListener.
        handler.removeCallbacksAndMessages(null)
        (baseActivity as? DialogDismissListener)?.onDialogDismissed()
    }

    /**
     * Makes one 8dp dot per page with a 4dp gap before every dot except the first, and hides the
     * row when there is only a single page.
     */
    private fun buildDots(info: GPProDialogInfoContainer) {
        dotsLayout.removeAllViews()

        for (i in 0 until info.list.count()) {
            val dot = AppCompatImageView(context!!)
            dot.scaleType = ImageView.ScaleType.FIT_XY
            val layoutParams = LinearLayout.LayoutParams(GPUtil.dpToPx(8), GPUtil.dpToPx(8))

            if (i != 0) {
                layoutParams.leftMargin = GPUtil.dpToPx(4)
            }

            dot.layoutParams = layoutParams
            dot.setImageResource(if (i == pager.currentItem) R.drawable.dot_selected else R.drawable.dot_unselected)
            dotsLayout.addView(dot)
            dotViews.add(dot)
        }

        // Removes any earlier listeners so that this one alone drives the dot state.
        pager.clearOnPageChangeListeners()
        pager.addOnPageChangeListener(pageChangeListener)
        dotsLayout.visibility = if (info.list.count() == 1) View.GONE else View.VISIBLE
    }

    private fun setupTermsText() {
        var text = getString(R.string.gp_pro_terms_privacy_restore)

        val spanList = ArrayList<SpannableStringData>()

        // Each parse call returns the text with one marker removed plus that span's data, and it
        // repeats until no marker of the type is left.
        for(type in SpannableStringType.values()) {
            while(true) {
                val markerResult =
                    GPUtil.parseSpannableMarker(text, type) ?: break
                spanList.add(markerResult.second)
                text = markerResult.first
            }
        }

        val string = SpannableString(text)

        for(data in spanList) {
            // Only CLICKABLE spans are styled; other span types are parsed out of the text but get
            // no span.
            if(data.type == SpannableStringType.CLICKABLE) {
                val normalTextColor = ContextCompat.getColor(baseActivity, R.color.normalText)
                val pressedTextColor = ContextCompat.getColor(baseActivity, R.color.pressedText)
                val normalBackgroundColor = ContextCompat.getColor(baseActivity, R.color.normalBackground)
                val pressedBackgroundColor = ContextCompat.getColor(baseActivity, R.color.pressedBackground)

                string.setSpan(TermsClickableSpan(data, this, normalTextColor, pressedTextColor, normalBackgroundColor, pressedBackgroundColor), data.startIndex, data.endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // TouchableSpanMovementMethod routes touches on the text to the spans.
        termsView.movementMethod = TouchableSpanMovementMethod();
        termsView.text = string
    }

    private fun updateProductsData(skuDetails: Map<String, SkuDetails>, promoParams: PromoParamsAbstract?) {
        // A dummy promo counts as no promo for the page.
        val promoInPageVisible = promoParams != null && !promoParams.isDummy

        val billingManager =
            AppComponents.instance

        val info = GPProDialogProductDataContainer(content.monthlyEnabled, promoInPageVisible, content.monthlyOnEnd)

        val productIds =
            getProductIds()

        // If any listed product has a weekly period, every row's price is shown per week;
        // otherwise every row's price is shown per month.
        val weeklyInfo = skuDetails.values.filter { productIds.contains(it.sku) }.firstOrNull {
            it.subscriptionPeriodParsed == SubscriptionPeriod.WEEK
        }

        val currentPricePeriodUnit =
            if (weeklyInfo == null) {
                GPUtil.PricePeriodUnit.MONTH
            } else {
                GPUtil.PricePeriodUnit.WEEK
            }

        // The classic layout takes its trial text from the yearly product; the other layouts
        // update it through productChangeListener.
        if (proLayoutType == GPProDialogProductSelectionView.Type.VERTICAL_CLASSIC) {
            val productDetails =
                skuDetails[billingManager.settings.yearlyId]

            updateFreeTrialText(productDetails?.freeTrialPeriodParsed)
        }

        for (productId in productIds) {
            // Products without SKU details are left out of the rows.
            val productSkuDetails = skuDetails[productId] ?: continue

            val pricePerUnit = GPUtil.formatPrice(productSkuDetails, true, currentPricePeriodUnit)

            val priceNormalized = GPUtil.normalizedPrice(productSkuDetails, false)

            val period = getPeriodName(productSkuDetails)

            val otherSkusDetails =
                skuDetails[billingManager.settings.monthlyId]

            // Each product's discount is measured against the monthly product.
            val percent = GPUtil.findDiscountRate(productSkuDetails, otherSkusDetails)

            info.priceData.add(
                GPProDialogProductData(
                    productId,
                    period,
                    pricePerUnit,
                    priceNormalized,
                    percent,
                    currentPricePeriodUnit,
                    productSkuDetails.freeTrialPeriodParsed
                )
            )
        }

        // Rows are added in the order given by getProductIds.
        productSelectionView.bindData(info)

        // Unless a real promo exists and the countdown is currently gone, the countdown is set to
        // gone and the method stops here.
        if (!promoInPageVisible || countDownView.visibility != View.GONE) {
            countDownView.visibility = View.GONE
            return
        }

        val yearlySkuDetails =
            skuDetails[billingManager.settings.yearlyId]

        val yearlyOriginalSkuDetails =
            skuDetails[billingManager.settings.yearlyOriginalId]

        // When settings require the yearly original, the countdown is shown only if both yearly
        // SKUs are present.
        if((yearlySkuDetails == null || yearlyOriginalSkuDetails == null) && billingManager.settings.getRequireYearlyOriginal()) {
            return
        }

        // GlobalScope.launch with no context runs on Dispatchers.Default, so the UI update is
        // posted back with runOnUiThread.
        GlobalScope.launch {
            if (!isAdded) {
                return@launch
            }

            val remainingTime = promoParams?.calculateRemainingTime() ?: 0L
            val textPromoParams = promoParams ?: DummyPromoParams()

            val headerText = textPromoParams.buildHeaderText()
            val descriptionText = textPromoParams.buildDescriptionText(yearlySkuDetails, yearlyOriginalSkuDetails)

            val countDownInfo = GPProDialogCountDownData(remainingTime, headerText, descriptionText)

            baseActivity.runOnUiThread {
                // The fragment may have been removed while the texts were built.
                if (isAdded) {
                    countDownView.bind(countDownInfo)
                    countDownView.visibility = View.VISIBLE
                    countDownView.bringToFront()
                }
            }
        }
    }

    /**
     * For a trial of count 3 with unit DAY, the format argument becomes "3-" followed by the day
     * string. Without a trial, an HTML string is shown instead, using the flags overload on API
     * 24+ and the older overload below that.
     */
    private fun updateFreeTrialText(freeTrialPeriod: FreeTrialPeriod?) {
        if (freeTrialPeriod != null) {
            val unitText = when (freeTrialPeriod.unit) {
                PeriodUnit.DAY -> context!!.getText(R.string.day)
                PeriodUnit.WEEK -> context!!.getText(R.string.week)
                PeriodUnit.MONTH -> context!!.getText(R.string.month)
                PeriodUnit.YEAR -> context!!.getText(R.string.year)
            }

            appNameView.text =
                context!!.getString(R.string.free_trial_period_format, "${freeTrialPeriod.count}-${unitText}")
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appNameView.text = Html.fromHtml(context!!.getString(R.string.free_trial_html), 0)
            } else {
                appNameView.text = Html.fromHtml(context!!.getString(R.string.free_trial_html))
            }
        }
    }

    /**
     * The classic layout uses its own set of plan names; every other layout shares the plain set.
     */
    private fun getPeriodName(skuDetails: SkuDetails): String {
        val skuPeriod = skuDetails.subscriptionPeriodParsed

        if (proLayoutType == GPProDialogProductSelectionView.Type.VERTICAL_CLASSIC) {
            return when (skuPeriod) {
                SubscriptionPeriod.YEAR -> baseActivity.getString(R.string.year_plan_classic)
                SubscriptionPeriod.SIX_MONTH -> baseActivity.getString(R.string.six_month_plan_classic)
                SubscriptionPeriod.MONTH -> baseActivity.getString(R.string.month_plan_classic)
                SubscriptionPeriod.WEEK -> baseActivity.getString(R.string.week_plan_classic)
            }
        } else {
            return when (skuPeriod) {
                SubscriptionPeriod.YEAR -> baseActivity.getString(R.string.year_plan)
                SubscriptionPeriod.SIX_MONTH -> baseActivity.getString(R.string.six_month_plan)
                SubscriptionPeriod.MONTH -> baseActivity.getString(R.string.month_plan)
                SubscriptionPeriod.WEEK -> baseActivity.getString(R.string.week_plan)
            }
        }
    }

    /**
     * The list order decides the row order: classic shows monthly, weekly, yearly; VERTICAL shows
     * yearly, weekly, monthly; any other type shows weekly, yearly, monthly.
     */
    private fun getProductIds(): List<String> {
        val productIds =
            AppComponents.instance.settings

        if (proLayoutType == GPProDialogProductSelectionView.Type.VERTICAL_CLASSIC) {
            return listOf<String>(
                productIds.monthlyId,
                productIds.weeklyId,
                productIds.yearlyId
            )
        } else {
            return if (proLayoutType == GPProDialogProductSelectionView.Type.VERTICAL) {
                listOf<String>(
                    productIds.yearlyId,
                    productIds.weeklyId,
                    productIds.monthlyId
                )
            } else {
                listOf<String>(
                    productIds.weeklyId,
                    productIds.yearlyId,
                    productIds.monthlyId
                )
            }
        }
    }

    /**
     * A null or blank promo header falls back to the one-time-offer string.
     */
    private fun PromoParamsAbstract.buildHeaderText(): String {
        val headerText = headerText

        if(headerText.isNullOrBlank()) {
            return getString(R.string.gp_one_time_offer)
        }
        else {
            return headerText
        }
    }

    /**
     * Without both yearly SKUs, the discount is the promo's discountDefault. With both, the
     * promo's own description is used after placeholder replacement, or, if that description is
     * blank, the discount of yearly against yearly original is used. Exactly 1 hour selects the
     * singular format, and "%" is passed as a format argument.
     */
    private fun PromoParamsAbstract.buildDescriptionText(
        yearlySkuDetails: SkuDetails?,
        yearlyOriginalSkuDetails: SkuDetails?
    ): String {
        val promoHours = timeInHours()

        if(yearlySkuDetails == null || yearlyOriginalSkuDetails == null) {
            return if(promoHours == 1) {
                getString(R.string.countdown_text_singular, discountDefault, "%", promoHours)
            } else {
                getString(R.string.countdown_text, discountDefault, "%", promoHours)
            }
        }
        else {
            val descriptionText = descriptionText

            return if (descriptionText.isNullOrBlank()) {
                if (promoHours == 1) {
                    getString(
                        R.string.countdown_text_singular,
                        GPUtil.findDiscountRate(yearlySkuDetails, yearlyOriginalSkuDetails),
                        "%",
                        promoHours
                    )
                } else {
                    getString(R.string.countdown_text, GPUtil.findDiscountRate(yearlySkuDetails, yearlyOriginalSkuDetails), "%", promoHours)
                }
            } else {
                GPUtil.replacePlaceholders(
                    descriptionText,
                    yearlySkuDetails,
                    yearlyOriginalSkuDetails,
                    promoHours
                )
            }
        }
    }

    /**
     * Only selection changes matter here; onPageSelected repaints every dot so that just the one
     * at the selected position shows as selected.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageSelected(position: Int) {
            for (j in 0 until dotViews.count()) {
                var drawableId: Int
                if (position == j) {
                    drawableId = R.drawable.dot_selected
                } else {
                    drawableId = R.drawable.dot_unselected
                }

                dotViews[j].setImageResource(drawableId)
            }
        }
    }

    companion object {
        /**
         * Content is stored as JSON text, and actionId is stored only when non-null, so setupViews
         * reads it back as null otherwise.
         */
        fun newInstance(content: GPProDialogInfoContainer, actionId: String?): BuyProDialogFragment {
            val fragment = BuyProDialogFragment()
            val args = Bundle()
            args.putString("content", GPUtil.gson.toJson(content))

            if(actionId != null) {
                args.putString("actionId", actionId)
            }

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each call returns a new random tag, so no two calls give the same tag.
     */
    override fun getDialogTag(): String {
        return UUID.randomUUID().toString()
    }

    private class TermsClickableSpan(
        private val data: SpannableStringData,
        private val fragment: BuyProDialogFragment,
        normalTextColor: Int,
        pressedTextColor: Int,
        normalBackgroundColor: Int,
        pressedBackgroundColor: Int
    ): TouchableSpan(normalTextColor, pressedTextColor, normalBackgroundColor, pressedBackgroundColor, false) {
        /**
         * Span ids 1, 2 and 3 open terms, open privacy and restore purchases; any other id does
         * nothing.
         */
        override fun onClick(widget: View) {
            when(data.spanId) {
                1 -> AppComponents.instance.settings.openTerms(fragment.baseActivity)
                2 -> AppComponents.instance.settings.openPrivacy(fragment.baseActivity)
                3 -> AppComponents.instance.settings.restorePurchases(fragment.baseActivity)
            }
        }
    }
}
