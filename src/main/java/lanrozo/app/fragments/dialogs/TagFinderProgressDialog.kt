/*
 * Shows progress text while a tag search runs, with messages and timing taken from RemoteConfig.
 * initViews schedules each message at its start second and the minimize button after a configured
 * delay, all on one Handler. The dialog closes when the view model's searchFinished emits or on
 * minimize, which first posts the messages from the one on screen onward to the view model; every
 * path clears the Handler.
 */
package lanrozo.app.fragments.dialogs

import android.content.DialogInterface
import android.graphics.Paint
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.activityViewModels

import hashtagmanager.app.R
import lanrozo.app.customview.MyProgressDialog
import lanrozo.app.models.ProgressRemoteData
import lanrozo.app.models.ProgressRemoteDataContainer
import lanrozo.app.util.RemoteConfig
import lanrozo.app.viewmodels.TagFinderProgressViewModel

import java.util.concurrent.TimeUnit

class TagFinderProgressDialog : BaseDialogFragment() {

    private val progressContainer: ProgressRemoteDataContainer = RemoteConfig.getCreateProgressMessages()
    private val handler = Handler()

    private val viewModel: TagFinderProgressViewModel by activityViewModels()

    private lateinit var tvLoading: TextView
    private var progressBar: MyProgressDialog? = null
    private lateinit var btMinimize: Button

    override fun getDialogTag(): String {
        return "TagFinderProgress"
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_tag_find
    }

    override fun initViews() {
        tvLoading = findView(R.id.tv_progress)
        progressBar = findView(R.id.progressBar)
        btMinimize = findView(R.id.tb_minimize)

        btMinimize.visibility = View.GONE
        with(btMinimize) {
            this.paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        // Example: a message with start 2 is shown 2000 ms after initViews.
        progressContainer.messages.forEach {
            handler.postDelayed({
                updateLoadingText(it)
            }, TimeUnit.SECONDS.toMillis(it.start.toLong()))
        }
        handler.postDelayed({
            showMinimizeButton()
        }, RemoteConfig.getProgressMinimizeShowTimeMs().toLong())

        btMinimize.setOnClickListener(::onMinimizeClick)
        viewModel.searchFinished.observe(this, ::onFinishFlagChanged)
    }

    private fun updateLoadingText(message: ProgressRemoteData) {
        // Posted updates can fire after the fragment is removed, so the text is only set while it
        // is added.
        if (this.isAdded) {
            tvLoading.setText(message.text)
        }
    }

    private fun showMinimizeButton() {
        if (this.isAdded) {
            btMinimize.visibility = View.VISIBLE
        }
    }

    private fun onMinimizeClick(view: View?) {
        val containerData =
            progressContainer.messages.firstOrNull { it.text == tvLoading.text }
        // indexOf(null) gives -1 when the shown text matches no message, so it falls back to the
        // whole list. Example: with messages A, B, C and B on screen, subList(1, 3) hands over B
        // and C.
        var start = progressContainer.messages.indexOf(containerData)
        if (start < 0) {
            start = 0
        }
        // Hand the messages from the current one onwards to the view model before closing
        viewModel.pendingMessages.postValue(progressContainer.messages.subList(start,progressContainer.messages.size))
        handler.removeCallbacksAndMessages(null)
        this.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Covers every way the dialog closes, so no scheduled callback runs afterwards.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The value is not checked: any emission, including false or null, closes the dialog.
     */
    private fun onFinishFlagChanged(done: Boolean?) {
        handler.removeCallbacksAndMessages(null)
        this.dismiss()
    }
}
