/*
 * Builds and starts intents that leave the current screen: in-app pages shown by WebViewActivity,
 * which gets a "title" from a string resource and a "url", Play Store pages, the subscription
 * page, outside links and a feedback mail. Most URLs are read from remote configuration at the
 * moment of the call. The store helpers reduce a listing URL, or the app's own package, to a
 * package name and try the store app before the store web page.
 */
package lanrozo.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import hashtagmanager.app.R;

import lanrozo.app.activities.BaseActivity;
import lanrozo.app.activities.webview.WebViewActivity;

public class ExternalIntents {

    public static Intent createFeedbackEmailIntent() {
        // A single recipient read from remote config; the intent carries no subject or body and is
        // returned for the caller to start.
        String[] emails = new String[]{ RemoteConfig.getContactEmail() };

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                emails);

        return emailIntent;
    }

    public static void openDefaultWebPage(BaseActivity activity, int stringId) {
        // The title comes from the string resource, while the page is always the FAQ URL.
        openWebPage(activity, stringId, RemoteConfig.getFaqUrl());
    }

    public static void openWebPage(BaseActivity activity, int stringId, String url) {
        Intent infoPage = new Intent(activity, WebViewActivity.class);
        infoPage.putExtra("title", activity.getString(stringId));
        infoPage.putExtra("url", url);
        activity.startActivity(infoPage);
    }

    public static void openPrivacyPolicy(Activity context) {
        ExternalIntents.openInfoPage(context, R.string.privacy);
    }

    public static void openInfoPage(Activity context, int id) {
        Intent infoPage = new Intent(context, WebViewActivity.class);
        // The title follows the given resource id, but the URL is always the privacy policy URL,
        // whatever id is passed.
        infoPage.putExtra("title", context.getString(id));
        infoPage.putExtra("url", RemoteConfig.getPrivacyPolicyUrl());
        context.startActivity(infoPage);
    }

    public static void openAppStorePage(BaseActivity activity) {
        // With a null URL the app's own package is opened, with ".dev" swapped for ".app".
        openAppStoreListing(activity,null);
    }

    public static void openAppStoreListing(BaseActivity activity, String appListingUrl) {
        // Used when no listing URL is given or the URL has no "id=".
        String appPackage = AppPreferences.getPackageNameWithoutDev();
        if (appListingUrl != null && appListingUrl.contains("id=")) {
            // The package follows "id=", e.g. "id=com.x" or ".../details?id=com.x" gives "com.x".
            appPackage = appListingUrl.substring(appListingUrl.indexOf("id=") + 3);
        }

        openMarketPage(activity, appPackage);
    }

    public static void openMarketPage(BaseActivity activity, String appPackage) {
        try {
            // Tries the store app first; if no activity handles the market scheme, the same
            // listing opens as a web page, and that second call has no catch of its own.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

    public static void openSubscriptionsPage(Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        activity.startActivity(intent);
    }

    /**
     * Opens the maker's web site (remote config webSiteUrlPath) outside the app.
     */
    public static void openExternalPage(Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(RemoteConfigParam.WebSiteUrl.INSTANCE.getValue()));
        try {
            // If no app can open the URL, the call does nothing.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openTermsPage(Activity context) {
        ExternalIntents.openTermsWebPage(context, R.string.terms);
    }

    public static void openTermsWebPage(Activity context, int id) {
        Intent infoPage = new Intent(context, WebViewActivity.class);
        infoPage.putExtra("title", context.getString(id));
        // Same layout as openInfoPage, but with the terms-of-service URL.
        infoPage.putExtra("url", RemoteConfig.getTermsOfServiceUrl());
        context.startActivity(infoPage);
    }


    public static void openUrl(BaseActivity activity, String targetUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Any scheme is passed on as given; with no catch here, a URL that no app handles throws
        // ActivityNotFoundException to the caller.
        intent.setData(Uri.parse(targetUrl));
        activity.startActivity(intent);
    }
}
