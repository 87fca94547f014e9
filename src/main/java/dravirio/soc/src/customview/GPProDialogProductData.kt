/*
 * Describes one product for the pro dialog: its sku, display texts, a save value, the price period
 * unit and a nullable free trial period.
 */
package dravirio.soc.src.customview

import androidx.annotation.Keep
import dravirio.soc.src.FreeTrialPeriod
import dravirio.soc.src.util.GPUtil

@Keep
data class GPProDialogProductData(val sku: String,
                                  val description: String,
                                  val mainPriceText: String,
                                  val totalPriceText: String,
                                  val save: Int,
                                  val pricePeriodUnit: GPUtil.PricePeriodUnit,
                                  val freeTrialPeriod: FreeTrialPeriod?)
