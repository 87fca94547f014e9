/*
 * A row view that shows one CopyPickerOption as a header, a description and the one control its
 * picker mode asks for: a seek bar, a button opening a picker dialog, a check box, or a button
 * opening a fixed-tags edit dialog with the stored text below it. The child views are looked up
 * once at construction, and bindOptions can then be called again on the same row. Each call hides
 * every control, shows the ones for the current mode and wires listeners that write changes back
 * through the option's setValue. Both dialogs are shown on the BaseActivity reached through
 * BaseInjector.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.xw.repo.BubbleSeekBar

import hashtagmanager.app.R

import lanrozo.app.activities.BaseActivity
import lanrozo.app.fragments.dialogs.FixedTagsEditDialog
import lanrozo.app.fragments.dialogs.PickerDialogFragment
import lanrozo.app.fragments.dialogs.PickerDialogFragmentData
import lanrozo.app.util.BaseInjector
import lanrozo.app.util.CopyPickerBase
import lanrozo.app.util.CopyPickerOption
import lanrozo.app.util.dpToPx
import lanrozo.app.util.extensions.take

class CopyPickerOptionsView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    // These lateinit views are set in initViews, which runs from init, so they are ready before
    // any bindOptions call.
    private lateinit var content: ViewGroup
    private lateinit var tvHeader: TextView
    private lateinit var tvDesc: TextView
    private lateinit var tvSeekBar: TextView
    private lateinit var tvFixed: TextView
    private lateinit var seekBar: BubbleSeekBar
    private lateinit var btPicker: MaterialButton
    private lateinit var checkBox: AppCompatCheckBox
    // Used only to reach the activity that hosts the dialogs.
    private val activityHolder = BaseInjector(context)

    val baseActivity: BaseActivity
        get() = activityHolder.baseActivity

    init {
        initViews(context, attrs, defStyle)
    }

    private fun initViews(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) {
        // With this view as the root, inflate attaches the layout and returns that root, so
        // content is the whole row and the lookups below search what was just added.
        content = inflate(context, R.layout.view_copy_picker_options, this) as ViewGroup
        tvHeader = content.findViewById(R.id.tv_header)
        tvDesc = content.findViewById(R.id.tv_desc)
        tvSeekBar = content.findViewById(R.id.tv_seekbar)
        btPicker = content.findViewById(R.id.bt_picker)
        seekBar = content.findViewById(R.id.seekBar)
        checkBox = content.findViewById(R.id.cb_check)
        tvFixed = content.findViewById(R.id.tv_fix)
    }

    fun <T> bindOptions(
        copyOption: CopyPickerOption<T>,
        tags: List<String>?
    ) {
        // Hiding all five controls first means a reused row shows only the controls of the mode it
        // is bound to now.
        tvSeekBar.visibility = View.GONE
        seekBar.visibility = View.GONE
        btPicker.visibility = View.GONE
        checkBox.visibility = View.GONE
        tvFixed.visibility = View.GONE
        when (copyOption.getPickerMode()) {
            CopyPickerMode.SEEKBAR -> {
                tvSeekBar.visibility = View.VISIBLE
                seekBar.visibility = View.VISIBLE
            }
            CopyPickerMode.PICKER -> btPicker.visibility = View.VISIBLE
            CopyPickerMode.CHECKBOX -> {
                checkBox.visibility = View.VISIBLE
            }
            CopyPickerMode.FIXED -> {
                btPicker.visibility = View.VISIBLE
                tvFixed.visibility = View.VISIBLE
            }
        }
        tvHeader.text = copyOption.getTextHeader()
        tvDesc.text = copyOption.formatLabel(copyOption.loadValue())
        when (copyOption.getPickerMode()) {
            CopyPickerMode.SEEKBAR -> {
                // The first and last values must be Int, or the cast throws. They are taken as the
                // bounds, e.g. values 1..30 give min 1, max 30 and size 29.
                val min = copyOption.getValues().first() as Int
                val max = copyOption.getValues().last() as Int
                val size = max - min
                tvSeekBar.text = copyOption.loadValue().toString()
                // As for the check box: setting a reused row's progress must not reach the
                // listener of the option it showed before.
                seekBar.setOnProgressChangedListener(null)
                // Up to a span of 50 there is one section per step, and above that one per ten,
                // e.g. 0..100 gives 10 sections and 1..30 gives 29. The start progress is the
                // stored value's text parsed as a float.
                seekBar
                    .configBuilder
                    .min(min.toFloat())
                    .max(max.toFloat())
                    .sectionCount(if (size > 50) size / 10 else size)
                    .bubbleColor(ContextCompat.getColor(context, R.color.color_secondary_accent))
                    .trackColor(ContextCompat.getColor(context, R.color.color_variant_accent_dark))
                    .secondTrackColor(ContextCompat.getColor(context, R.color.color_secondary_accent))
                    .touchToSeek()
                    .showSectionMark()
                    .showThumbText()
                    .hideBubble()
                    .progress(copyOption.loadValue().toString().toFloat())
                    .build()
                // Only onProgressChanged acts. It updates the number label and stores the progress
                // as an Int through an unchecked cast to T.
                seekBar.setOnProgressChangedListener(object :
                    BubbleSeekBar.OnProgressChangedListener {
                    override fun getProgressOnActionUp(
                        bubbleSeekBar: BubbleSeekBar?,
                        progress: Int,
                        progressFloat: Float
                    ) {
                    }

                    override fun getProgressOnFinally(
                        bubbleSeekBar: BubbleSeekBar?,
                        progress: Int,
                        progressFloat: Float,
                        fromUser: Boolean
                    ) {
                    }

                    override fun onProgressChanged(
                        bubbleSeekBar: BubbleSeekBar?,
                        progress: Int,
                        progressFloat: Float,
                        fromUser: Boolean
                    ) {
                        tvSeekBar.text = progress.toString()
                        copyOption.setValue(progress as T)
                    }
                })
            }
            CopyPickerMode.PICKER -> {
                // The button shows the formatted current value, and the tags are passed on so the
                // picker can build its choices from them.
                btPicker.text = copyOption.formatDescription(copyOption.loadValue())
                btPicker.setOnClickListener {
                    openPicker(copyOption, tags)
                }
            }
            CopyPickerMode.CHECKBOX -> {
                // These make the whole row take taps, so a tap anywhere on it toggles the box.
                content.isClickable = true
                content.isFocusable = true
                // The stored value is read as text, so anything but "true" (ignoring case) leaves
                // the box unchecked. A reused row's listener is cleared first so that setting the
                // box does not store it into the option the row showed before.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.isChecked = copyOption.loadValue().toString().toBoolean()
                // A row tap goes through performClick, which flips the box and so fires the
                // checked listener set just below.
                content.setOnClickListener {
                    toggleCheckBox()
                }
                checkBox.setOnCheckedChangeListener { button, isChecked ->
                    onCheckChanged(copyOption, button, isChecked)
                }
            }
            CopyPickerMode.FIXED -> {
                // In FIXED mode the button loses its icon and gets 4 dp of horizontal padding.
                // tvFixed shows the value in its storage form.
                btPicker.icon = null
                btPicker.setPadding(
                    dpToPx(4),
                    0,
                    dpToPx(4),
                    0
                )
                btPicker.text = copyOption.formatDescription(copyOption.loadValue())
                tvFixed.text = copyOption.toStorageString(copyOption.loadValue())
                btPicker.setOnClickListener {
                    openFixedDialog(copyOption)
                }
            }
        }
    }

    private fun <T> openPicker(
        copyOption: CopyPickerOption<T>,
        tags: List<String>?
    ) {
        // The option must be a CopyPickerBase, or the cast throws. With five or more tags, take(5)
        // of them go to buildAdapterInfo, and four or fewer give it an empty list. The current
        // value in storage form is passed with them.
        PickerDialogFragment.create(
            PickerDialogFragmentData(
                copyOption.getTextHeader(),
                (copyOption as CopyPickerBase).buildAdapterInfo(
                    if (tags != null && tags.size > 4) tags.take(5) else listOf()
                ),
                copyOption.toStorageString(copyOption.loadValue())
            )
        ) { chosenId: String ->
            val value = copyOption.parseValue(chosenId)
            copyOption.setValue(value)
            btPicker.setText(copyOption.formatDescription(value))
            tvDesc.setText(copyOption.formatLabel(value))
        }.showDialog(baseActivity)
    }

    private fun toggleCheckBox() {
        // performClick toggles the check box, which in turn reaches onCheckChanged through its
        // listener.
        checkBox.performClick()
    }

    private fun <T> onCheckChanged(
        copyOption: CopyPickerOption<T>,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        // The Boolean is stored through an unchecked cast to T.
        copyOption.setValue(isChecked as T)
    }

    // The dialog edits the option itself, and when it is dismissed the row reloads the value to
    // refresh its text.
    private fun <T> openFixedDialog(copyOption: CopyPickerOption<T>) {
        FixedTagsEditDialog.create(copyOption)
            .apply {
                setDismissListener(
                    DialogInterface.OnDismissListener {
                        onFixedDialogDismissed(copyOption, it)
                    }
                )
            }
            .showDialog(baseActivity)
    }

    private fun <T> onFixedDialogDismissed(copyOption: CopyPickerOption<T>, dialog: DialogInterface?) {
        // The value is read again from the option, so the label shows whatever the dialog stored.
        tvFixed.text = copyOption.toStorageString(copyOption.loadValue())
    }

    // These are the modes getPickerMode returns. Both when blocks in bindOptions handle all four.
    enum class CopyPickerMode {
        SEEKBAR,
        PICKER,
        CHECKBOX,
        FIXED
    }
}
