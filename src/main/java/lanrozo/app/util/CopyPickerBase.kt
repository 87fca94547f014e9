/*
 * Declares the shared base for copy-picker options shown in PICKER mode, leaving subclasses to map
 * item strings to adapter rows.
 */
package lanrozo.app.util

import lanrozo.app.adapters.PickerAdapterInfoData
import lanrozo.app.customview.CopyPickerOptionsView
import lanrozo.app.enums.SocialPlatforms

abstract class CopyPickerBase<T>(platform:SocialPlatforms, title:String, values:List<T>, defaultValue:T):
    CopyPickerOption<T>(platform,title, values, defaultValue) {

    final override fun getPickerMode(): CopyPickerOptionsView.CopyPickerMode {
        return CopyPickerOptionsView.CopyPickerMode.PICKER
    }

    /**
     * Subclasses turn each item string into the row data that the picker adapter displays.
     */
    abstract fun buildAdapterInfo(items:List<String>):List<PickerAdapterInfoData>
}
