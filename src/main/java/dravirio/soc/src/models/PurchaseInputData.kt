/*
 * Turns one purchase into a string map with token and SKU, adding tracking fields when an ads
 * model is present.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep

@Keep
class PurchaseInputData(
    val purchaseToken: String,
    val sku: String,
    val adsMoodel: GPAdsModel?
){
    fun manuealMap(): MutableMap<String, String?> {
        // Without an ads model the map has just these two keys; with one it has eight.
        val map: MutableMap<String, String?> = mutableMapOf(
            "purchaseToken" to purchaseToken,
            "sku" to sku
        )
        // Blank or missing tracking values are sent as "."
        adsMoodel?.let { ads ->
            map["utmSource"] = if(ads.utmSource.isNullOrBlank()) "." else ads.utmSource
            map["utmMedium"] = if(ads.utmMedium.isNullOrBlank()) "." else ads.utmMedium
            map["utmCampaign"] = if(ads.utmCampaign.isNullOrBlank()) "." else ads.utmCampaign
            map["utmTerm"] = if(ads.utmTerm.isNullOrBlank()) "." else ads.utmTerm
            map["utmContent"] = if(ads.utmContent.isNullOrBlank()) "." else ads.utmContent
            // None of the six tracking values ends up null or blank, so every key always carries a
            // value.
            map["rawData"] = if(ads.rawData.isNullOrBlank()) "." else ads.rawData
        }
        return map
    }
}
