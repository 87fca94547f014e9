/*
 * Header, entries and chosen id that PickerDialogFragment passes around as JSON.
 */
package lanrozo.app.fragments.dialogs

import lanrozo.app.adapters.PickerAdapterInfoData

class PickerDialogFragmentData(
    val tvHeader: String,
    val pickerData: List<PickerAdapterInfoData>,
    val chosenId: String
) {}
