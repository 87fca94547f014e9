/*
 * This activity hosts a ViewPager of home tabs under a tab bar. It also has a second mode in which
 * the pager is hidden and a HomeTagCollectionFragment in a frame layout is shown instead.
 * updateMainLayout switches between the two modes and rearranges the toolbar buttons, the search
 * view and the FAB margin to match. onCreate binds the views, links the pager and tab layout, sets
 * up the info banners from InfoOverlayViewModel, the settings popup and the search view, adds the
 * fragment and starts in pager mode. onPostCreate then handles deep links and arms the promo
 * countdown banner, and back press leaves collection mode before it leaves the activity.
 */
package lanrozo.app.activities.homepage

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.SkuDetails
import com.google.android.material.tabs.TabLayout
import dravirio.soc.src.customview.GPPromoCountDownBannerData
import dravirio.soc.src.customview.GPPromoCountDownBannerView
import dravirio.soc.src.models.PromoParamsAbstract
import dravirio.soc.src.util.GPUtil
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.messagecenter.MessageCenterActivity
import lanrozo.app.activities.settings.SettingsActivity
import lanrozo.app.billing.InAppSKUConstants
import lanrozo.app.billing.BillingHelper
import lanrozo.app.customview.MessageCenterIconView
import lanrozo.app.customview.TagPoolFabView
import lanrozo.app.enums.PageDeepLinks
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.fragments.homepage.tagcollection.HomeTagCollectionFragment
import lanrozo.app.util.ExternalIntents
import lanrozo.app.util.RemoteConfigParam
import lanrozo.app.util.dpToPx
import lanrozo.app.util.extensions.setSlowScroller
import lanrozo.app.util.extensions.findDescendantsOfType
import lanrozo.app.viewmodels.InfoOverlayViewModel
import hashtagmanager.app.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The activity is its own popup menu listener, because setupSettingsButton passes this to every
 * PopupMenu it creates.
 */
class HomePageActivity : BaseActivity(), PopupMenu.OnMenuItemClickListener {

    /**
     * These fields are assigned in onCreate and setupViewPager, so touching them before onCreate
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: HomePageTabBarLayout
    private lateinit var adapter: HomePagerAdapter

    private lateinit var lyInfoHome: RelativeLayout
    private lateinit var tvInfoHome: AppCompatTextView
    private lateinit var ivInfoHomeClose: AppCompatImageView
    private lateinit var lyInfoUpdate: RelativeLayout
    /**
     * This container holds the HomeTagCollectionFragment and is visible only while the pager is
     * hidden.
     */
    private lateinit var frameLayout: FrameLayout
    private lateinit var tvInfoUpdate: AppCompatTextView
    private lateinit var ivInfoUpdateClose: AppCompatImageView
    private lateinit var settingsButton: ImageButton
    private lateinit var mcIconView: MessageCenterIconView
    private lateinit var accountButton: ImageButton
    private lateinit var searchView: SearchView
    private lateinit var titleView: TextView
    private lateinit var promoBanner: GPPromoCountDownBannerView
    private lateinit var divider: View
    private lateinit var tagPoolFab: TagPoolFabView

    /**
     * The view model is scoped to this activity and supplies the overlay content, the visibility
     * flags, the submitted search text and the dismiss actions.
     */
    private val viewModel: InfoOverlayViewModel by viewModels()

    // --- TabListener ---
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        // The cast requires each tab to carry a custom view that is a ViewGroup; only its direct
        // TextView children are recolored, here back to gray.
        override fun onTabUnselected(tab: TabLayout.Tab) {
            val tabView = tab.customView as ViewGroup

            tabView.children.forEach {
                (it as? TextView)?.setTextColor(ContextCompat.getColor(this@HomePageActivity, R.color.gray))
            }
        }

        // Reselecting a tab does not change the page, so only the accent color is reapplied.
        override fun onTabReselected(tab: TabLayout.Tab) {
            val tabView = tab.customView as ViewGroup
            tabView.children.forEach {
                (it as? TextView)?.setTextColor(
                    ContextCompat.getColor(
                        this@HomePageActivity,
                        R.color.color_secondary_accent
                    )
                )
            }
        }

        // Collection mode is left first, so any tab tap returns to the pager. For example,
        // selecting tab 2 hides the search view and shows the message center icon, while tab 0 or
        // 1 shows the search view and hides the icon.
        override fun onTabSelected(tab: TabLayout.Tab) {
            updateMainLayout(true)
            viewPager.currentItem = tab.position
            setTitle(adapter.titleFor(tab.position))
            setSearchVisible(tab.position == 0 || tab.position == 1)

            val tabView = tab.customView as ViewGroup
            tabView.children.forEach {
                (it as? TextView)?.setTextColor(
                    ContextCompat.getColor(
                        this@HomePageActivity,
                        R.color.color_secondary_accent
                    )
                )
            }

            if (tab.position == 2) mcIconView.visibility = View.VISIBLE else mcIconView.visibility = View.GONE
        }
    }

    /**
     * The copy summary sheet is found by its tag and removed only if it is present. The layout
     * then switches to collection mode in every case.
     */
    private fun onCopySummaryCloseClick(view: View) {
        val sv = getRootLayout().findViewWithTag<ViewGroup>("CopySummaryBottomSheetView")
        if (sv != null) {
            getRootLayout().removeView(sv)
        }
        updateMainLayout(false)
    }

    // --- update main layout ---
    private fun updateMainLayout(showPager: Boolean) {
        // The RelativeLayout params are changed in place and reassigned at the end, which makes
        // the search view lay out again. An empty search that is still expanded is collapsed
        // first, so the title can come back instead of a blank field.
        val layoutParams = searchView.layoutParams as RelativeLayout.LayoutParams
        val fabParams = tagPoolFab.layoutParams as RelativeLayout.LayoutParams
        val query: CharSequence? = searchView.query
        if (query.isNullOrBlank() && !searchView.isIconified) {
            searchView.isIconified = true
        }
        if (showPager) {
            setTitle(adapter.titleFor(viewPager.currentItem))
            viewPager.visibility = View.VISIBLE
            frameLayout.visibility = View.GONE
            settingsButton.visibility = View.GONE
            accountButton.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE
            fabParams.bottomMargin = dpToPx(48)
            // addRule replaces the earlier START_OF rule, so the search view always sits before
            // whichever of the account or settings buttons is visible.
            layoutParams.addRule(RelativeLayout.START_OF, R.id.ic_account)
            setSearchVisible(viewPager.currentItem == 0 || viewPager.currentItem == 1)
            if (viewPager.currentItem == 2) mcIconView.visibility = View.VISIBLE else mcIconView.visibility = View.GONE
        } else {
            setTitle(getString(R.string.tagcollection_title))
            viewPager.visibility = View.GONE
            frameLayout.visibility = View.VISIBLE
            settingsButton.visibility = View.VISIBLE
            accountButton.visibility = View.GONE
            divider.visibility = View.GONE
            tabLayout.visibility = View.GONE
            // The FAB sits 48 dp from the bottom while the tab bar is shown and 8 dp from the
            // bottom when the tab bar is hidden.
            fabParams.bottomMargin = dpToPx(8)
            layoutParams.addRule(RelativeLayout.START_OF, R.id.settings)
            setSearchVisible(true)
            mcIconView.visibility = View.GONE
        }
        searchView.layoutParams = layoutParams
    }

    /**
     * The pro status observer only hides the banner. The promo params observer decides whether to
     * show it, and the two delayed checks ask for promo availability after 1 s and 3 s. Posting on
     * the banner view runs both checks on the main thread, and each is skipped once the activity
     * is finishing.
     */
    private fun preparePromoBanner() {
        App.instance.proStatus.observe(this) { isPro ->
            if (isPro && BillingHelper.isAvailable()) {
                promoBanner.visibility = View.GONE
            }
        }

        InAppSKUConstants.promoParams.observe(this) { params ->
            val all = (App.instance.gpClient.skuDetails.value as? Map<String, SkuDetails?>) ?: return@observe

            // shouldShow is false whenever the banner is already visible, so that case falls into
            // the hide branch below.
            val shouldShow = params != null &&
                    promoBanner.visibility == View.GONE &&
                    !BillingHelper.isAvailable() &&
                    params.showBanner && !params.isDummy()

            if (params == null || !shouldShow) {
                promoBanner.visibility = View.GONE
                return@observe
            }

            // Both the discounted and the full yearly SKU are needed. If either one is missing,
            // nothing is bound and the banner stays hidden.
            val yearlyDiscounted = all[InAppSKUConstants.getYearlySku()]
            val yearlyFull = all[InAppSKUConstants.getYearlySkuWithoutPromo()]
            if (yearlyDiscounted != null && yearlyFull != null) {
                // GlobalScope runs this on a background dispatcher that is not tied to the
                // activity lifecycle, so binding and visibility changes go through runOnUiThread.
                // A null remaining time means no banner is shown.
                GlobalScope.launch {
                    val time = params.calculateRemainingTime() ?: return@launch
                    val message = buildPromoTextOf(params, yearlyDiscounted, yearlyFull)
                    val banner = GPPromoCountDownBannerData(time, message)
                    runOnUiThread {
                        promoBanner.bind(banner) { BillingHelper.showProDialog(this@HomePageActivity) }
                        promoBanner.visibility = View.VISIBLE
                        promoBanner.bringToFront()
                    }
                }
            }
        }

        promoBanner.postDelayed({
            if (!isFinishing) InAppSKUConstants.checkIfYearlyPromoAvailable()
        }, 1000L)
        promoBanner.postDelayed({
            if (!isFinishing) InAppSKUConstants.checkIfYearlyPromoAvailable()
        }, 3000L)
    }

    /**
     * There are three cases. With both prices and no remote text, the discount rate is computed
     * from the two SKUs. With remote text, its placeholders are filled from both SKUs and the hour
     * count. With a missing SKU, the remote default discount is used. "%" is passed as a format
     * argument to the string resource.
     */
    private fun buildPromoTextOf(
        remoteLayoutParams: PromoParamsAbstract,
        yearly: SkuDetails?,
        yearlyOriginal: SkuDetails?
    ): String {
        return if (yearly != null && yearlyOriginal != null) {
            if (remoteLayoutParams.bannerText.isNullOrBlank()) {
                val discount = GPUtil.findDiscountRate(yearly, yearlyOriginal)
                getString(R.string.countdown_text_banner, discount, "%")
            } else {
                val timeInHours = remoteLayoutParams.timeInHours()
                GPUtil.replacePlaceholders(remoteLayoutParams.bannerText ?: "", yearly, yearlyOriginal, timeInHours)
            }
        } else {
            getString(R.string.countdown_text_banner, remoteLayoutParams.discountDefault, "%")
        }
    }

    /**
     * Only a submitted query is published to viewModel.searchText, and returning true marks the
     * submit as handled. Closing clears the text and restores the title, and returning false lets
     * SearchView do its own collapse. Opening the search view hides the title.
     */
    private fun initSearchView() {
        searchView.findDescendantsOfType(TextView::class.java).forEach {
            it.setTextColor(ContextCompat.getColor(this, R.color.color_on_background))
        }
        searchView.setOnCloseListener {
            titleView.visibility = View.VISIBLE
            viewModel.searchText.value = ""
            false
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean = false
            override fun onQueryTextSubmit(query: String?): Boolean {
                viewModel.searchText.value = query ?: ""
                return true
            }
        })
        searchView.setOnSearchClickListener {
            titleView.visibility = View.GONE
        }
    }

    private fun setupSettingsButton() {
        // A new popup is built on each click, anchored at the button, with its item clicks routed
        // to onMenuItemClick.
        settingsButton.setOnClickListener { anchor ->
            val popup = PopupMenu(this, anchor)
            popup.setOnMenuItemClickListener(this)
            val inflater = popup.getMenuInflater()
            inflater.inflate(R.menu.menu_settings, popup.menu)
            popup.show()
        }
    }

    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        // The !! throws on a null item. The method returns true for the two handled ids and false
        // for any other, which leaves those to default handling.
        return when (menuItem!!.itemId) {
            R.id.menu_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            R.id.menu_contact -> {
                startActivity(
                    Intent.createChooser(
                        ExternalIntents.createFeedbackEmailIntent(),
                        getString(R.string.send_email)
                    )
                )
                true
            }
            else -> false
        }
    }

    /**
     * This runs after onCreate, so the views used by deep link handling and the promo banner are
     * already bound.
     */
    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        handleDeepLink()
        preparePromoBanner()
        onPostCreateNoop()
    }

    private fun onPostCreateNoop() {
    }

    private fun handleDeepLink() {
        // Launches from the walkthrough skip every deep link and the random subscription prompt.
        if (this.intent?.getBooleanExtra("FROM_WALKTHROUGH", false) == true) return

        // The key is read again for each comparison. Message center opens its activity, and the
        // three promo keys open the pro dialog.
        if (this.intent?.getStringExtra(PageDeepLinks.KEY) == PageDeepLinks.MESSAGE_CENTER.value) {
            startActivity(Intent(this, MessageCenterActivity::class.java))
        } else if (this.intent?.getStringExtra(PageDeepLinks.KEY) == PageDeepLinks.FIRST_DAY_PROMO.value ||
            this.intent?.getStringExtra(PageDeepLinks.KEY) == PageDeepLinks.PROMO_WITH_PRO_OPEN.value ||
            this.intent?.getStringExtra(PageDeepLinks.KEY) == PageDeepLinks.PROMO_GENERAL_WITH_PRO_OPEN.value
        ) {
            BillingHelper.showProDialog(this)
        } else {
            // Any other non-blank key does nothing; only a launch with no key reaches the random
            // prompt below.
            if (!this.intent?.getStringExtra(PageDeepLinks.KEY).isNullOrBlank()) return

            // Without a deep link, the subscription page opens with a remotely configured probability
            val probability = RemoteConfigParam.ShowSubscriptionPageOnAppOpen.instance.getValue() as Number
            // Values at or below 0.0001 disable the prompt. For example, probability = 0.25 opens the pro
            // dialog on roughly one app open in four.
            if (probability.toDouble() > 0.0001 && (Math.random() < probability.toDouble())) {
                BillingHelper.showProDialog(this)
            }
        }
    }

    override fun getToolbarMode(): ToolbarMode = ToolbarMode.MAIN_PAGE

    /**
     * The adapter is sized from the tab count, so populateTabs has to run before this. Swipes are
     * mirrored into tab selection, which drives tabListener. Removing the listener before adding
     * it keeps a repeated call from registering it twice.
     */
    private fun setupViewPager() {
        adapter = HomePagerAdapter(supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.removeOnTabSelectedListener(tabListener)
        tabLayout.addOnTabSelectedListener(tabListener)

        viewPager.setSlowScroller()
        // Up to four pages on each side of the current one stay alive, so pages keep their state
        // while switching tabs.
        viewPager.offscreenPageLimit = 4

        // The pager opens on page 2, and the page change listener attached above selects the
        // matching tab.
        viewPager.currentItem = 2
        setTitle(adapter.titleFor(2))
    }

    /**
     * Tinting is wrapped in runCatching so that a malformed color string, which makes
     * Color.parseColor throw, does not stop the rest of the setup. The SDK check is there because
     * View.backgroundTintList needs API 21.
     */
    private fun setupInfoBanners() {

        runCatching {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                viewModel.updateInfoOverlay?.let { updateInfo ->
                    if (!updateInfo.backgroundColor.isNullOrBlank()) {
                        findViewById<RelativeLayout>(R.id.ly_info_update).backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(updateInfo.backgroundColor))
                    }
                }
                viewModel.homeInfoOverlay?.let { homeInfo ->
                    if (!homeInfo.backgroundColor.isNullOrBlank()) {
                        findViewById<RelativeLayout>(R.id.ly_info_home).backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(homeInfo.backgroundColor))
                    }
                }
            }
        }

        // A close icon is shown only when its overlay exists and isClosable is true; a null
        // overlay hides the icon.
        val isUpdateClosable = this.viewModel.updateInfoOverlay?.isClosable == true
        if (isUpdateClosable) {
            findViewById<AppCompatImageView>(R.id.iv_info_update_close).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_info_update_close).visibility = View.GONE
        }

        val isHomeClosable = this.viewModel.homeInfoOverlay?.isClosable == true
        if (isHomeClosable) {
            findViewById<AppCompatImageView>(R.id.iv_info_home_close).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_info_home_close).visibility = View.GONE
        }

        // Each flag change either shows its banner with the view model's message or slides it out.
        viewModel.showHomeOverlay.observe(this) { shouldDisplay ->
            if (shouldDisplay) showInfoBanner(lyInfoHome, tvInfoHome, viewModel.homeMessage)
            else hideWithAnimation(lyInfoHome)
        }

        viewModel.showUpdateOverlay.observe(this) { shouldDisplay ->
            if (shouldDisplay) showInfoBanner(lyInfoUpdate, tvInfoUpdate, viewModel.updateMessage)
            else hideWithAnimation(lyInfoUpdate)
        }

        lyInfoHome.setOnClickListener { viewModel.openHomeUrl(this) }
        lyInfoUpdate.setOnClickListener { ExternalIntents.openAppStoreListing(this, App.instance.packageName) }

        ivInfoHomeClose.setOnClickListener { viewModel.dismissHomeOverlay() }
        ivInfoUpdateClose.setOnClickListener { viewModel.dismissUpdateOverlay() }
    }

    /**
     * bringToFront keeps the banner above the pager and the fragment container.
     */
    private fun showInfoBanner(layout: View, textView: TextView, message: Spanned?) {
        layout.visibility = View.VISIBLE
        textView.text = message
        layout.bringToFront()
    }

    /**
     * A visible view slides right by its own width over 300 ms and is set to GONE when the
     * animation ends. A view that is not visible is set to GONE at once, with no animation.
     */
    private fun hideWithAnimation(layout: View) {
        if (layout.visibility == View.VISIBLE) {
            val anim = TranslateAnimation(0f, layout.width.toFloat(), 0f, 0f).apply {
                duration = 300
                setAnimationListener(HideOnAnimationEndListener(layout))
            }
            layout.startAnimation(anim)
        } else {
            layout.visibility = View.GONE
        }
    }

    /**
     * While the search view is shown, the title stays visible only when the search is collapsed,
     * so an expanded search takes the title's place.
     */
    fun setSearchVisible(value: Boolean) {
        if (!value) {
            searchView.visibility = View.GONE
            titleView.visibility = View.VISIBLE
        } else {
            searchView.visibility = View.VISIBLE
            if (searchView.isIconified) titleView.visibility = View.VISIBLE
            else titleView.visibility = View.GONE
        }
    }

    /**
     * In collection mode, back first removes the copy summary sheet if it exists and otherwise
     * returns to the pager. Only in pager mode does the default back behavior run.
     */
    override fun onBackPressed() {
        if (viewPager.visibility == View.GONE) {
            val sv = getRootLayout().findViewWithTag<ViewGroup>("CopySummaryBottomSheetView")
            if (sv!= null) {
                getRootLayout().removeView(sv)
            } else {
                updateMainLayout(true)
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The view is hidden only at the end of the animation. TranslateAnimation does not move the
     * view itself, so hiding it there keeps it from reappearing in place.
     */
    private class HideOnAnimationEndListener(
        private val targetView: View
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) { targetView.visibility = View.GONE }
        override fun onAnimationRepeat(animation: Animation) {}
    }

    /**
     * The views are bound before the setup calls because those calls read the lateinit fields;
     * searchView and tagPoolFab in particular are needed when page 2 is selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)

        tagPoolFab = findViewById(R.id.tag_pool_view)
        lyInfoHome = findViewById(R.id.ly_info_home)
        divider = findViewById(R.id.divider)
        frameLayout = findViewById(R.id.frame_layout)
        tvInfoHome = findViewById(R.id.tv_info_home)
        ivInfoHomeClose = findViewById(R.id.iv_info_home_close)
        lyInfoUpdate = findViewById(R.id.ly_info_update)
        tvInfoUpdate = findViewById(R.id.tv_info_update)
        ivInfoUpdateClose = findViewById(R.id.iv_info_update_close)

        // toolbar
        val toolbarContainer: ViewGroup = findViewById(R.id.toolbar)
        settingsButton = toolbarContainer.findViewById(R.id.settings)
        accountButton = toolbarContainer.findViewById(R.id.ic_account)
        searchView = toolbarContainer.findViewById(R.id.search_view)
        titleView = toolbarContainer.findViewById(R.id.tv_title)
        mcIconView = toolbarContainer.findViewById(R.id.mc_icon)

        // promo banner
        promoBanner =  this.findViewById(R.id.promoBanner)

        viewPager = findViewById(R.id.pager)
        tabLayout = findViewById(R.id.tabLayout)
        tabLayout.populateTabs()

        setupViewPager()
        setupInfoBanners()
        setupSettingsButton()
        initSearchView()


        this.viewModel.observePresets(this)

        val ft = supportFragmentManager.beginTransaction()
        // Any fragment already registered under the tag, such as one restored after recreation, is
        // removed first, so only one instance lives in the frame.
        val prev = supportFragmentManager.findFragmentByTag("mylistfragment")
        if (prev != null) ft.remove(prev)
        val list = HomeTagCollectionFragment()
        ft.add(R.id.frame_layout, list, "mylistfragment")
        ft.commit()

        // The activity starts in pager mode with page 2 selected.
        updateMainLayout(true)

        // The account button enters collection mode through onCopySummaryCloseClick, which also
        // removes any copy summary sheet.
        accountButton.setOnClickListener { view ->
            onCopySummaryCloseClick(view)
        }
    }
}
