/*
 * Describes each platform that tag sets are copied for: its labels and icon, two sort positions,
 * how to open it, and the limits that shape its copy options. copyOptions builds the per-platform
 * pickers lazily from maxTags and maxChars. openPlatform launches the installed app or falls back
 * to the website. The companion returns every platform sorted by one of its two comparators.
 */
package lanrozo.app.enums

import android.content.Intent
import android.net.Uri
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.util.CopyLookPicker
import lanrozo.app.util.CopyPickerOption
import lanrozo.app.util.DividersPicker
import lanrozo.app.util.DotsPicker
import lanrozo.app.util.FixedPicker
import lanrozo.app.util.HandleToggleOptions
import lanrozo.app.util.MaxCharPicker
import lanrozo.app.util.TagCountPickerOptions

/**
 * The platforms a tag set is copied for. value is the stable id stored in preferences and used in
 * the per-platform option keys; maxTags and maxChars bound the platform's copy options.
 */
enum class SocialPlatforms(
    val value: String,
    private val titleRes: Int,
    private val descriptionRes: Int,
    val drawable: Int,
    val orderInPickerView: Int,
    val orderInMainOptions: Int,
    private val packageName: String,
    private val webUrl: String,
    private val maxTags: Int,
    private val maxChars: Int
) {
    /**
     * orderInPickerView and orderInMainOptions each use every number from 0 to 8 once across the
     * nine platforms, so a new platform must take an unused position in both.
     */
    FACEBOOK("facebook", R.string.platform_facebook, R.string.platform_facebook_desc, R.drawable.platform_facebook, 5, 3, "com.facebook.katana", "https://www.facebook.com", 30, 2200),
    INSTA("instagram", R.string.platform_instagram, R.string.platform_instagram_desc, R.drawable.platform_instagram, 4, 0, "com.instagram.android", "https://www.instagram.com", 30, 2200),
    /**
     * Shares the package and web address with INSTA, so both open the same app, but it allows only
     * 10 tags.
     */
    INSTA_STORIES("ig_stories", R.string.platform_ig_stories, R.string.platform_ig_stories_desc, R.drawable.platform_ig_stories, 3, 1, "com.instagram.android", "https://www.instagram.com", 10, 2200),
    LINKEDIN("linkedin", R.string.platform_linkedin, R.string.platform_linkedin_desc, R.drawable.platform_linkedin, 7, 6, "com.linkedin.android", "https://www.linkedin.com", 30, 3000),
    PINTEREST("pinterest", R.string.platform_pinterest, R.string.platform_pinterest_desc, R.drawable.platform_pinterest, 1, 7, "com.pinterest", "https://www.pinterest.com", 20, 500),
    TIKTOK("tiktok", R.string.platform_tiktok, R.string.platform_tiktok_desc, R.drawable.platform_tiktok, 2, 2, "com.zhiliaoapp.musically", "https://www.tiktok.com", 30, 2200),
    TUMBLR("tumblr", R.string.platform_tumblr, R.string.platform_tumblr_desc, R.drawable.platform_tumblr, 0, 8, "com.tumblr", "https://www.tumblr.com", 30, 2200),
    TWITTER("twitter", R.string.platform_twitter, R.string.platform_twitter_desc, R.drawable.platform_twitter, 6, 4, "com.twitter.android", "https://twitter.com", 30, 280),
    YOUTUBE("youtube", R.string.platform_youtube, R.string.platform_youtube_desc, R.drawable.platform_youtube, 8, 5, "com.google.android.youtube", "https://www.youtube.com", 15, 500);

    /**
     * Read from App.instance on each access, so it follows the current locale.
     */
    val title: String
        get() = App.instance.getString(titleRes)

    val description: String
        get() = App.instance.getString(descriptionRes)

    /**
     * Built once per platform; each option saves its value under its class name and this
     * platform's value.
     */
    val copyOptions: List<CopyPickerOption<*>> by lazy {
        // Example for TWITTER (maxTags 30, maxChars 280): tag counts 1 to 30 with a default of 30,
        // and character limits 10, 20 … 280 with a default of 280. For YOUTUBE, 500 / 10 gives
        // steps up to 500.
        listOf(
            TagCountPickerOptions(this, (1..maxTags).toList(), maxTags),
            CopyLookPicker(this, CopyHashtagLooks.STANDARD),
            DividersPicker(this, CopyDividers.values().toList(), CopyDividers.SPACE),
            DotsPicker(this, (0..5).toList(), 0),
            MaxCharPicker(this, (1..maxChars / 10).map { it * 10 }, maxChars),
            HandleToggleOptions(this, false),
            FixedPicker(this)
        )
    }

    /**
     * Opens the platform's app when it is installed, else its web page.
     */
    fun openPlatform(activity: BaseActivity) {
        // getLaunchIntentForPackage returns null when the package has no launchable activity that
        // this app can see, which selects the web page.
        val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
        // Lets the launch start its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            // no app handles the page
        }
    }

    companion object {
        /**
         * Ordered by orderInPickerView, so a platform's index is its orderInPickerView.
         */
        @JvmStatic
        fun getPlatformList(): List<SocialPlatforms> = values().sortedWith(PickerViewOrderComparator())

        @JvmStatic
        fun pickerPlatforms(): List<SocialPlatforms> = values().sortedWith(MainOptionsOrderComparator())
    }
}
