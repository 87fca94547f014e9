/*
 * Lets the user edit a CopyPickerOption's value as a collection of tags. The option's stored
 * string is split on '#' into tags shown in a TagCollectionView, and OK parses the collection's
 * text back into a value, saves it, hides the keyboard and closes.
 */
package lanrozo.app.fragments.dialogs

import android.os.Bundle
import android.view.View
import android.widget.Button

import hashtagmanager.app.R
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.util.CopyPickerOption
import lanrozo.app.util.KeyboardUtils

class FixedTagsEditDialog<T> : BaseDialogFragment() {

    private lateinit var tagCollection: TagCollectionView
    private lateinit var btOk: Button

    private lateinit var copyOption: CopyPickerOption<T>

    companion object Factory {
        fun<T> create(copyOption: CopyPickerOption<T>): FixedTagsEditDialog<T> {
            val fragment: FixedTagsEditDialog<T> = FixedTagsEditDialog()
            val bundle = Bundle()
            fragment.arguments = bundle
            // The option lives only in this field, not in the bundle, so an instance recreated by
            // the framework has none.
            fragment.copyOption = copyOption
            return fragment
        }
    }

    override fun getDialogTag(): String {
        return "FixedTagsEditDialog"
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fixed_tags_edit
    }

    override fun initViews() {
        // Without the option, as after recreation, the dialog closes instead of showing empty
        // data.
        if (!::copyOption.isInitialized) {
            this.dismiss()
            return
        }

        tagCollection = findView(R.id.tag_collection)
        btOk = findView(R.id.dialog_bt)

        // Example: a stored "#a#b" splits into "", "a" and "b"; blanks are dropped, leaving tags a
        // and b, while a string without '#' yields no tags.
        val hashtagsEnabled = copyOption.toStorageString(copyOption.loadValue()).contains("#")
        val tagData: List<ViewTagData> = if (hashtagsEnabled) copyOption.toStorageString(copyOption.loadValue())
            .split("#").toList().filter { !it.isNullOrBlank() }.map {
            ViewTagData(it)
        }.toMutableList() else {
            ArrayList()
        }

        tagCollection.setData(ViewTagCollectionData(
            "",
            tagData, null, null, null,
            true,
            null, null, false
        ), listOf())
        tagCollection.refresh()
        btOk.setOnClickListener(::onOkClick)
    }

    private fun onOkClick(view: View?) {
        copyOption.setValue(copyOption.parseValue(tagCollection.dataAsText), true)
        KeyboardUtils.hideKeyboard(baseActivity)
        dismiss()
    }
}
