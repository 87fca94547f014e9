/*
 * Shows a list of subscription price options in one of three layouts and starts a purchase through
 * the billing manager for the chosen one. Callers must call inflateLayout, which sets type,
 * activity and contentView, before bindData, which stores the data and runs the bind method for
 * that type. Each product is wrapped in a PriceLayout helper that fills the slot picked by the
 * product's index in priceData. In the horizontal and vertical layouts, taps change
 * selectedProduct through setSelectedSku, which relabels the purchase button and notifies
 * productChangeListener; that button buys the selected sku. In the classic layout there is no
 * selection: tapping a card buys its sku at once.
 */
package dravirio.soc.src.customview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.google.android.material.button.MaterialButton
import hashtagmanager.app.R.color as ColorIds
import hashtagmanager.app.R.drawable as DrawableIds
import hashtagmanager.app.R.layout as LayoutIds
import hashtagmanager.app.R.string as StringIds
import hashtagmanager.app.R.id as ViewIds
import dravirio.soc.src.AppComponents
import dravirio.soc.src.PeriodUnit
import dravirio.soc.src.util.GPUtil

class GPProDialogProductSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Written by inflateLayout and read by bindData; as a lateinit property, reading it before
     * inflateLayout has run throws UninitializedPropertyAccessException.
     */
    private lateinit var type: Type
    /**
     * Only used to start a purchase in launchPurchase.
     */
    private lateinit var activity: AppCompatActivity
    /**
     * Assigned in bindData before any helper is built, because priceItemId and the helpers' init
     * blocks and setSelected read it.
     */
    private lateinit var dataContainer: GPProDialogProductDataContainer

    // Sku of the product with the biggest saving; it carries the highlight mark.
    private var selectedSku: String = AppComponents.BillingManager.instance.settings.defaultSku
    /**
     * Current choice in the horizontal and vertical layouts; it is null when priceData is empty,
     * and only setSelectedSku changes it.
     */
    private var selectedProduct: GPProDialogProductData? = null
    /**
     * Fired from setSelectedSku only when the selection actually changes, including the first pick
     * made during bindData, so it must be set before bindData to receive that first value.
     */
    var productChangeListener: ((selected: GPProDialogProductData?) -> Unit)? = null
    /**
     * View.inflate with a non-null root attaches the layout and returns that root, so findViewById
     * on contentView searches this view's children.
     */
    private lateinit var contentView: View

    /**
     * Slot for a product by its position in priceData: index 0 goes to the first slot, 1 to the
     * second, and any other index to the third. indexOf compares with equals, so two equal entries
     * both get the slot of the first one.
     */
    private val GPProDialogProductData.priceItemId: Int
        get() = when (dataContainer.priceData.indexOf(this)) {
            0 -> ViewIds.price_item_first
            1 -> ViewIds.price_item_second
            else -> ViewIds.price_item_third
        }

    /**
     * Returns null when data is null or has no freeTrialPeriod. For count 7 with unit DAY it
     * builds "7-" plus the day string and passes that into free_trial_format.
     */
    private fun buildFreeTrialText(data: GPProDialogProductData?): String? {
        val period = data?.freeTrialPeriod ?: return null
        // This when is an expression with no else branch, so the compiler requires it to cover
        // every PeriodUnit value.
        val unitText = when (period.unit) {
            PeriodUnit.DAY -> {
                context.getText(StringIds.day)
            }
            PeriodUnit.WEEK -> {
                context.getText(StringIds.week)
            }
            PeriodUnit.MONTH -> {
                context.getText(StringIds.month)
            }
            PeriodUnit.YEAR -> {
                context.getText(StringIds.year)
            }
        }
        // getText returns a CharSequence; the string template flattens it to plain text, so any
        // styling on the unit string is lost.
        val freeTrialPeriodText = "${period.count}-$unitText"
        return context.getString(StringIds.free_trial_format, freeTrialPeriodText)
    }

    private fun bindHorizontal() {
        // The highlighted sku is the product with the largest save. On a tie, maxByOrNull keeps
        // the first such product, and an empty list falls back to the default sku. This must be
        // set before the helpers are built below, because their init blocks read selectedSku.
        selectedSku = dataContainer.priceData.maxByOrNull { it.save }?.sku
            ?: AppComponents.BillingManager.instance.settings.defaultSku

        // With a non-empty list, the search finds the max-save product itself. With an empty list,
        // data is null and nothing is selected.
        val data = dataContainer.priceData.find { it.sku == selectedSku } ?: if (dataContainer.priceData.size > 1) {
            dataContainer.priceData[1]
        } else if (dataContainer.priceData.size == 1) {
            dataContainer.priceData[0]
        } else {
            null
        }
        // Sets the first selection, which also sets the button label and notifies the listener.
        setSelectedSku(data)


        // Builds one helper per product. Each constructor fills its texts and reads selectedSku to
        // decide whether the save label shows.
        val priceLayouts = dataContainer.priceData.map { createHorizontalLayout(it) }

        val selectedMark = contentView.findViewById<View>(ViewIds.selected_mark)

        val lyButton = contentView.findViewById<MaterialButton>(ViewIds.ly_button)
        // Keeps the button's own background in its tag so the non-promo branch below can put it
        // back after the tint is reset.
        lyButton.tag = lyButton.background
        lyButton.setOnClickListener {
            // Reads selectedProduct when tapped, not when bound. If nothing is selected, an empty
            // sku is passed.
            launchPurchase(selectedProduct?.sku.orEmpty())
        }
        // The mark shows at first only when the initial selection is the best-saving product.
        if (selectedSku == selectedProduct?.sku) {
            selectedMark.visibility = View.VISIBLE
        } else {
            selectedMark.visibility = View.GONE
        }
        selectedMark.background = if (dataContainer.yearlyPromoAvailable) {
            ContextCompat.getDrawable(context, DrawableIds.bg_mark_horizontal_promo)
        } else {
            ContextCompat.getDrawable(context, DrawableIds.bg_mark_horizontal)
        }



        // Set once here from the initial selection; the tap handlers below only change the mark,
        // the highlights and the selection.
        bindFreeTrialText(selectedProduct)
        // In promo mode the tint is cleared so the promo drawable keeps its own colors. Otherwise
        // the secondary color tint and the saved background are restored.
        if (dataContainer.yearlyPromoAvailable) {
            lyButton.backgroundTintList = null
            lyButton.background = ContextCompat.getDrawable(context, DrawableIds.bg_button_promo)
        } else {
            lyButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.gp_color_secondary))
            lyButton.background = lyButton.tag as Drawable
        }
        // Each slot starts highlighted only if it holds the selected product. A tap on the slot's
        // view highlights it alone, shows the mark only for the best-saving product, and then
        // updates the selection.
        priceLayouts.forEach { priceLayout ->
            priceLayout.setSelected(selectedProduct?.sku == priceLayout.productData.sku)
            priceLayout.parent.setOnClickListener {
                priceLayouts.forEach {
                    it.setSelected(it == priceLayout)
                }
                if (priceLayout.productData.sku == selectedSku) {
                    selectedMark.visibility = View.VISIBLE
                } else {
                    selectedMark.visibility = View.GONE
                }
                setSelectedSku(priceLayout.productData)
            }
        }
    }

    /**
     * Works like bindHorizontal but uses the vertical card helpers, and also raises the mark in
     * its parent's child order so it draws over the cards.
     */
    private fun bindVertical() {
        selectedSku = dataContainer.priceData.maxByOrNull { it.save }?.sku
            ?: AppComponents.BillingManager.instance.settings.defaultSku

        // Same result as in bindHorizontal: the max-save product when the list has items, and null
        // when it is empty.
        val data = dataContainer.priceData.find { it.sku == selectedSku } ?: if (dataContainer.priceData.size > 0) {
            dataContainer.priceData[0]
        } else {
            null
        }
        setSelectedSku(data)


        val priceLayouts = dataContainer.priceData.map { createVerticalLayout(it) }
        val selectedMark = contentView.findViewById<View>(ViewIds.selected_mark)
        val lyButton = contentView.findViewById<MaterialButton>(ViewIds.ly_button)
        bindFreeTrialText(selectedProduct)
        lyButton.tag = lyButton.background
        lyButton.setOnClickListener {
            launchPurchase(selectedProduct?.sku.orEmpty())
        }
        if (selectedSku == selectedProduct?.sku) {
            // bringToFront moves the mark to the end of its parent's child list so it is drawn on
            // top of the neighbouring card.
            selectedMark.bringToFront()
            selectedMark.visibility = View.VISIBLE
        } else {
            selectedMark.visibility = View.GONE
        }
        selectedMark.background = if (dataContainer.yearlyPromoAvailable) {
            ContextCompat.getDrawable(context, DrawableIds.bg_mark_vertical_promo)
        } else {
            ContextCompat.getDrawable(context, DrawableIds.bg_mark_vertical)
        }

        if (dataContainer.yearlyPromoAvailable) {
            lyButton.backgroundTintList = null
            lyButton.background = ContextCompat.getDrawable(context, DrawableIds.bg_button_promo)
        } else {
            lyButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.gp_color_secondary))
            lyButton.background = lyButton.tag as Drawable
        }
        priceLayouts.forEach { priceLayout ->
            priceLayout.setSelected(selectedProduct?.sku == priceLayout.productData.sku)
            // On a tap, the mark is set first and then the highlights, and setSelectedSku runs
            // last, so the listener sees the final highlight state.
            priceLayout.parent.setOnClickListener {
                if (priceLayout.productData.sku == selectedSku) {
                    selectedMark.visibility = View.VISIBLE
                    selectedMark.bringToFront()
                } else {
                    selectedMark.visibility = View.GONE
                }
                priceLayouts.forEach {
                    it.setSelected(it == priceLayout)
                }


                setSelectedSku(priceLayout.productData)
            }
        }
    }

    /**
     * Classic cards buy on tap and keep no selection, so the helpers are not stored, and
     * setSelectedSku and productChangeListener are never used here.
     */
    private fun bindClassic() {
        dataContainer.priceData.forEach { createClassicLayout(it) }
    }


    /**
     * Finds the product's slot and its four text views. A slot missing any of these ids makes the
     * cast of null throw.
     */
    private fun createHorizontalLayout(data: GPProDialogProductData): PriceLayoutHorizontal {
        val parent = contentView.findViewById<ViewGroup>(data.priceItemId)
        val tvPriceMonth = parent.findViewById(ViewIds.tv_price_monthly) as TextView
        val tvPriceExp = parent.findViewById(ViewIds.tv_price_exp) as TextView
        val tvPriceSave = parent.findViewById(ViewIds.tv_price_save) as TextView
        val tvPriceTotal = parent.findViewById(ViewIds.tv_price_total) as TextView
        // Both flags come from the shared container, so every slot lays out its prices the same
        // way.
        val monthlyEnabled = dataContainer.showMonthly
        val monthlyOnEnd = dataContainer.monthlyOnEnd
        return PriceLayoutHorizontal(
            parent,
            tvPriceMonth,
            tvPriceExp,
            tvPriceSave,
            tvPriceTotal,
            monthlyEnabled,
            data,
            monthlyOnEnd
        )
    }

    private fun createVerticalLayout(data: GPProDialogProductData): PriceLayoutVertical {
        val parent = contentView.findViewById<CardView>(data.priceItemId)
        val tvPriceMonth = parent.findViewById(ViewIds.tv_price_monthly) as TextView
        val tvPriceExp = parent.findViewById(ViewIds.tv_price_exp) as TextView
        val tvPriceSave = parent.findViewById(ViewIds.tv_price_save) as TextView
        val tvPriceTotal = parent.findViewById(ViewIds.tv_price_total) as TextView
        val monthlyEnabled = dataContainer.showMonthly
        val monthlyOnEnd = dataContainer.monthlyOnEnd
        return PriceLayoutVertical(
            parent,
            tvPriceMonth,
            tvPriceExp,
            tvPriceSave,
            tvPriceTotal,
            monthlyEnabled,
            data,
            monthlyOnEnd
        )
    }

    private fun createClassicLayout(data: GPProDialogProductData): PriceLayoutVerticalClassic {
        // A tap on a classic card starts the purchase for that card's sku directly, with no
        // selection step.
        val parent = contentView.findViewById<androidx.cardview.widget.CardView>(data.priceItemId)
        parent.setOnClickListener {
            launchPurchase(data.sku)
        }
        val tvPrice = parent.findViewById(ViewIds.text_price) as TextView
        val tvPricePeriod = parent.findViewById(ViewIds.tv_price_period) as TextView
        val tvPriceExp = parent.findViewById(ViewIds.text_price_exp) as TextView
        val tvCancelExp = parent.findViewById(ViewIds.text_cancel_exp) as TextView
        val lyBest = parent.findViewById(ViewIds.ly_best) as LinearLayout
        val monthlyEnabled = dataContainer.showMonthly
        // The best list entry is found again for each card. With tied savings only the first of
        // them matches, unless entries compare equal.
        val bestPriceVisible = data == dataContainer.priceData.maxByOrNull { it.save }
        return PriceLayoutVerticalClassic(
            parent,
            tvPrice,
            tvPricePeriod,
            tvPriceExp,
            tvCancelExp,
            lyBest,
            monthlyEnabled,
            data,
            bestPriceVisible
        )
    }

    /**
     * Needs the activity stored by inflateLayout.
     */
    private fun launchPurchase(sku: String) {
        AppComponents.BillingManager.instance.purchaseSubscription(activity, sku)
    }

    /**
     * Writes the trial text for the given product into tv_free_trial, or the free_trial_none
     * string when the product has no trial or is null.
     */
    private fun bindFreeTrialText(selectedProduct: GPProDialogProductData?) {
        val freeTrialPeriodText = buildFreeTrialText(selectedProduct)
        if (freeTrialPeriodText == null) {
            val freeTrialView = contentView.findViewById<TextView>(ViewIds.tv_free_trial)
            freeTrialView.text = context.getString(StringIds.free_trial_none)
        } else {
            val freeTrialView = contentView.findViewById<TextView>(ViewIds.tv_free_trial)
            freeTrialView.text = freeTrialPeriodText
        }
    }

    /**
     * Comparing with equals means that choosing the same product again does nothing, so the
     * listener is not called twice in a row for one product. The button label is the free trial
     * string when the product has a trial, and the purchase string otherwise.
     */
    private fun setSelectedSku(product: GPProDialogProductData?) {
        if (this.selectedProduct != product) {
            this.selectedProduct = product
            contentView.findViewById<Button>(ViewIds.ly_button).text = if (selectedProduct?.freeTrialPeriod == null) {
                context.getString(StringIds.button_purchase)
            } else {
                context.getString(StringIds.button_free_trial)
            }
            productChangeListener?.invoke(product)
        }
    }

    /**
     * Picks the layout resource for the type and attaches it to this view. This must run before
     * bindData, which uses type and contentView.
     */
    fun inflateLayout(type: Type, activity: AppCompatActivity) {
        this.type = type
        this.activity = activity
        contentView = when (type) {
            Type.HORIZONTAL -> {
                View.inflate(context, LayoutIds.gp_pro_products_horizontal, this)
            }
            Type.VERTICAL -> {
                View.inflate(context, LayoutIds.gp_pro_products_vertical, this)
            }
            Type.VERTICAL_CLASSIC -> {
                View.inflate(context, LayoutIds.gp_pro_products_vertical_classic, this)
            }
        }
    }

    /**
     * Stores the container first, then fills the layout that inflateLayout chose.
     */
    fun bindData(data: GPProDialogProductDataContainer) {
        dataContainer = data
        when (type) {
            Type.HORIZONTAL -> {
                bindHorizontal()
            }
            Type.VERTICAL -> {
                bindVertical()
            }
            Type.VERTICAL_CLASSIC -> {
                bindClassic()
            }
        }
    }

    /**
     * toString returns id, so a type printed as text can be turned back into the same type with
     * fromId. Any unknown id, such as "grid", becomes HORIZONTAL.
     */
    enum class Type(val id: String) {
        HORIZONTAL("horizontal"),
        VERTICAL("vertical"),
        VERTICAL_CLASSIC("classic");

        companion object TypeLookup {
            fun fromId(id: String): Type {
                return Type.values().firstOrNull { it.id == id } ?: Type.HORIZONTAL
            }
        }

        override fun toString(): String {
            return id
        }
    }

    /**
     * Fills one horizontal slot and changes its size and look when it is selected. It reads
     * selectedSku and dataContainer from the outer view.
     */
    @Keep
    inner class PriceLayoutHorizontal(
        val parent: ViewGroup,
        val tvPriceMonth: TextView,
        val tvPriceExp: TextView,
        val tvPriceSave: TextView,
        val tv_priceTotal: TextView,
        val monthlyEnabled: Boolean,
        val productData: GPProDialogProductData,
        val monthlyOnEnd: Boolean = true

    ) {
        init {
            // Main price, a line break, then the per-period suffix: for example the main price
            // text, then per_month on a second line for a monthly plan.
            tvPriceMonth.text = productData.mainPriceText + '\n' + when (productData.pricePeriodUnit) {
                GPUtil.PricePeriodUnit.MONTH -> {
                    context.getString(StringIds.per_month)
                }
                GPUtil.PricePeriodUnit.WEEK -> {
                    context.getString(StringIds.per_week)
                }
            }
            tvPriceExp.text = productData.description
            // save_percent gets the save value and a literal "%" as format arguments. The label
            // turns purple in promo mode.
            tvPriceSave.text = context.getString(StringIds.save_percent, productData.save, "%")
            tvPriceSave.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, if (dataContainer.yearlyPromoAvailable) ColorIds.gp_color_purple else ColorIds.gp_color_secondary)))
            tv_priceTotal.text = productData.totalPriceText
            // When the monthly line goes at the end and monthly pricing is off, the two texts
            // swap: the total price becomes the main line, the per-period text moves into the
            // total field, and the ly_monthly_end group is shown.
            if (monthlyOnEnd && !monthlyEnabled) {
                tv_priceTotal.text = tvPriceMonth.text
                tvPriceMonth.text = productData.totalPriceText
                parent.findViewById<View>(ViewIds.ly_monthly_end).visibility = View.VISIBLE
            }
            // With monthly pricing on, the total line is hidden.
            if (monthlyEnabled) {
                tv_priceTotal.visibility = View.GONE
            } else {
                tv_priceTotal.visibility = View.VISIBLE
            }
            // The save label shows only on the best-saving product with a non-zero save. INVISIBLE
            // still takes up its space, so all slots keep the same height.
            if (productData.save != 0 && productData.sku == selectedSku) {
                tvPriceSave.visibility = View.VISIBLE
            } else {
                tvPriceSave.visibility = View.INVISIBLE
            }
        }

        /**
         * A selected slot gets layout weight 1.32 against 1.00 for the others, so it is wider. The
         * cast needs the slot to sit directly in a LinearLayout.
         */
        fun setSelected(selected: Boolean) {
            val color = if (selected) ColorIds.gp_color_selected else ColorIds.gp_color_gray
            val params = parent.layoutParams as LayoutParams
            if (selected) {
                params.weight = 1.32f
                // The best-saving product gets the "best" background and any other selected
                // product gets the plain selected one, each with a promo variant.
                if (productData.sku == selectedSku) {
                    parent.background = ContextCompat.getDrawable(context, if (dataContainer.yearlyPromoAvailable) DrawableIds.bg_item_best_promo else DrawableIds.bg_item_best)
                } else {
                    parent.background = ContextCompat.getDrawable(context, if (dataContainer.yearlyPromoAvailable) DrawableIds.bg_item_selected_promo else DrawableIds.bg_item_selected)
                }
            } else {
                params.weight = 1.00f
                parent.background = null
            }
            // Setting layoutParams again makes the new weight take effect.
            parent.layoutParams = params


            tvPriceMonth.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, color)))
            tvPriceExp.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, color)))
            tv_priceTotal.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, color)))
        }
    }

    /**
     * Same as the horizontal slot, but the suffix has no line break, the ly_monthly_end group is
     * never shown, and the save label uses GONE. Selection changes only the inner background, not
     * the size.
     */
    @Keep
    inner class PriceLayoutVertical(
        val parent: CardView,
        val tvPriceMonth: TextView,
        val tvPriceExp: TextView,
        val tvPriceSave: TextView,
        val tv_priceTotal: TextView,
        val monthlyEnabled: Boolean,
        val productData: GPProDialogProductData,
        val monthlyOnEnd: Boolean = true
    ) {
        init {
            tvPriceMonth.text = productData.mainPriceText + when (productData.pricePeriodUnit) {
                GPUtil.PricePeriodUnit.MONTH -> {
                    context.getString(StringIds.per_month)
                }
                GPUtil.PricePeriodUnit.WEEK -> {
                    context.getString(StringIds.per_week)
                }
            }
            tvPriceExp.text = productData.description
            tvPriceSave.text = context.getString(StringIds.save_percent, productData.save, "%")
            tvPriceSave.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, if (dataContainer.yearlyPromoAvailable) ColorIds.gp_color_purple else ColorIds.gp_color_secondary)))
            tv_priceTotal.text = productData.totalPriceText
            if (monthlyOnEnd && !monthlyEnabled) {
                tv_priceTotal.text = tvPriceMonth.text
                tvPriceMonth.text = productData.totalPriceText
            }
            if (monthlyEnabled) {
                tv_priceTotal.visibility = View.GONE
            } else {
                tv_priceTotal.visibility = View.VISIBLE
            }
            if (productData.save != 0 && productData.sku == selectedSku) {
                tvPriceSave.visibility = View.VISIBLE
            } else {
                tvPriceSave.visibility = View.GONE
            }
        }

        fun setSelected(selected: Boolean) {
            val color = if (selected) ColorIds.gp_color_selected else ColorIds.gp_color_gray
            if (selected) {
                // The highlight is drawn on the card's ly_content child, not on the card itself.
                val container = parent.findViewById<ViewGroup>(ViewIds.ly_content)
                container.background = ContextCompat.getDrawable(context, if (dataContainer.yearlyPromoAvailable) DrawableIds.bg_item_selected_promo else DrawableIds.bg_item_selected)
            } else {
                val container = parent.findViewById<ViewGroup>(ViewIds.ly_content)
                container.background = null
            }

            tvPriceMonth.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, color)))
            tvPriceExp.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, color)))
            tv_priceTotal.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, color)))
        }
    }

    /**
     * Fills one classic card. Only the best-saving card gets the badge and the highlight colors.
     */
    @Keep
    inner class PriceLayoutVerticalClassic(
        val parent: androidx.cardview.widget.CardView,
        val tvPrice: TextView,
        val tv_price_period: TextView,
        val tvPriceExp: TextView,
        val tv_cancel_exp: TextView,
        val lyBest: LinearLayout,
        val monthlyEnabled: Boolean,
        val productData: GPProDialogProductData,
        val bestPriceVisible: Boolean
    ) {
        init {
            tvPriceExp.text = productData.description
            tvPrice.text = productData.mainPriceText
            lyBest.visibility = if (bestPriceVisible) View.VISIBLE else View.GONE
            // The per-period suffix shows only when monthly pricing is enabled.
            tv_price_period.visibility = if (monthlyEnabled) View.VISIBLE else View.GONE
            tv_price_period.text = when (productData.pricePeriodUnit) {
                GPUtil.PricePeriodUnit.MONTH -> {
                    context.getString(StringIds.per_month)
                }
                GPUtil.PricePeriodUnit.WEEK -> {
                    context.getString(StringIds.per_week)
                }
            }
            // On the best card the badge shows the trial text when the product has a trial, and
            // otherwise the best_save_percent text with the save value.
            if (bestPriceVisible) {
                val freeTrialText = buildFreeTrialText(productData)
                if (freeTrialText != null) {
                    lyBest.findViewById<TextView>(ViewIds.tv_best).text = freeTrialText
                } else {
                    lyBest.findViewById<TextView>(ViewIds.tv_best).text = context.getString(StringIds.best_save_percent, productData.save, "%")
                }
                setColors(true)
            } else {
                setColors(false)
            }
        }

        // Styling failures are ignored.
        private fun setColors(best: Boolean = false) {
            runCatching {
                // A plain card gets the card color and gray text everywhere, including inside the
                // badge, while the badge itself is tinted with the secondary color.
                if (!best) {
                    parent.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.gp_color_card)))
                    tvPrice.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.gp_color_gray)))
                    tv_price_period.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.gp_color_gray)))
                    tvPriceExp.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.gp_color_gray)))
                    tv_cancel_exp.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.gp_color_gray)))
                    lyBest.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.gp_color_secondary))
                    val color = ContextCompat.getColor(context, ColorIds.gp_color_gray)
                    setTextViewColor(lyBest, ColorStateList.valueOf(color))
                } else {
                    // A best card in promo mode is white with the promo drawable on ly_content,
                    // and its badge text is purple.
                    if (dataContainer.yearlyPromoAvailable) {
                        parent.setCardBackgroundColor(ColorStateList.valueOf(Color.WHITE))
                        val container = parent.findViewById<ViewGroup>(ViewIds.ly_content)
                        container.background = ContextCompat.getDrawable(context, DrawableIds.bg_button_promo)
                        val color = ContextCompat.getColor(context, ColorIds.gp_color_purple)
                        setTextViewColor(lyBest, ColorStateList.valueOf(color))
                    } else {
                        // A best card without the promo gets the secondary color, with the same
                        // color for its badge text. It clears any ly_content background.
                        val color = ContextCompat.getColor(context, ColorIds.gp_color_secondary)
                        parent.setCardBackgroundColor(ColorStateList.valueOf(color))
                        val container = parent.findViewById<ViewGroup>(ViewIds.ly_content)
                        container.background = null
                        setTextViewColor(lyBest, ColorStateList.valueOf(color))
                    }


                    // Both best branches then give every price text and the badge tint the
                    // highlight color.
                    val color = ContextCompat.getColor(context, ColorIds.gp_color_highlight)
                    tvPrice.setTextColor(ColorStateList.valueOf(color))
                    tv_price_period.setTextColor(ColorStateList.valueOf(color))
                    tvPriceExp.setTextColor(ColorStateList.valueOf(color))
                    tv_cancel_exp.setTextColor(ColorStateList.valueOf(color))
                    lyBest.backgroundTintList = ColorStateList.valueOf(color)
                }
            }.getOrNull()
        }

        /**
         * Walks the group depth-first, going into nested groups. It recolors every TextView,
         * including its subclasses such as Button, and skips all other views.
         */
        private fun setTextViewColor(group: ViewGroup, color: ColorStateList) {
            for (child in group.children) {
                if (child is ViewGroup) {
                    setTextViewColor(child, color)
                } else if (child is TextView) {
                    child.setTextColor(color)
                }
            }
        }
    }
}
