/*
 * Supplies tag suggestions for an autocomplete field from the local word database. Each change in
 * the typed text runs the filter, which cancels any pending search and clears the list for input
 * shorter than two characters. Longer input waits 300 ms on the handler before a coroutine queries
 * the database, and the results come back on the UI thread. The filter thread and the UI thread
 * share lastConstraint, so only results for the newest constraint replace tags, which getCount,
 * getItem and getView then read.
 */
package lanrozo.app.adapters

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hashtagmanager.app.R

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.callables.output.TagContainingInternalOutput
import lanrozo.app.callables.output.TagContainingItemOutput
import lanrozo.app.customview.PopularityProgress
import lanrozo.app.util.extensions.normalizeAndLowercase

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retro.falconapi.errors.FalconError

import retrofit2.Response

class TagSearchAutoCompleteAdapter(val baseActivity: BaseActivity) :
    ArrayAdapter<TagAutoCompleteData>(baseActivity, R.layout.item_search_auto_complete),
    Filterable {

    /**
     * Handler() binds to the looper of the thread that builds the adapter, and the debounced
     * searches run on that thread.
     */
    private val handler = Handler()
    /**
     * Replaced as a whole, never changed in place, so getCount and getItem read one consistent
     * list.
     */
    private var tags: List<TagAutoCompleteData> = mutableListOf()
    /** The latest constraint filtered; a search for an older one publishes nothing. */
    @Volatile private var lastConstraint: CharSequence? = null

    class TagSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tagView: TextView = itemView.findViewById(R.id.tv_1)
        val progressView: PopularityProgress = itemView.findViewById(R.id.progress)
    }

    override fun getItem(position: Int): TagAutoCompleteData = this.tags[position]

    /**
     * An empty constraint takes the short-input branch: it cancels any pending search and
     * publishes an empty list.
     */
    fun clearSuggestions() {
        this.filter.filter("")
    }

    override fun getCount(): Int = this.tags.size

    /**
     * Each call returns a new filter, but the handler and lastConstraint belong to the adapter, so
     * every instance shares that state.
     */
    override fun getFilter(): Filter = TagSearchFilter()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =
            convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_auto_complete, parent, false)

        val holder = TagSearchViewHolder(view)

        bindItem(holder, position)

        return view
    }

    /**
     * A position at or past count leaves the view as it was inflated or recycled.
     */
    private fun bindItem(holder: TagSearchViewHolder, position: Int) {
        if (this.count > position) {
            val item = this.getItem(position)

            holder.tagView.text = item.tag
            // Popularity is a fraction scaled to a percentage, for example 0.37 gives 37; toInt
            // truncates.
            holder.progressView.setPercentage((item.popularity * 100).toInt())
        }
    }

    /**
     * Trimmed, normalized words fill both name fields of each result, and success runs on the
     * coroutine's thread, so callers must move to the UI thread themselves.
     */
    fun tagSearchFromDB(query: String, success: (Response<TagContainingInternalOutput>) -> Unit, onError: ((FalconError) -> Unit)? = null) {
        GlobalScope.launch {
            val results = App.app.appDatabase
                .getWordDao()
                .getWordSuggestions(query)
                .map { TagContainingItemOutput(it.word.trim().normalizeAndLowercase(), it.popularity, it.word.trim().normalizeAndLowercase()) }

            success(Response.success(TagContainingInternalOutput(results)))
        }
    }

    inner class TagSearchFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()

            // Every new constraint cancels the pending search, even a short one, and a search
            // already running for an earlier query publishes nothing (runSearch), so it cannot
            // repopulate the list afterwards.
            handler.removeCallbacksAndMessages(null)
            lastConstraint = constraint

            // For example, "ab" is searched while "a" clears the suggestions.
            if (constraint != null && constraint.length >= 2) {
                // Debounce: only the last query typed within 300 ms is searched
                handler.postDelayed({
                    runSearch(constraint)
                }, 300)
            } else {
                // The empty list replaces tags in publishResults, on the UI thread that reads it.
                results.values = mutableListOf<TagAutoCompleteData>()
                results.count = 0
            }

            return results
        }

        private fun runSearch(sequence: CharSequence) {
            tagSearchFromDB(sequence.toString(), {
                this@TagSearchAutoCompleteAdapter.baseActivity.runOnUiThread {
                    // Reference comparison: once a newer constraint has been filtered, this older
                    // result is dropped.
                    if (sequence !== lastConstraint) return@runOnUiThread
                    this@TagSearchAutoCompleteAdapter.tags =
                            it.body()!!.results.map { TagAutoCompleteData(it.name, it.popularity ?: -1.0) }.toList()
                    val results = FilterResults()
                    results.values = this@TagSearchAutoCompleteAdapter.tags
                    results.count = this@TagSearchAutoCompleteAdapter.tags.size

                    // Published directly, because performFiltering returns empty results (values
                    // null, count 0) for searched queries; for those queries the framework call
                    // keeps tags and invalidates until this call arrives.
                    this@TagSearchFilter.publishResults(sequence, results)
                }
            })
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            @Suppress("UNCHECKED_CAST")
            (results?.values as? List<TagAutoCompleteData>)?.let { this@TagSearchAutoCompleteAdapter.tags = it }
            if (results != null && results.count > 0) {
                notifyDataSetChanged()
            } else {
                this@TagSearchAutoCompleteAdapter.notifyDataSetInvalidated()
            }
        }
    }
}
