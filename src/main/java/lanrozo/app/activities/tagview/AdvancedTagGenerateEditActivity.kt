package lanrozo.app.activities.tagview

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.TagAdvancedAdapter
import lanrozo.app.adapters.TagAdvancedAdapterItem
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.callables.CallableServices
import lanrozo.app.callables.input.TagRelatedInput
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.SortOrder
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.extensions.toTagName
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Editor of one tag set: its title and its tags, saved as a LIST row (My list).
 * EDIT opens a stored set, CREATE an empty user list, ADVANCE_CREATE starts from one hashtag and
 * lists the tags related to it, with their popularity, to pick from.
 */
class AdvancedTagGenerateEditActivity : BaseActivity() {
    /**
     * Assigned in onCreate from the intent; reading it before then throws.
     */
    private lateinit var input: AdvancedTagGenerateEditInput
    private lateinit var tagCollectionView: TagCollectionView
    private lateinit var initialData: ViewTagCollectionData
    private lateinit var recyclerView: RecyclerView
    private var adapter: TagAdvancedAdapter? = null

    override fun getToolbarMode() = ToolbarMode.TITLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advanced_tag_generate_edit)
        tagCollectionView = findViewById(R.id.tag_collection)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The input travels as JSON under "input", as every caller sends it.
        input = GeneralKTUtil.gson.fromJson(
            intent.extras?.getString("input"),
            AdvancedTagGenerateEditInput::class.java
        )
        val entity = input.tagEntity
        // Serves as the title when there is no stored set, and as the first tag for
        // ADVANCE_CREATE.
        val firstTag = input.tag.toTagName()
        // A stored set's tags take priority; otherwise ADVANCE_CREATE starts with the first tag
        // alone, and other types start empty.
        val tags: List<ViewTagData> = entity?.tags?.map { ViewTagData(it.tag) }
            ?: if (input.type == EAdvanceViewType.ADVANCE_CREATE && firstTag.isNotBlank()) listOf(ViewTagData(firstTag))
            else listOf()
        // ADVANCE_CREATE always marks the set as advance-created, even when an entity came with
        // it.
        val source = when (input.type) {
            EAdvanceViewType.EDIT -> entity?.source ?: ETagSetSource.USER_CREATED
            EAdvanceViewType.CREATE -> entity?.source ?: ETagSetSource.USER_CREATED
            EAdvanceViewType.ADVANCE_CREATE -> ETagSetSource.ADVANCE_CREATED
        }
        initialData = ViewTagCollectionData(
            title = entity?.title ?: firstTag,
            list = tags.toMutableList(),
            actions = listOf(),
            source = source,
            // A stored list keeps its setId; a set from history or elsewhere becomes a new list row.
            sourceId = if (entity?.type == ETagSetType.LIST) entity.setId else GeneralKTUtil.randomString(10),
            isEditable = true,
            currentPlace = if (input.type == EAdvanceViewType.ADVANCE_CREATE) ETagPlace.ADVANCE_CREATE else ETagPlace.EDIT,
            originalTagString = null
        )
        // The card edits its own copy of the list; initialData keeps the set as it came.
        tagCollectionView.bind(initialData.copy(list = tags.toMutableList()), listOf())

        findViewById<View>(R.id.save).setOnClickListener { onSaveClicked() }

        // Related tags load only when there is a starting tag; otherwise the list is hidden.
        if (input.type == EAdvanceViewType.ADVANCE_CREATE && firstTag.isNotBlank()) {
            loadRelatedTags(firstTag)
        } else {
            recyclerView.visibility = View.GONE
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // input has been set by now, since onCreate ran before onPostCreate.
        title = when (input.type) {
            EAdvanceViewType.EDIT -> getString(R.string.edit)
            EAdvanceViewType.CREATE -> getString(R.string.add_to_list)
            EAdvanceViewType.ADVANCE_CREATE -> getString(R.string.created_collection)
        }
    }

    /**
     * Asks for the tags related to the first one; a tap on a listed tag adds it to the set or takes
     * it out again.
     */
    private fun loadRelatedTags(tag: String) {
        showProgressInActivity()
        // GlobalScope outlives the activity, so the isFinishing check below drops results for a
        // screen that is closing.
        GlobalScope.launch {
            val output = CallableServices.callHashtagRelated(TagRelatedInput(tag, RELATED_TAG_COUNT))
            val items = output.hashtags.map {
                // -1.0 marks a tag that came back without a popularity.
                TagAdvancedAdapterItem(it.tag.toTagName(), it.popularity ?: -1.0)
            }
            runOnUiThread {
                dismissProgressInActivity()
                // The progress is dismissed before this check, so it does not stay up on a closing
                // screen.
                if (isFinishing) return@runOnUiThread
                // The first lambda tells the adapter whether a tag is already in the set; the
                // second adds or removes a tag as it is toggled.
                adapter = TagAdvancedAdapter(this@AdvancedTagGenerateEditActivity, items,
                    { t -> tagCollectionView.containsTag(t) },
                    { _, t, checked -> if (checked) tagCollectionView.addTag(t) else tagCollectionView.removeTag(t) })
                recyclerView.adapter = adapter
                adapter?.setData(items, SortOrder.TOP_BOTTOM)
            }
        }
    }

    /**
     * The card validates the title and tags and saves the set as a LIST row under its setId, so an
     * edited list replaces its own row.
     */
    private fun onSaveClicked() {
        // Only EDIT counts as an existing set; CREATE and ADVANCE_CREATE save as new.
        val isNew = input.type != EAdvanceViewType.EDIT
        if (tagCollectionView.saveTagSet(isNew, !isNew)) {
            // The screen closes only when the card reports a successful save; otherwise it stays
            // open.
            finish()
        }
    }

    companion object {
        /** How many related tags the advanced editor asks for. */
        private const val RELATED_TAG_COUNT = 50
    }
}
