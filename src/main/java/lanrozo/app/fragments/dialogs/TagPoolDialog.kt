/*
 * Shows a tag pool in a dialog, with an optional ban-check mode that also lists banned tags.
 * newInstance stores TagPoolInitData as gson JSON in the arguments. initViews reads it back,
 * copies the tags into a mutable list, records this dialog in the companion, looks up the views
 * and calls refreshViews, which binds both collections and wires the buttons. setTags swaps the
 * list and rebinds. Unchecking a tag shrinks the list, and onDismiss clears the companion
 * reference.
 */
package lanrozo.app.fragments.dialogs

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import dravirio.soc.src.util.GPUtil

import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.GeneralKTUtil

class TagPoolDialog : BaseDialogFragment() {
    private lateinit var tagCollection: TagCollectionView
    private lateinit var lyBanViews: ViewGroup
    private lateinit var tvBanHeader: TextView
    private lateinit var tagCollectionBanned: TagCollectionView
    private lateinit var infoButton: ImageButton
    private lateinit var resetButton: ImageButton

    /**
     * Working copy of the pool, filled in initViews before any refreshViews call. Unchecking
     * removes entries and setTags replaces the whole list.
     */
    private lateinit var tags: MutableList<String>

    private lateinit var content: TagPoolInitData

    companion object {
        // The dialog that is currently shown, if any
        private var currentInstance: TagPoolDialog? = null

        /**
         * Returns null before the first initViews and after dismissal, so callers must check
         * before calling setTags.
         */
        fun getCurrent(): TagPoolDialog? {
            return currentInstance
        }

        /**
         * The data travels as a JSON string, so initViews has to parse it back with the same field
         * names.
         */
        fun newInstance(data: TagPoolInitData): TagPoolDialog {
            val dialog =  TagPoolDialog()

            val bundle = Bundle()
            bundle.putString("content", GPUtil.gson.toJson(data))
            dialog.arguments = bundle

            return dialog
        }
    }

    /**
     * Rebinds everything from tags and content, so it can be called again after the list changes.
     * The button listeners are reassigned on each call rather than added, so repeated calls do not
     * stack them.
     */
    private fun refreshViews() {
        if (tags.isNotEmpty()) {
            tagCollection.visibility = View.VISIBLE
            // The title is the first tag with its first character uppercased. For example,
            // ["travel", "beach"] gives "Travel".
            tagCollection.bind(
                    ViewTagCollectionData(
                            tags[0].replaceFirstChar { it.uppercase() }, tags.map{ it -> ViewTagData(it) }.toMutableList(),listOf(TagListActions.ADD_TO_LIST, TagListActions.EDIT, TagListActions.COPY),
                            if (content.banModeEnabled) ETagSetSource.BAN_CHECKER else ETagSetSource.TAG_POOL,
                            place = if (content.banModeEnabled) ETagPlace.BAN_CHECKER else ETagPlace.TAG_POOL,
                            addedTags = GeneralKTUtil.joinTags(tags)
                    ),
                    listOf(if (content.banModeEnabled) EUserActions.COPY_BAN_CHECK else EUserActions.COPY_TAG_POOL, if (content.banModeEnabled) EUserActions.SAVE_BAN_CHECK else EUserActions.SAVE_TAG_POOL, EUserActions.ANALYZE),
                    actionListener = { action ->
                        if (action == TagListActions.ADD_TO_LIST) {
                            // Adding to the list empties the repository pool before the dismissal
                            // below is scheduled.
                            App.getInstance().dataRepository.clearTagPool()
                        }
                        // Any action except editing closes the dialog shortly afterwards
                        if (action != TagListActions.EDIT) {
                            Handler().postDelayed({
                                // The fragment may be removed during the 300 ms delay, and
                                // dismissing a detached fragment is skipped.
                                if (isAdded) {
                                    this@TagPoolDialog.dismiss()
                                }
                            }, 300)
                        }
                    })
            // Info, reset and uncheck handling exist only in normal pool mode.
            if (!content.banModeEnabled) {
                infoButton.visibility = View.VISIBLE
                resetButton.visibility = View.VISIBLE
                tagCollection.setOnCheckedChangedListener { tag: String, isChecked: Boolean ->
                    // Unchecked tags leave the pool; an empty pool closes the dialog
                    if (!isChecked) {
                        // Removes only the first matching entry and changes only the local list,
                        // not the repository pool.
                        tags.remove(tag);
                        if (tags.isEmpty()) {
                            this@TagPoolDialog.dismiss()
                        }
                    }

                }
            } else {
                infoButton.visibility = View.GONE
                resetButton.visibility = View.GONE
            }

        } else {
            tagCollection.visibility = View.GONE
        }

        // The banned section is shown only in ban mode. With no banned tags, the header becomes a
        // plain-typeface message and the collection is hidden.
        if (content.banModeEnabled) {
            lyBanViews.visibility = View.VISIBLE
            if (content.bannedTags.isEmpty()) {
                tvBanHeader.setTypeface(null, Typeface.NORMAL);
                tvBanHeader.text = this.getString(R.string.no_banneds);
                tagCollectionBanned.visibility = View.GONE
            }
            else {
                tagCollectionBanned.visibility = View.VISIBLE
                // Read-only list with no actions or user actions. This branch runs only in ban
                // mode, so each mode check here resolves to BAN_CHECKER.
                tagCollectionBanned.bind(
                        ViewTagCollectionData("",
                                content.bannedTags.map { it -> ViewTagData(it)}.toMutableList(),listOf<TagListActions>(),
                                if (content.banModeEnabled) ETagSetSource.BAN_CHECKER else ETagSetSource.TAG_POOL,
                                place = if (content.banModeEnabled) ETagPlace.BAN_CHECKER else ETagPlace.TAG_POOL,
                                addedTags = GeneralKTUtil.joinTags(tags),
                                selectable = false
                        ),
                        listOf()
                )

            }
        } else {
            lyBanViews.visibility = View.GONE
        }

        resetButton.setOnClickListener {
            this.showDeleteConfirmation(it)
        }
        infoButton.setOnClickListener {
            this.showInfo(it)
        }
    }

    private fun showDeleteConfirmation(view: View) {
      // Reads the repository's pool rather than the local tags, counting a null value as 0. An
      // empty pool shows no confirmation.
      val poolSize = App.getInstance().dataRepository.tagPool.value?.size ?: 0
        if (poolSize != 0) {
            val listener = DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int  ->
                this.onDeleteConfirmed(dialog, which)
            }
            val dialog = AlertDialog.Builder(baseActivity)
                    .setMessage(R.string.sure_delete_pool)
                    .setPositiveButton(R.string.delete, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .create()

            // Skips showing the alert while the hosting activity is finishing.
            if (!baseActivity.isFinishing)
                dialog.show()
        }
    }

    private fun onDeleteConfirmed(dialog: DialogInterface?, which: Int) {
        // Only the positive button acts. Cancel just closes the alert and leaves the pool and this
        // dialog open.
        when (which) {
            DialogInterface.BUTTON_POSITIVE-> {
                App.getInstance().dataRepository.clearTagPool()
                this@TagPoolDialog.dismiss()
            }
        }
    }
    private fun showInfo(view: View) {
        baseActivity.showBasicMessageDialog(R.string.info_tag_pool)
    }

    override fun getDialogTag(): String = "TagPoolDialog"

    override fun getLayoutId(): Int = R.layout.dialog_tag_pool

    override fun initViews() {
        // Expects the "content" argument written by newInstance.
        content = GeneralKTUtil.gson.fromJson(arguments?.getString("content"), TagPoolInitData::class.java)
        tags = content.tags_.toMutableList()
        // Recorded here so getCurrent returns this dialog once its views exist.
        currentInstance = this
        tagCollection  = findView(R.id.tag_collection)
        lyBanViews = findView(R.id.ly_banned)
        tvBanHeader = findView(R.id.tv_header_banned)
        tagCollectionBanned = findView(R.id.tag_collection_banned)

        infoButton = findView(R.id.info_tag_pool)
        resetButton = findView(R.id.reset_tag_pool)

        // Needs every view above to be found first, because refreshViews touches all of them.
        refreshViews()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Clears the reference so getCurrent stops returning a dismissed dialog.
        currentInstance = null
    }

    /**
     * Works only after initViews, since refreshViews needs content and the views to be
     * initialized.
     */
    fun setTags(tags: List<String>) {
        this.tags = tags.toMutableList()
        refreshViews()
    }

}
