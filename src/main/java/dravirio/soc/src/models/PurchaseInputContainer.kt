/*
 * Wraps a list of purchases as callable input by adding them to the base input's map.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep
import lanrozo.app.callables.input.BaseInput

@Keep
class PurchaseInputContainer(
    val purchases: List<PurchaseInputData>
): BaseInput() {

    override fun manualMap(): MutableMap<String, Any?> {
        val data = super.manualMap()
        val list = mutableListOf<Any>()
        // Each purchase becomes its own map, so the list holds maps in purchase order.
        purchases.forEach {
            list.add(it.manuealMap())
        }
        data["purchases"] = list
        return data
    }
}
