/*
 * Shows a full-screen list of choices and reports the picked item's string. create stores the
 * content as JSON in the arguments but keeps the callback only in a field; initViews parses the
 * content back and fills a RecyclerView through PickerAdapter, and each pick calls the callback
 * and then dismisses.
 */
package lanrozo.app.fragments.dialogs

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dravirio.soc.src.util.GPUtil

import hashtagmanager.app.R
import lanrozo.app.adapters.PickerAdapter
import lanrozo.app.util.GeneralKTUtil

class PickerDialogFragment: BaseDialogFragment() {

    companion object Factory{
        fun create(content: PickerDialogFragmentData, pickEvent: (String) -> Unit): PickerDialogFragment {
            val fragment = PickerDialogFragment()
            val bundle = Bundle()
            val gson = GPUtil.gson
            bundle.putString("content", gson.toJson(content))
            fragment.arguments = bundle
            // The callback is not in the bundle, so a recreated fragment lacks it.
            fragment.pickEvent = pickEvent
            return fragment
        }
    }

    private lateinit var content: PickerDialogFragmentData
    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageButton
    private lateinit var recyclerView: RecyclerView

    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private lateinit var mAdapter: PickerAdapter

    private lateinit var pickEvent: (String) -> Unit

    override fun getDialogTag(): String {
        return "PickerDialogFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_picker
    }

    /**
     * This theme makes BaseDialogFragment.onResume give the window full height as well as full
     * width.
     */
    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    override fun initViews() {
        // With no callback, as after recreation, the dialog closes before reading its arguments.
        if (!::pickEvent.isInitialized) {
            dismiss()
            return
        }
        content = GeneralKTUtil.gson.fromJson(arguments?.getString("content"), PickerDialogFragmentData::class.java)

        tvTitle = findView(R.id.tv_title)
        ivBack = findView(R.id.back_button)
        recyclerView = findView(R.id.recyclerView)

        tvTitle.setText(content.tvHeader)
        ivBack.setOnClickListener(::onBackClick)
        recyclerView.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = mLayoutManager
        // The adapter gets the host activity and the currently chosen id; a pick runs pickEvent
        // first and only then dismisses, so the caller receives the choice before the dialog goes
        // away.
        mAdapter = PickerAdapter(baseActivity, content.pickerData,
            content.chosenId, {
                pickEvent(it)
                dismiss()
            }
        )
        recyclerView.adapter = mAdapter
    }

    private fun onBackClick(view: View?) {
        dismiss()
    }
}
