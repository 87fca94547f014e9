/*
 * Groups product entries with display flags; priceData starts as an empty mutable list that
 * callers fill after construction.
 */
package dravirio.soc.src.customview

import androidx.annotation.Keep

@Keep
class GPProDialogProductDataContainer(val showMonthly: Boolean,
                                      val yearlyPromoAvailable: Boolean,
                                      val monthlyOnEnd: Boolean = false)
{
    var priceData: MutableList<GPProDialogProductData>

    init
    {
        priceData = ArrayList()
    }
}
