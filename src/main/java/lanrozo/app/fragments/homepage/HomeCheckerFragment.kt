/*
 * Gives the user two hashtag tools on one screen: checking a pasted text for banned tags, and
 * searching banned tags by a query. Views are looked up and click handlers attached in
 * onViewVisible, so every lateinit field is assigned before a handler can read it. Each request
 * runs in a GlobalScope coroutine that outlives the fragment, so results are applied only if the
 * fragment is still added and its activity is not finishing, and always on the UI thread. Check
 * results open a TagPoolDialog, while search results fill the inline banned-tags panel.
 */
package lanrozo.app.fragments.homepage

import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.google.android.material.button.MaterialButton
import hashtagmanager.app.R
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.callables.CallableServices
import lanrozo.app.callables.input.CheckBannedTagsInput
import lanrozo.app.callables.input.SearchBannedTagsInput
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.fragments.dialogs.TagPoolDialog
import lanrozo.app.fragments.dialogs.TagPoolInitData
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.KeyboardUtils
import lanrozo.app.util.dpToPx
import lanrozo.app.viewmodels.InfoOverlayViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HomeCheckerFragment : BaseFragment() {

    private val homeViewModel by activityViewModels<InfoOverlayViewModel>()

    private lateinit var textCheckET: EditText
    private lateinit var btCheckText: MaterialButton
    private lateinit var tvBanSearch: EditText
    private lateinit var btBanSearch: MaterialButton
    private lateinit var btClear: MaterialButton
    private lateinit var bannedTagsCollection: TagCollectionView
    private lateinit var lyBanneds: ViewGroup
    private lateinit var tvBannedHeader: TextView
    private lateinit var viewFill: View
    private lateinit var cardViewChecker: View

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_checker
    }

    /**
     * Makes the filler view 80dp taller than the checker card, e.g. 600px plus 160px at a density
     * where 80dp is 160px gives 760px. The isAdded guard covers a posted call that runs after the
     * fragment is detached.
     */
    private fun adjustFillHeight() {
        if (isAdded) {
            viewFill.layoutParams.height = (cardViewChecker.height + dpToPx(80))
            viewFill.requestLayout()
        }
    }

    override fun onViewVisible() {
        textCheckET= findViewById(R.id.et_checkban) as EditText
        btCheckText= findViewById(R.id.bt_check_tags) as MaterialButton
        tvBanSearch= findViewById(R.id.tag_search) as EditText
        btBanSearch= findViewById(R.id.bt_search_tags) as MaterialButton
        btClear= findViewById(R.id.bt_clear) as MaterialButton
        bannedTagsCollection= findViewById(R.id.banned_tags) as TagCollectionView
        lyBanneds= findViewById(R.id.ly_banneds) as ViewGroup
        tvBannedHeader= findViewById(R.id.tv_header3) as TextView
        viewFill= findViewById(R.id.view_fill)
        cardViewChecker= findViewById(R.id.iv_card)
        // Posted so the card's height is read after layout; read directly here it would still be
        // zero.
        cardViewChecker.post {
            adjustFillHeight()
        }

        // ORs in the underline flag so the button's existing paint flags are kept.
        btClear.paintFlags =
            btClear.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        btCheckText.setOnClickListener(this::onCheckTextClick)
        btBanSearch.setOnClickListener(this::onBanSearchClick)
        btClear.setOnClickListener(this::onClearClick)
    }

    /**
     * Only sends text that is not blank and contains at least one '#', so "summer vibes" is
     * rejected locally while "#sun #beach" goes to the server.
     */
    private fun onCheckTextClick(v: View) {
        val text = textCheckET.text.toString()
        KeyboardUtils.hideKeyboard(baseActivity)
        if(text.isBlank()){
            baseActivity.showBasicMessageDialogWithTitle(getString(R.string.no_text_to_check))
        } else if (text.indexOf("#") == -1) {
            baseActivity.showBasicMessageDialogWithTitle(getString(R.string.no_tag_in_text_to_check))
        } else{
            refreshData()
            // The network call runs off the main thread; views must not be touched until the
            // runOnUiThread block below.
            GlobalScope.launch {
                val response = CallableServices.callCheckBannedTags(CheckBannedTagsInput(text))
                if(isAdded && !baseActivity.isFinishing) {
                    baseActivity.runOnUiThread{
                        setLoading(true)
                        // A null response is shown as a connection problem rather than as an empty
                        // result.
                        if (response == null) {
                            baseActivity.showBasicMessageDialogWithTitle(getString(R.string.connection_check))
                        } else TagPoolDialog.newInstance(
                            data = TagPoolInitData(
                                response.normalTags,
                                true,
                                response.bannedTags
                            )
                        ).showDialog(baseActivity)
                    }
                }
            }
        }
    }

    /**
     * A blank query is rejected locally; any other query is sent as typed, with no '#'
     * requirement.
     */
    private fun onBanSearchClick(v: View) {
        val text = tvBanSearch.text.toString()
        KeyboardUtils.hideKeyboard(baseActivity)
        if(text.isBlank()){
            baseActivity.showBasicMessageDialogWithTitle(getString(R.string.no_text_to_search))
        } else{
            refreshData()
            GlobalScope.launch {
                val response = CallableServices.callSearchBannedTags(SearchBannedTagsInput(text))
                if(isAdded && !baseActivity.isFinishing) {
                    baseActivity.runOnUiThread{
                        setLoading(true)
                        // With no matches the tag list is hidden and the header switches to a
                        // plain "none found" message; otherwise the header turns bold and the list
                        // is bound to the returned tags.
                        if(response.bannedTags.isEmpty()) {
                            bannedTagsCollection.visibility = View.GONE
                            tvBannedHeader.setTypeface(null, Typeface.NORMAL)
                            tvBannedHeader.setText(R.string.no_banneds_search)
                        }
                        else {
                            tvBannedHeader.setTypeface(null, Typeface.BOLD)
                            tvBannedHeader.setText(R.string.banned_tags_found)
                            bannedTagsCollection.visibility = View.VISIBLE
                            // Binds the results with no user actions, no action listener and an
                            // empty id, so the list only displays the tags.
                            bannedTagsCollection.bind(
                                data = ViewTagCollectionData(
                                    id= "",
                                    tags = response.bannedTags.map {
                                        ViewTagData(tag = it)
                                    }.toMutableList(),
                                    blocks = listOf(),
                                    tagSetSource = ETagSetSource.TAG_POOL,
                                    tagsPlace = ETagPlace.TAG_POOL,
                                    clearTags = GeneralKTUtil.joinTags(response.bannedTags),
                                    isFromTagsHistory = false
                                ),
                                userActions = listOf(),
                                noMargin = false,
                                active = null,
                                actionListener = null,
                                true
                            )
                        }
                        // Shown in both branches so that either the results or the "none found"
                        // header becomes visible.
                        lyBanneds.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Hides the results panel and empties only the search field; the text in the checker field
     * stays as it is.
     */
    private fun onClearClick(v: View) {
        lyBanneds.visibility = View.GONE
        tvBanSearch.setText("")
    }
}
