/*
 * Shows one tag collection as a card with an optional editable title, a chip per tag, an optional
 * text input after the chips, copy and list counters, and up to three action buttons. bind (or
 * setData) must run first: it stores the ViewTagCollectionData that nearly every other method
 * reads, rebuilds the chips through refreshChips and createChip, and wires drag reordering,
 * tag-pool observation and the buttons. data.list and the chip order are kept in step, so adding,
 * removing, typing, backspacing and dragging change both, and the input field stays after the last
 * chip. Saving, deleting and list toggles run database work on GlobalScope and post toasts and
 * ViewModel or repository events back through the main-thread executor.
 */
package lanrozo.app.customview

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.DragEvent
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.taganalyze.TagAnalyzeActivity
import lanrozo.app.activities.taganalyze.TagAnalyzeActivityInput
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditActivity
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditInput
import lanrozo.app.activities.tagview.EAdvanceViewType
import lanrozo.app.appdata.room.model.TagRDataModel
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.enums.EUserActionType
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.BaseInjector
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.KeyboardUtils
import lanrozo.app.util.RemoteConfig
import lanrozo.app.util.extensions.addDiaz
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.util.extensions.removeDiaz
import lanrozo.app.util.extensions.distinct
import lanrozo.app.viewmodels.TagSetViewModel
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.abs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TagCollectionView : RelativeLayout {
    /**
     * Created from the view's context in the constructor; baseActivity and createViewModel both go
     * through it, so it must be assigned before initViews runs.
     */
    private val viewModelProvider: BaseInjector
    /**
     * Runs the delayed chip-state updates scheduled by onTagsChanged on the thread that created
     * the view.
     */
    private val handler: Handler
    /**
     * Set only by bind; any method that reads it before bind or setData has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: ViewTagCollectionData
    private lateinit var cardView: CardView
    private lateinit var content: ViewGroup
    private lateinit var tagChips: ChipGroup
    private lateinit var lyCounts: LinearLayout
    private lateinit var tvCopyCount: TextView
    private lateinit var tvListCount: TextView
    private lateinit var lyAction1: LinearLayout
    private lateinit var lyAction2: LinearLayout
    private lateinit var lyAction3: LinearLayout
    private lateinit var tvTitle: EditText
    private lateinit var editText: AppCompatEditText
    /**
     * Set by bind; when true, createChip uses the banned chip layout and makes no chip checkable.
     */
    private var banned = false
    /**
     * Tracks whether the ADD_TO_LIST button currently shows the added state, which decides whether
     * the next press saves or deletes. setAdded changes it only when such a button exists.
     */
    private var added = false

    private lateinit var userActions: List<EUserActions>

    /**
     * Called by each chip after a direct user check change, with the tag's tagWithoutDiaz and the
     * new checked state.
     */
    private var onCheckedChangedListener: Function2<String, Boolean, Unit>? = null

    /**
     * Called by onActionButtonClick before any built-in handling, with the button's TagListActions
     * tag, or null if the tag is not one.
     */
    private var actionListener: Function1<TagListActions?, Unit>? = null

    /**
     * Rebuilt on every bind from data.actions; each button's view tag holds its TagListActions
     * value, which onActionButtonClick and setAdded match on.
     */
    private val actionButtons: MutableList<Button> = ArrayList()

    private val tagSetViewModel: TagSetViewModel

    /**
     * Receives the repository's selected-tag list while a pool-enabled place is bound; it is
     * registered in bind and removed in onDetachedFromWindow.
     */
    private val tagListObserver: Observer<List<String>>

    /**
     * Two-argument form used when the view is inflated from XML; it forwards a zero default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The order matters: the injector is needed by createViewModel and by initViews through
        // baseActivity, so it is assigned first.
        viewModelProvider = BaseInjector(context)
        tagSetViewModel = createViewModel(TagSetViewModel::class.java)
        handler = Handler()
        initViews(context, attrs, defStyleAttr)
        tagListObserver = Observer<List<String>> { onTagsChanged(it) }
    }

    /**
     * Shared by every action button made in bind, so one handler decides by the button's tag.
     */
    val actionButtonsOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        onActionButtonClick(context, v)
    }

    val longClickListener: View.OnLongClickListener = View.OnLongClickListener { v ->
        val dragData = ClipData.newPlainText("", "")
        val shadowBuilder = View.DragShadowBuilder(v)
        // startDragAndDrop exists from API 24; older devices use startDrag with the same
        // arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            v.startDragAndDrop(dragData, shadowBuilder, v, 0)
        } else {
            v.startDrag(dragData, shadowBuilder, v, 0)
        }
        // Hides the original chip so it seems lifted; the drag listener shows it again when the
        // drag ends.
        v.visibility = View.INVISIBLE
        true
    }

    /**
     * Set on this card or on the activity's coordinator layout by bind, only for editable data. It
     * reorders chips live while the drag moves and commits the order when the drag ends.
     */
    private val dragListener: View.OnDragListener = object : View.OnDragListener {
        // Last computed drop position; -1 means no target, in which case the drag end only
        // restores the dragged chip's visibility.
        private var dropIndex = -1

        override fun onDrag(v: View, event: DragEvent): Boolean {
            // The local state is the chip given to startDragAndDrop by longClickListener.
            val draggedTagView = event.localState as TagChipView
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {

                    KeyboardUtils.hideKeyboard(baseActivity)
                    // Reset so a target left over from an earlier drag is not reused.
                    dropIndex = -1
                    tagSetViewModel.dragStartedEvents().setValue(data)
                }

                DragEvent.ACTION_DRAG_LOCATION -> {
                    // Each move reorders data.list and the chips, but with saveTag false so the
                    // dragged chip stays hidden until the drop.
                    val index = findDropIndex(event.x.toInt(), event.y.toInt(), v)
                    dropIndex = index
                    if (index != -1) {
                        placeChip(draggedTagView, index, false)
                    }
                }

                DragEvent.ACTION_DRAG_ENDED -> {
                    if (dropIndex != -1) {
                        // Repeats the placement with saveTag true, which makes every chip,
                        // including the dragged one, visible again.
                        placeChip(draggedTagView, dropIndex, true)
                    } else {
                        draggedTagView.visibility = View.VISIBLE
                    }
                    tagSetViewModel.dragEndedEvents().setValue(data)
                }
            }
            return true
        }
    }

    /**
     * Turns typed text into chips. Each match of the remote-config pattern contributes its first
     * group; finished parts become tags and the field is cleared, or reset to a lone "#" when the
     * text ends with one.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val input = s.toString()
            // The pattern is read and compiled again on every text change, so a changed remote
            // value applies from the next keystroke.
            val pattern: Pattern = Pattern.compile(RemoteConfig.getEditCollectionTagRegex())
            val matcher: Matcher = pattern.matcher(input)
            val matchedParts: MutableList<String> = ArrayList<String>()
            var foundMatch = false
            while (matcher.find()) {
                val part = matcher.group(1)
                if (!part.isNullOrEmpty()) {
                    matchedParts.add(part)
                }
                foundMatch = true
            }

            // Text that matches but yields no non-empty group is dropped. A lone "#" and an empty
            // field are exempt, which also stops the setText calls below from clearing themselves
            // when this watcher runs again on the new text.
            if (foundMatch && matchedParts.isEmpty() && input != "#" && !input.equals("")) {
                editText.setText("")
                return
            }

            // A single part equal to the whole input, with or without a leading "#", is treated as
            // still being typed. For example, input "#travel" with part "travel" returns here and
            // makes no chip yet.
            if (matchedParts.size == 1 && (input == matchedParts.get(0) || input == "#" + matchedParts.get(
                    0
                ))
            ) {
                return
            }

            if (matchedParts.size > 0) {
                for (tag in matchedParts) {
                    addTag(tag)
                }
                // If the text ended with "#", a new tag has just been started, so the field keeps
                // "#" and the cursor moves after it; otherwise it is emptied.
                if (s.last() == '#') {
                    editText.setText("#")
                    editText.setSelection(editText.text?.length ?: 0)
                } else {
                    editText.setText("")
                }
            }
        }
    }

    private val keyListener: View.OnKeyListener =
        View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                // Delete on an empty input removes the last tag, like backspacing into the chips;
                // only the key press counts, not its release.
                // The listener returns false so the key is still handled by the field.
                if (editText.getText().toString().isBlank() && data.list.isNotEmpty()) {
                    // The chip is found through the ViewTagData object that createChip set as its
                    // view tag.
                    val tag = data.list.removeAt(data.list.size - 1)
                    tagChips.removeView(tagChips.findViewWithTag<View?>(tag))
                    editText.setText("")
                }
            }
            return@OnKeyListener false
        }

    /**
     * Rebuilds the chip group in a new order: every chip except the dragged one keeps its relative
     * order, the dragged chip is inserted at dropIndex, and data.list is rewritten to match. Any
     * exception while reordering is caught and ignored.
     */
    private fun placeChip(draggedTagView: Chip, dropIndex: Int, saveTag: Boolean) {
        try {
            val children = tagChips.children
            val orderedChildren = ArrayList<View>()
            val tempList = ArrayList<ViewTagData>()

            for (child in children) {
                if (child != draggedTagView && child != editText) {
                    orderedChildren.add(child)
                    tempList.add(child.tag as ViewTagData)
                }
            }

            // The dragged chip is inserted only while it is still a child of this group.
            if (tagChips.indexOfChild(draggedTagView) > -1) {
                orderedChildren.add(dropIndex, draggedTagView)
                tempList.add(dropIndex, draggedTagView.tag as ViewTagData)
            }
            // The input field goes back at the end under the same rule refreshChips uses to add
            // it.
            if (data.isEditable && data.currentPlace != ETagPlace.ADVANCE_CREATE) {
                orderedChildren.add(editText)
            }

            data.list.clear()
            data.list.addAll(tempList)
            tagChips.removeAllViews()

            for (child in orderedChildren) {
                tagChips.addView(child)
                // Visibility is reset only on the final drop, so live moves keep the dragged chip
                // hidden.
                if (saveTag) {
                    child.visibility = View.VISIBLE
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Writes the current collection as a LIST-type entity and returns the launched Job. The title
     * is trimmed, tags are normalized and de-duplicated, a missing source becomes APP_CREATED, and
     * a missing sourceId becomes a random 10-character string.
     */
    private fun saveTagSetToDb(
        toastMessage: String? = null,
        addToList: Boolean = false,
        isNew: Boolean = false,
        saveToDb: Boolean = false
    ): Job {
        // The same normalize, distinct and joinTags steps are used in deleteData and in bind's
        // added check, so all three derive the same tag string from the same list.
        val tags = data.list.map { it.tag.normalizeTag() }.distinct()
        val tagModels: List<TagRDataModel?> = tags.map { TagRDataModel(it.removeDiaz()) }
        val input = tvTitle.getText().toString().trim()
        var updatedSource = data.source ?: ETagSetSource.APP_CREATED
        val updatedType = ETagSetType.LIST
        val updatedSourceId =
            data.sourceId ?: GeneralKTUtil.randomString(10)
        // New sets store the joined string of the current tags; existing sets keep
        // data.originalTagString.
        var sortedTags: String? =
            if (isNew) TagSetREntity.joinTags(tagModels) else data.originalTagString


        val entity = TagSetREntity(
            input,
            updatedSource,
            updatedType,
            tagModels,
            sortedTags,
            sourceId = updatedSourceId
        )
        // The insert runs off the main thread; the toast and the events are posted back through
        // the main-thread executor, and only when a toast message was given.
        return GlobalScope.launch {
            val appDatabase = App.app.appDatabase
            appDatabase.tagSetDao().insert(entity)

            if (toastMessage != null) {
                App.app.executors.mainThread().execute {
                    Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show()
                    // getSelectedCollection fires for list additions and new sets. savedEvents fires
                    // for everything except list additions.
                    if (addToList || isNew) {
                        App.app.dataRepository.getSelectedCollection().setValue(data)
                    }
                    if (!addToList) {
                        tagSetViewModel.savedEvents().setValue(data)
                    }
                }
            }
        }
    }

    /**
     * Builds the full copy and list counts for the dialog opened from the compact counters; each
     * count is also passed as an Int to pick the plural form.
     */
    private fun showCountInfo(copyCount: Long, listCount: Long) {
        val message = baseActivity.getString(
            R.string.count_info,
            resources.getQuantityString(
                R.plurals.times,
                copyCount.toInt(),
                copyCount
            ),
            resources.getQuantityString(
                R.plurals.times,
                listCount.toInt(),
                listCount
            )
        )
        GeneralKTUtil.showAlertDialog(message, baseActivity)
    }

    /**
     * Finds where a dragged chip should land. For each chip (not the input field) it takes dx and
     * dy from the chip's window position, the touch point and the container's window position,
     * picks the row with the smallest dy, then the chip with the smallest dx in that row.
     */
    private fun findDropIndex(touchX: Int, touchY: Int, container: View): Int {
        val containerLoc: IntArray = AppPreferences.getLocationInWindow(container)

        val distances = ArrayList<Pair<Int, Int>>()
        for (child in tagChips.children) {
            if (child != editText) {
                val childLoc: IntArray = AppPreferences.getLocationInWindow(child)
                val dx = abs(childLoc[0] - touchX - containerLoc[0])
                val dy = abs(childLoc[1] - touchY - containerLoc[1])

                distances.add(Pair(dx, dy))
            }
        }

        // For example, pairs (5,40), (60,40), (30,10), (8,10) give minimum dy 10 and row (30,10),
        // (8,10); the closest is (8,10) at index 3, so the result is 2 if touchX is below 8 and 3
        // otherwise.
        val groupedByY = distances.groupBy { it.second }

        val minY = distances.minByOrNull { it.second }?.second
        val rowDistances = minY?.let { groupedByY[it] }

        val closestInRow = rowDistances?.minByOrNull { it.first }

        var index: Int = -1
        // indexOf returns the first equal pair, so two chips with identical distances resolve to
        // the earlier one. The index lines up with child order because the input field is placed
        // after the chips.
        if (closestInRow != null) index = distances.indexOf(closestInRow)
        // No chips means no drop target.
        if (index == -1) return index

        val distance = distances[index]
        return if (touchX < distance.first) {
            index - 1
        } else {
            index
        }
    }

    private fun initViews(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) {
        // With this view as the root, inflate attaches the layout and returns the root, so content
        // is this view itself.
        content = inflate(context, R.layout.view_tag_collection, this) as ViewGroup
        cardView = content.findViewById(R.id.iv_card)
        tvTitle = content.findViewById<EditText>(R.id.tv_title)
        tagChips = content.findViewById(R.id.chip_group)
        lyCounts = content.findViewById(R.id.ly_copy_counts)
        tvCopyCount = content.findViewById(R.id.tv_copy_count)
        tvListCount = content.findViewById(R.id.tv_list_count)
        lyAction1 = content.findViewById<LinearLayout>(R.id.action_ly_1)
        lyAction2 = content.findViewById(R.id.action_ly_2)
        lyAction3 = content.findViewById(R.id.action_ly_3)
        // Inflated without a parent; refreshChips later adds it to the chip group for editable
        // data.
        editText = baseActivity.getLayoutInflater()
            .inflate(R.layout.view_tag_collection_edit_text, null, false) as AppCompatEditText
        editText.setHeight(AppPreferences.dpToPx(36))
    }

    /**
     * True when billing reports availability, when the source is user-created, preset or
     * advance-created, or when the place is one of the listed screens. Otherwise the free tag
     * limit applies to display, checking and copying.
     */
    private fun hasFullAccess(): Boolean {
        return BillingHelper.isAvailable() ||
                data.source == ETagSetSource.USER_CREATED ||
                data.source == ETagSetSource.PRESET ||
                data.source == ETagSetSource.ADVANCE_CREATED ||
                ETagPlace.MY_LIST == data.currentPlace ||
                ETagPlace.BAN_CHECKER == data.currentPlace ||
                ETagPlace.TAG_POOL == data.currentPlace ||
                ETagPlace.ADVANCE_CREATE == data.currentPlace ||
                ETagPlace.EDIT == data.currentPlace ||
                ETagPlace.PRESET == data.currentPlace
    }

    /**
     * Switches the ADD_TO_LIST button's icon and text between the added and not-added states. If
     * no such button was built, nothing changes, including the added flag.
     */
    private fun setAdded(added: Boolean = true) {
        val addBtn = actionButtons.firstOrNull { b -> b.tag == TagListActions.ADD_TO_LIST }
        if (addBtn != null) {
            val btn = addBtn as MaterialButton
            if (added) {
                btn.icon = context.getDrawable(R.drawable.list_white)
                btn.text = context.getString(R.string.added_to_list_)
                this.added = true
            } else {
                btn.icon = context.getDrawable(R.drawable.add_to_list)
                btn.text = context.getString(R.string.add_to_list)
                this.added = false
            }
        }
    }

    /**
     * Position is taken by indexOf in data.list. With a limit of 5, indexes 0 to 4 pass and index
     * 5 is masked; a tag not in the list gets -1 and passes.
     */
    private fun isWithinFreeLimit(tag: ViewTagData): Boolean {
        return hasFullAccess() || data.list.indexOf(tag) < RemoteConfig.getMaxVisibleTagForFreeUsers()
    }

    /**
     * Applies the new selection after a random delay of 200 to 500 ms.
     */
    private fun onTagsChanged(list: List<String>) {
        handler.postDelayed(
            { updateChipStates(list) },
            (200 + (Math.random() * 300)).toLong()
        )
    }


    private fun updateChipStates(list: List<String>) {
        // Skips the update if the view was removed from its parent or the activity is finishing by
        // the time the delayed call runs.
        if (this.getParent() == null || baseActivity.isFinishing()) {
            return
        }
        for (child in tagChips.children) {
            if (child is Chip) {
                val tagData = child.tag as? ViewTagData
                val tag: String = tagData?.tagWithoutDiaz ?: ""
                // These are programmatic changes, so the chip listener returns early because the
                // chip is not pressed, and the repository is not changed again.
                child.setChecked(list.contains(tag))
            }
        }
    }

    /**
     * Appends a tag to data.list and inserts its chip just before the input field when the field
     * is present, so the field stays last. The list is capped at 30 entries, and duplicates are
     * not checked.
     */
    fun addTag(tag: String) {
        if (data.list.size >= 30) {
            return
        }
        val tagModel = ViewTagData(tag)
        data.list.add(tagModel)
        val chip = createChip(tagModel, false)
        if (tagChips.indexOfChild(editText) > -1) {
            tagChips.addView(chip, tagChips.indexOfChild(editText))
        } else {
            tagChips.addView(chip, tagChips.getChildCount())
        }
    }

    /**
     * Removes only the first entry whose tag string matches exactly, and its chip, found by view
     * tag.
     */
    fun removeTag(tag: String) {
        if (data.list.map { it.tag }.indexOf(tag) > -1) {
            val tagData = data.list.removeAt(data.list.map { it.tag }.indexOf(tag))
            tagChips.removeView(tagChips.findViewWithTag<View?>(tagData))
        }
    }

    /**
     * Both sides go through removeDiaz before comparing, so the same tag written either way is
     * matched.
     */
    fun containsTag(tag: String): Boolean {
        val tags = data.list.map { it.tag.removeDiaz() }
        return tags.contains(tag.removeDiaz())
    }

    /**
     * Does nothing for non-editable data; otherwise focuses either the title or the tag input.
     */
    fun focusInput(fromTitle: Boolean = false) {
        if (data.isEditable) {
            val editText = (if (fromTitle) tvTitle else editText)
            KeyboardUtils.focusAndSimulateTap(editText)
        }
    }

    /**
     * Shows a dialog and returns false when the trimmed title is blank or there are no tags. Both
     * parameters are ignored.
     */
    fun validateInput(isSaveButtonClick: Boolean, isCustom: Boolean): Boolean {
        val input = tvTitle.text.toString().trim()
        if (input.isBlank()) {
            baseActivity.showBasicMessageDialogWithTitle(
                baseActivity.getString(R.string.title_empty)
            )
            return false
        }
        if (data.list.isEmpty()) {
            baseActivity.showBasicMessageDialogWithTitle(
                baseActivity.getString(R.string.tags_empty_advanced)
            )
            return false
        }
        return true
    }

    /**
     * Returns false without saving when validation fails; otherwise saving starts in the
     * background and true is returned at once.
     */
    fun saveTagSet(isNew: Boolean, isCustom: Boolean): Boolean {
        val validated = validateInput(isNew, isCustom)
        if (!validated) {
            return false
        }

        // A set without sourceId is saved under a new random one (saveTagSetToDb).
        val text =
            if (isNew) context.getString(R.string.created_list) else context.getString(
                R.string.update_list
            )
        // isCustom is passed as saveToDb, and addToList is false, so savedEvents fires after the
        // insert.
        saveTagSetToDb(text, false, isNew, isCustom)

        return true
    }

    /**
     * Deletes by the joined tag string rather than by title or sourceId, so it matches the entity
     * that saveTagSetToDb would write for the same tags.
     */
    fun deleteData() {
        val tags = data.list.map { it.tag.normalizeTag() }.distinct()
        val tagModels: List<TagRDataModel?> = tags.map { TagRDataModel(it.removeDiaz()) }
        val tagString: String = TagSetREntity.joinTags(tagModels)
        GlobalScope.launch {
            App.app.appDatabase.tagSetDao().deleteByTagString(tagString)
            App.app.executors.mainThread().execute {
                Toast.makeText(
                    context,
                    baseActivity.getString(R.string.collection_deleted, data.title),
                    Toast.LENGTH_LONG
                ).show()
                tagSetViewModel.deletedEvents().setValue(data)
            }
        }
    }

    /**
     * Shows the counter row with compact values; tapping it opens the dialog with the full
     * numbers.
     */
    fun updateCounts(copyCount: Long, listCount: Long) {
        lyCounts.visibility = VISIBLE
        tvCopyCount.text = GeneralKTUtil.formatCompactCount(copyCount)
        tvListCount.text = GeneralKTUtil.formatCompactCount(listCount)
        lyCounts.setOnClickListener { showCountInfo(copyCount, listCount) }
    }

    /**
     * Stores the data and settings first, because refreshChips and createChip read data, banned
     * and the place. It then rebuilds the chips and the action buttons, and sets up drag, pool
     * observation and the added state.
     */
    fun bind(
        data: ViewTagCollectionData,
        userActions: List<EUserActions>,
        noMargin: Boolean = false,
        active: String? = null,
        actionListener: Function1<TagListActions?, Unit>? = null,
        banned: Boolean = false
    ) {
        this.data = data
        this.userActions = userActions
        this.banned = banned
        this.actionListener = actionListener

        if (data.titleVisible) {
            tvTitle.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.GONE
        }

        tvTitle.setText(data.title)

        if (data.isEditable) {
            tvTitle.isEnabled = true
        } else {
            tvTitle.isEnabled = false
        }

        // active is matched against each tag's tagWithoutDiaz to choose the bold chip.
        refreshChips(data.list, active)

        if (data.isEditable) {
            if (noMargin) {
                // With noMargin the whole coordinator layout receives drags, so drops beyond this
                // card still reach the listener.
                baseActivity.getCoordinatorLayout().setOnDragListener(dragListener)
            } else {
                content.setOnDragListener(dragListener)
            }
        }

        lyAction1.removeAllViews()
        lyAction2.removeAllViews()
        lyAction3.removeAllViews()

        actionButtons.clear()


        for (actionType in data.actions) {
            val actionButton =
                baseActivity.getLayoutInflater()
                    .inflate(
                        R.layout.view_material_action_button,
                        null,
                        false
                    ) as MaterialButton
            actionButton.tag = actionType
            actionButton.icon = context.getDrawable(actionType.drawableRes)
            actionButton.isHapticFeedbackEnabled = true
            actionButton.setText(actionType.stringRes)
            actionButton.setOnClickListener(actionButtonsOnClickListener)
            actionButtons.add(actionButton)
        }

        // One button goes in the middle slot, two go in the outer slots, and three fill all slots;
        // any other count places no buttons.
        when (actionButtons.size) {
            1 -> {
                lyAction2.addView(actionButtons[0])
            }

            2 -> {
                lyAction1.addView(actionButtons[0])
                lyAction3.addView(actionButtons[1])
            }

            3 -> {
                lyAction1.addView(actionButtons[0])
                lyAction2.addView(actionButtons[1])
                lyAction3.addView(actionButtons[2])
            }
        }

        // The elevation and background are only set here, never reset, so a reused view keeps them
        // after a rebind to a place without a background.
        if (data.currentPlace?.getHaveBackground() == true) {
            cardView.elevation = AppPreferences.dpToPx(4).toFloat()
            cardView.setCardBackgroundColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this.getContext(),
                        R.color.color_white_variantacc_ld
                    )
                )
            )
        }

        if (data.currentPlace?.isPoolEnabled() == true) {
            // Observed with the activity's lifecycle; the observer is also removed on detach.
            App.app.dataRepository.getSelectedTags().observe(baseActivity, tagListObserver)
        }

        if (data.actions.contains(TagListActions.ADD_TO_LIST)) {
            val tags = data.list.map { it.tag.normalizeTag() }.distinct()
            val tagModels: List<TagRDataModel?> = tags.map { TagRDataModel(it.removeDiaz()) }
            val tagString = TagSetREntity.joinTags(tagModels)

            // The button's initial state comes from whether the repository's snapshot holds this
            // collection's joined tag string.
            val isAdded = App.app.dataRepository.containsSnapshotTag(tagString)
            setAdded(isAdded)
        }
    }

    /**
     * The binding under the names the adapters and dialogs call; highlightTag or selectedTag marks
     * the chip drawn in bold.
     */
    fun setData(
        data: ViewTagCollectionData,
        userActions: List<EUserActions>,
        highlightTag: String? = null,
        selectedTag: String? = null
    ) = bind(data, userActions, active = highlightTag ?: selectedTag)

    /**
     * Redraws the chips from the bound data, e.g. after its list was changed from outside.
     */
    fun refresh() = refreshChips(data.list, null)

    /**
     * Clears the chips while keeping the input field, adds one chip per tag at its list position,
     * and then adds the field at the end if it is missing.
     */
    private fun refreshChips(
        tags: List<ViewTagData>,
        activeTag: String?
    ) {
        val childCount = tagChips.childCount
        // Each pass removes child 0 unless it is the input field. Because the field sits after the
        // chips, the loop empties the chips and then stops removing once the field is first.
        for (i in 0..<childCount + 1) {
            val child = tagChips.getChildAt(0)
            if (child !== editText) {
                tagChips.removeView(child)
            }
        }

        for (i in tags.indices) {
            val tag = tags[i]
            val chip = createChip(tag, tag.tagWithoutDiaz == activeTag)
            tagChips.addView(chip, i)
        }

        if (data.isEditable) {
            if (tagChips.indexOfChild(editText) == -1 && data.currentPlace != ETagPlace.ADVANCE_CREATE) {
                tagChips.addView(editText)
                // Removing the watcher before adding it keeps a single registration when the field
                // is added again.
                editText.removeTextChangedListener(textWatcher)
                editText.addTextChangedListener(textWatcher)
                editText.setOnKeyListener(keyListener)
            }
        }
    }

    /**
     * Builds one chip, choosing the layout, the masked or plain text, the bold span, the checked
     * and checkable state, drag support and the check handler.
     */
    private fun createChip(
        tag: ViewTagData,
        boldText: Boolean = false
    ): Chip {
        // The banned layout wins over the advanced layout, which wins over the default.
        val layoutResId = if (this.banned) R.layout.view_tag_chip_banned
        else if ((data.currentPlace == ETagPlace.ADVANCE_CREATE)) R.layout.view_tag_chip_advanced
        else R.layout.view_tag_chip

        val chip = baseActivity.getLayoutInflater()
            .inflate(layoutResId, tagChips, false) as Chip

        //Use free user tag count restrictions here.
        val displayTag = if (isWithinFreeLimit(tag)) {
            tag.getTagWithDiaz()
        } else {
            GeneralKTUtil.maskText(tag.tagWithoutDiaz).addDiaz()
        }
        if (boldText) {
            val spannableString = SpannableStringBuilder()
            val boldSpan = StyleSpan(Typeface.BOLD)
            val start = spannableString.length
            spannableString.append(displayTag)
            spannableString.setSpan(
                boldSpan,
                start,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            chip.text = spannableString
        } else {
            chip.text = displayTag
        }

        // In pool-enabled places a tag already in the repository starts checked; otherwise the
        // place's own checked default applies.
        val isChecked =
            if (App.app.dataRepository.containsTag(tag.tag) && data.currentPlace?.isPoolEnabled() == true)
                true
            else data.currentPlace?.isChecked() == true
        chip.isChecked = isChecked
        // The ViewTagData is the view tag, which removeTag, the backspace handler, placeChip,
        // updateChipStates and dataAsText look up.
        chip.setTag(tag)

        chip.setCheckable(
            data.selectable && !this.banned && (data.currentPlace?.isCheckable() == true || data.currentPlace?.isPoolEnabled() == true)
        )

        if (data.isEditable) {
            chip.isLongClickable = true
            chip.setOnLongClickListener(this.longClickListener)
        }

        chip.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                //Allow only direct user actions
                if (buttonView?.isPressed == false) {
                    return
                }

                // Tags beyond the free limit need the pro version
                val clickedTag = buttonView?.tag
                if (clickedTag is ViewTagData) {
                    if (!isWithinFreeLimit(clickedTag)) {
                        BillingHelper.showProDialog(baseActivity)
                        buttonView.isChecked = !isChecked
                        return
                    }
                }

                // In pool-enabled places, checking adds the tag to the repository unless its limit
                // is reached, and unchecking removes it; in TAG_POOL the chip is also removed from
                // this collection.
                if (buttonView?.isPressed == false) return
                if (data.currentPlace?.isPoolEnabled() == true) {
                    if (isChecked) {
                        // If pool is full and user tries to add, deny
                        if (App.app.dataRepository.isTagLimitReached()) {
                            // Inside this object, this is the listener, so it is detached while
                            // the chip is unchecked and then put back, and the reverted state
                            // never reaches the repository.
                            chip.setOnCheckedChangeListener(null)
                            chip.setChecked(false)
                            chip.setOnCheckedChangeListener(this)
                        } else {
                            App.app.dataRepository.addTag(tag.tag)
                        }
                    } else {
                        App.app.dataRepository.removeTag(tag.tag)
                        if (data.currentPlace == ETagPlace.TAG_POOL) {
                            removeTag(tag.tag)
                        }
                    }
                }
                if (onCheckedChangedListener != null) {
                    onCheckedChangedListener!!.invoke(tag.tagWithoutDiaz, isChecked)
                }
            }
        })

        return chip
    }

    /**
     * Resolved from the injector on each access, not cached.
     */
    val baseActivity: BaseActivity
        get() = viewModelProvider.getBaseActivity()

    /**
     * Concatenates every chip's tag through addDiaz in on-screen order, with no separator, then
     * appends any non-blank text still in the input field.
     */
    val dataAsText: String
        get() {
            var text = ""
            val tags: MutableList<String?>

            tags = tagChips.children
                .filter { it.tag != null && (it.tag is ViewTagData) && it is Chip }
                .map { (it as Chip).tag as ViewTagData? }
                .map { it!!.tag }
                .toMutableList()

            for (tag in tags) {
                text = text + tag!!.addDiaz()
            }

            if (!editText.getText().toString().isBlank()) {
                text = text + editText.getText().toString().addDiaz()
            }
            return text
        }

    /**
     * Built from data.list, not from the chips, with removeDiaz applied to each tag.
     */
    val tagList: List<String>
        get() = data.list.map { it.tag.removeDiaz() }

    /**
     * The external listener always runs first. ADD_TO_LIST and COPY then need handleUserAction to
     * accept the user's matching action (SAVE_HISTORY or COPY_SAVED by default) before doing
     * anything.
     */
    private fun onActionButtonClick(context: Context, v: View) {
        if (actionListener != null) actionListener!!.invoke(v.tag as? TagListActions)

        if (v.tag === TagListActions.ADD_TO_LIST) {
            val currentAction = userActions.firstOrNull({ a -> a.type == EUserActionType.SAVE })
                ?: EUserActions.SAVE_HISTORY
            val handled = baseActivity.handleUserAction(currentAction)
            if (!handled) {
                return
            }
            v.performHapticFeedback(
                HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
            // Toggles membership: when not added it saves with addToList true, so
            // getSelectedCollection fires but savedEvents does not; when added it deletes by tag
            // string.
            if (!added) {
                saveTagSetToDb(
                    context.getString(R.string.added_to_list, data.title),
                    true,
                    false,
                    false
                )
                // The button state flips right away, before the background save or delete
                // finishes.
                setAdded(true)
            } else {
                deleteData()
                setAdded(false)
            }
        } else if (v.tag === TagListActions.ANALYZE) {
            tagSetViewModel.analyzeEvents().setValue(data)
            val intent: Intent = Intent(this.baseActivity, TagAnalyzeActivity::class.java)
            val input = TagAnalyzeActivityInput(
                data.list.map { it.tagWithoutDiaz },
                data.originalTagString,
                data.source,
                data.title
            )
            // The activity receives its input as a JSON string under the "input" extra.
            intent.putExtra("input", GeneralKTUtil.getGson().toJson(input))
            baseActivity.startActivity(intent)
        } else if (v.tag === TagListActions.COPY) {
            val currentAction = userActions.firstOrNull({ a -> a.type == EUserActionType.COPY })
                ?: EUserActions.COPY_SAVED
            val handled = baseActivity.handleUserAction(currentAction)
            if (!handled) {
                return
            }
            v.performHapticFeedback(
                HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
            // Free users without full access have copies limited to the same count that controls
            // masking.
            val limit =
                if (hasFullAccess()) Int.MAX_VALUE else RemoteConfig.getMaxVisibleTagForFreeUsers()

            App.app.dataRepository.getCopyRequests().setValue(Pair(data, limit))
            if (baseActivity.shouldShowRating()) {
                App.app.requestReview(baseActivity)
            }
        } else if (v.tag === TagListActions.EDIT) {
            val source: ETagSetSource = data.source ?: ETagSetSource.APP_CREATED
            // MY_LIST maps to LIST and HISTORY to HISTORY; any other place, or none, gives NONE.
            val newSetType: ETagSetType = when (data.currentPlace) {
                ETagPlace.MY_LIST -> ETagSetType.LIST
                ETagPlace.HISTORY -> ETagSetType.HISTORY
                else -> ETagSetType.NONE
            }
            // The entity passed to the editor is built from the current list and title. Without a
            // sourceId a random one is made, which differs from any id saveTagSetToDb might
            // generate.
            val existingSet = TagSetREntity(
                data.title,
                source,
                newSetType,
                data.list.map { TagRDataModel(it.tagWithoutDiaz) },
                data.originalTagString,
                sourceId = data.sourceId ?: GeneralKTUtil.randomString(10)
            )
            tagSetViewModel.editEvents().setValue(data)
            App.app.dataRepository.getTagClicks().setValue(data)
            baseActivity.startActivity(
                Intent(baseActivity, AdvancedTagGenerateEditActivity::class.java).putExtra(
                    "input", GeneralKTUtil.getGson().toJson(
                        AdvancedTagGenerateEditInput(
                            "", EAdvanceViewType.EDIT, existingSet, data.currentPlace
                        )
                    )
                )
            )
        }
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the pool observer so a removed card no longer schedules chip updates.
        App.app.dataRepository.getSelectedTags().removeObserver(tagListObserver)
    }

    /**
     * Returns true if the trimmed title, the tag count or any tag at the same position differs
     * from initialData. Order counts, so a drag that only reorders tags is a change.
     */
    fun hasUnsavedChanges(initialData: ViewTagCollectionData): Boolean {
        val currentTitle = tvTitle.getText().toString().trim()
        val originalTitle = initialData.title.trim()

        if (currentTitle != originalTitle || initialData.list.size != data.list.size) {
            return true
        }

        for (i in initialData.list.indices) {
            if (initialData.list[i].tag != data.list[i].tag) {
                return true
            }
        }

        return false
    }

    fun setOnCheckedChangedListener(listener: Function2<String, Boolean, Unit>) {
        onCheckedChangedListener = listener
    }

    /**
     * Delegates to the injector built in the constructor.
     */
    fun <T : ViewModel> createViewModel(clazz: Class<T>): T {
        return viewModelProvider.getViewModel<T>(clazz)
    }

    companion object
}
