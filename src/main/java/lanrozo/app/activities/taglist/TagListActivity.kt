/*
 * Shows a list of preset collections and a category title, both read from a JSON intent extra. The
 * JSON extra is parsed in onCreate, and the parsed input is kept in a field so that onPostCreate
 * can set the title from it later. If parsing fails, nothing is shown.
 */
package lanrozo.app.activities.taglist

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.FilteredPresetAdapter
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.util.GeneralKTUtil

class TagListActivity : BaseActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FilteredPresetAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Stays null when the extra is missing or unparsable, so onPostCreate leaves the title
     * unchanged.
     */
    private var input: TagListActivityInput? = null

    override fun getToolbarMode() = ToolbarMode.TITLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_list)
        recyclerView = this.findViewById(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // If the extra is absent, fromJson receives null and returns null. The !! then throws, and
        // the catch swallows the error, so the list is left without an adapter.
        try {
            this.input = GeneralKTUtil.gson.fromJson(
                this.intent.extras?.getString("input"),
                TagListActivityInput::class.java
            )
            this.adapter = FilteredPresetAdapter(this, this.input!!.collections)
            recyclerView.adapter = adapter
        } catch (ex: Throwable) {
            return
        }
    }

    /**
     * This runs after onCreate, so the input parsed there is already available here.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        this.input?.let {
            this.title = it.categoryTitle
        }
    }
}
