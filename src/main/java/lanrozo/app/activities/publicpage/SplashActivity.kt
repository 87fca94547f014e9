/*
 * Runs the app's startup screen. It checks Play Services, fetches and activates remote config with
 * timed retries, copies the network settings from it, and then routes the user to a blocking
 * message, the walkthrough, a remotely defined popup or the home page. Control runs from
 * onPostCreate through fetchRemoteConfig, onFetchComplete and onConfigActivated to
 * continueStartup. It then goes either straight to showPopupOrContinue or through the walkthrough
 * and onActivityResult. Every success path ends in moveToHome and launchHomePage. retryCount,
 * analyticsSent and fetchInterval are shared across the repeated fetch attempts of one activity
 * instance.
 */
package lanrozo.app.activities.publicpage

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task

import hashtagmanager.app.R

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.homepage.HomePageActivity
import lanrozo.app.activities.walkthrough.WalkthroughActivity
import lanrozo.app.callables.CallableUtil
import lanrozo.app.enums.PageDeepLinks
import lanrozo.app.firestore.appcontext.FirestoreHelper
import lanrozo.app.models.SplashPopup
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.DeviceRegistration
import lanrozo.app.util.ExternalIntents
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.NetworkUtil
import lanrozo.app.util.RemoteConfig

import app.network.NetworkConfig

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
  /**
   * Counts fetch attempts since the last reset. fetchRemoteConfig raises it before each fetch, and
   * onConfigActivated sets it back to 0 after the fifth failed attempt.
   */
  private var retryCount: Int = 0
  /**
   * Keeps the app context update and device registration to at most once per activity instance,
   * and only on a fetch that bypasses the cache.
   */
  private var analyticsSent: Boolean = false
  /**
   * Matched in onActivityResult to tell that the walkthrough started by continueStartup has
   * returned.
   */
  private val walkthroughRequestCode = 1106
  /**
   * Posts the delayed retry. Its pending callbacks are cleared before each post, so no more than
   * one retry waits at a time.
   */
  private val handler = Handler()
  /**
   * Maximum cache age in seconds passed to the remote config fetch. It is 3600 normally and 0 to
   * force a fresh fetch.
   */
  private var fetchInterval = 3600L

  /**
   * Shown only after five failed attempts when the saved config belonged to another version code.
   * Retry starts a new round of fetches and Cancel closes the screen.
   */
  private fun showRefetchConfigDialog() {
    val listener = DialogInterface.OnClickListener { dialogInterface, i -> onRefetchDialogClick(dialogInterface, i) }
    val dialogBuilder = AlertDialog.Builder(this)
    dialogBuilder.setMessage(R.string.refetch_configs)
        .setPositiveButton(R.string.retry, listener)
        .setNegativeButton(R.string.cancel, listener)
    val dialog = dialogBuilder.create()
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    // The dialog is not shown on an activity that is already closing.
    if (!isFinishing) {
      dialog.show()
    }
  }

  private fun onRefetchDialogClick(dialog: DialogInterface,
                                     which: Int) {
    when (which) {
      DialogInterface.BUTTON_POSITIVE -> {
        fetchRemoteConfig()
      }
      DialogInterface.BUTTON_NEGATIVE -> {
        finish()
      }
      else -> {
      }
    }
  }

  private fun showSplashPopup(splashPopup: SplashPopup,
                              walkthroughVisitShown: Boolean) {
    // The popup gets one button when the negative label is null or blank. A label of "  " trims to
    // "" and gives only the positive button.
    val singleButton: Boolean = splashPopup.negativeButton == null || "" == splashPopup.negativeButton!!.trim()

    // The listener captures the popup and the walkthrough flag, so a re-shown popup keeps the same
    // routing.
    val listener = DialogInterface.OnClickListener { dialogInterface, i -> onSplashPopupClick(splashPopup, walkthroughVisitShown, dialogInterface, i) }
    val dialogBuilder = AlertDialog.Builder(this)
    if (singleButton) {
      dialogBuilder.setMessage(splashPopup.message)
          .setPositiveButton(splashPopup.positiveButton, listener)
    } else {
      dialogBuilder.setMessage(splashPopup.message)
          .setPositiveButton(splashPopup.positiveButton, listener)
          .setNegativeButton(splashPopup.negativeButton, listener)
    }

    val dialog = dialogBuilder.create()
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
  }

  private fun onSplashPopupClick(splashPopup: SplashPopup,
                                 walkthroughVisitShown: Boolean,
                                 dialog: DialogInterface,
                                 which: Int) {
    // For PLAY_STORE, OPEN_URL and OPTIONAL_UPDATE, the code opens the external page and then
    // shows the popup again, because the dialog closes on click. The user finds it again on
    // return. FORCE_UPDATE opens the store and closes the screen instead.
    when (which) {
      DialogInterface.BUTTON_POSITIVE -> {
        when {
          splashPopup.type.equals("ONE_TIME") ->
            moveToHome(walkthroughVisitShown)
          splashPopup.type.equals("PLAY_STORE") -> {
            ExternalIntents.openMarketPage(this, splashPopup.playStorePackage)
            showSplashPopup(splashPopup, walkthroughVisitShown)
          }
          splashPopup.type.equals("OPEN_URL") -> {
            ExternalIntents.openUrl(this, splashPopup.url)
            showSplashPopup(splashPopup, walkthroughVisitShown)
          }
          splashPopup.type.equals("APP_CLOSED") -> finish()
          splashPopup.type.equals("FORCE_UPDATE") -> {
            ExternalIntents.openMarketPage(this, App.getInstance().packageName)
            finish()
          }
          splashPopup.type.equals("OPTIONAL_UPDATE") -> {
            ExternalIntents.openMarketPage(this, App.getInstance().packageName)
            showSplashPopup(splashPopup, walkthroughVisitShown)
          }
          splashPopup.type.equals("INFORMATION") -> moveToHome(walkthroughVisitShown)
        }
      }
      DialogInterface.BUTTON_NEGATIVE -> when {
        splashPopup.type.equals("ONE_TIME") ->
          finish()
        // Only NEGATIVE_CLOSE closes the screen. Any other negativeAction, including
        // NEGATIVE_CONTINUE and null, continues to the home page.
        splashPopup.type.equals("PLAY_STORE") -> if ("NEGATIVE_CLOSE" == splashPopup.negativeAction) {
          finish()
        } else if ("NEGATIVE_CONTINUE" == splashPopup.negativeAction) {
          moveToHome(walkthroughVisitShown)
        } else {
          moveToHome(walkthroughVisitShown)
        }
        splashPopup.type.equals("OPEN_URL") -> if ("NEGATIVE_CLOSE" == splashPopup.negativeAction) {
          finish()
        } else if ("NEGATIVE_CONTINUE" == splashPopup.negativeAction) {
          moveToHome(walkthroughVisitShown)
        } else {
          moveToHome(walkthroughVisitShown)
        }
        splashPopup.type.equals("APP_CLOSED") -> finish()
        splashPopup.type.equals("FORCE_UPDATE") -> finish()
        splashPopup.type.equals("OPTIONAL_UPDATE") -> moveToHome(walkthroughVisitShown)
        splashPopup.type.equals("INFORMATION") -> moveToHome(walkthroughVisitShown)
      }
      else -> {
      }
    }
  }

  /**
   * Shows a message whose OK button closes the screen. A null or blank message falls back to the
   * version_mismatch string.
   */
  private fun showMessageDialog(message: String?) {
    var message = message
    // The trim predicate strips spaces and control characters, so a message such as "\n " counts
    // as blank.
    if (message != null && "" == message.trim { it <= ' ' }) {
      message = getString(R.string.version_mismatch)
    } else if (message == null) {
      message = getString(R.string.version_mismatch)
    }
    val listener = DialogInterface.OnClickListener { dialogInterface, i -> onMessageDialogClick(dialogInterface, i) }
    val dialogBuilder = AlertDialog.Builder(this)
    dialogBuilder.setMessage(message)
        .setPositiveButton(R.string.ok, listener)
    val dialog = dialogBuilder.create()
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
  }

  private fun onMessageDialogClick(dialog: DialogInterface, which: Int) {
    when (which) {
      DialogInterface.BUTTON_POSITIVE -> finish()
      else -> {
      }
    }
  }

  /**
   * Shown when no network is available before a fetch. Retry calls fetchRemoteConfig, which checks
   * the network again.
   */
  private fun showConnectionErrorDialog() {
    val listener = DialogInterface.OnClickListener { dialogInterface, i -> onConnectionDialogClick(dialogInterface, i) }
    val dialogBuilder = AlertDialog.Builder(this)
    dialogBuilder.setMessage(R.string.connection_check)
        .setPositiveButton(R.string.retry, listener)
        .setNegativeButton(R.string.cancel, listener)
    val dialog = dialogBuilder.create()
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    if (!isFinishing) {
      dialog.show()
    }
  }

  private fun onConnectionDialogClick(dialog: DialogInterface, which: Int) {
    when (which) {
      DialogInterface.BUTTON_POSITIVE -> {
        fetchRemoteConfig()
      }
      DialogInterface.BUTTON_NEGATIVE -> {
        finish()
      }
      else -> {
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Any result from the walkthrough, whatever its resultCode, continues to the popup check with
    // the flag set to true.
    if (requestCode == walkthroughRequestCode) {
      showPopupOrContinue(true)
    }
  }

  /**
   * Must run only after activation, because it copies the API version, signature key, signature
   * version and app version code from the active config into NetworkConfig. An appWorking value of
   * "N" stops startup behind a message.
   */
  private fun continueStartup() {
    NetworkConfig.setApiVersion(RemoteConfig.getApiVersion())
    NetworkConfig.setSigKey(RemoteConfig.getSigKey())
    NetworkConfig.setSigVersion(RemoteConfig.getSigVersion())
    NetworkConfig.setAppVersionCode(RemoteConfig.getAppVersionCode())
    if (RemoteConfig.getAppWorking() == "N") {
      val message = RemoteConfig.getAppWorkingMessage()
      showMessageDialog(message)
    } else {
      // Initial data loads in GlobalScope, outside the activity's lifecycle, and routing does not
      // wait for it.
      GlobalScope.launch {
        CallableUtil.getAndSaveAppInitialData(false)
      }
      val walkthroughInfo = RemoteConfig.getWalkthroughInfo()

      if (walkthroughInfo != null && walkthroughInfo.showableAfterSplash()) {
        val intent = Intent(this, WalkthroughActivity::class.java)
        // The SPLASH action marks that the walkthrough was opened from this screen.
        intent.action = "SPLASH"
        startActivityForResult(intent, walkthroughRequestCode)
      } else {
        showPopupOrContinue(false)
      }
    }
  }

  private fun showPopupOrContinue(walkthroughVisitShown: Boolean) {
    val splashPopup = RemoteConfig.getSplashPopup()
    // The popup is shown only when it is present and isConsistent. Otherwise the user goes
    // straight home.
    if (splashPopup != null && splashPopup.isConsistent()) {
      // show popup
      showSplashPopup(splashPopup, walkthroughVisitShown)
    } else {
      moveToHome(walkthroughVisitShown)
    }
  }

  private fun moveToHome(walkthroughVisitShown: Boolean) {
    // The home page is launched only inside the NTP time callback. The date it delivers may be
    // null, as the parameter type allows.
    AppPreferences.fetchNtpTime { currentDate -> launchHomePage(walkthroughVisitShown, currentDate) }
  }

  private fun launchHomePage(walkthroughVisitShown: Boolean, currentDate: Long?) {
    AppPreferences.setMessageCenterFirstTime(currentDate)
    val intent = Intent(applicationContext, HomePageActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    // The deep link extra from the incoming intent is forwarded unchanged, or as null if it is
    // absent.
    intent.putExtra(PageDeepLinks.KEY, getIntent().getStringExtra(PageDeepLinks.KEY))
    intent.putExtra("FROM_WALKTHROUGH", walkthroughVisitShown)
    startActivity(intent)
    // The splash screen closes so it is not left on the back stack behind the home page.
    finish()
  }

  /**
   * Suppose the saved code is 120 and no refresh is requested. Attempts 1 and 2 then fetch with
   * 3600, which allows a cached result under an hour old. From attempt 3, retryCount > 2 forces 0.
   * If the saved code differs, every attempt uses 0 and the refetch dialog is enabled.
   */
  private fun fetchRemoteConfig() {
    if (NetworkUtil.isNetworkAvailable()) {
      retryCount++
      fetchInterval = 3600L

      var showRefetchDialog = false
      // fetch without cache when the saved config belongs to another version code, after retries or on a requested refresh
      if (AppPreferences.getRemoteConfigLastAppVersionCode() != 120
          || retryCount > 2 || AppPreferences.isRemoteRefresh()) {
        if (AppPreferences.getRemoteConfigLastAppVersionCode() != 120) {
          showRefetchDialog = true
        }
        if (!analyticsSent) {
          if (AppPreferences.getRemoteConfigLastAppVersionCode() != 120) {
            // The app context update is sent only when the saved config came from another version
            // code.
            FirestoreHelper.updateAppContext()
          }
          DeviceRegistration.register()
          analyticsSent = true
        }
        fetchInterval = 0
      }

      // The flag is copied to a val so the completion lambda captures a fixed value.
      val refetch = showRefetchDialog
      App.getInstance()
          .remoteConfig
          .fetch(fetchInterval)
          .addOnCompleteListener(this) { task -> onFetchComplete(refetch, task) }
    } else {
      showConnectionErrorDialog()
    }
  }

  /**
   * Activation is attempted even when the fetch failed. onConfigActivated checks both tasks.
   */
  private fun onFetchComplete(showRefetchDialog: Boolean, task: Task<*>) {
    App.getInstance()
        .remoteConfig
        .activate()
        .addOnCompleteListener(this) { activationTask ->
          onConfigActivated(task, showRefetchDialog, activationTask)
        }
  }

  private fun onConfigActivated(task: Task<*>, showRefetchDialog: Boolean, activationTask: Task<*>) {
    if (task.isSuccessful && activationTask.isSuccessful) {
      // On success the refresh flag is cleared and code 120 is stored, so later launches can use
      // the cached fetch again.
      AppPreferences.setRemoteRefresh(false)
      AppPreferences.setRemoteConfigLastAppVersionCode(120)
      continueStartup()
    } else {
      // A failed attempt 1 through 4 schedules another after 2500 ms. The fifth failure resets the
      // count and either asks to refetch or continues with the previously active values.
      if (retryCount < 5) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ retryFetch() }, 2500)
      } else {
        retryCount = 0
        if (showRefetchDialog) {
          showRefetchConfigDialog()
        } else {
          continueStartup()
        }
      }
    }
  }

  private fun retryFetch() {
    // The retry is dropped if the activity began closing during the 2.5 s delay.
    if (!isFinishing) {
      fetchRemoteConfig()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    // The layout is drawn behind the status bar. The transparent color is set only on API 21 and
    // above, where statusBarColor exists.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.statusBarColor = Color.TRANSPARENT
    }
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    // Startup begins here, after onCreate has set the content view, and only when Play Services is
    // usable.
    if (isPlayServicesAvailable()) {
      GeneralKTUtil.updateDeviceFirstOpenTimeIfRequired()
      fetchRemoteConfig()
    }
  }

  private fun onPlayServicesDialogCancel(dialog: DialogInterface) {
    finish()
  }

  /**
   * The method returns true only on SUCCESS. For a resolvable error it shows the platform dialog
   * with request code 2404, and cancelling that dialog closes the screen. Other errors return
   * false without a dialog.
   */
  fun isPlayServicesAvailable(): Boolean {
    val googleApiAvailability = GoogleApiAvailability.getInstance()
    val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
    if (resultCode != ConnectionResult.SUCCESS) {
      if (googleApiAvailability.isUserResolvableError(resultCode)) {
        googleApiAvailability.getErrorDialog(this, resultCode, 2404) { dialog -> onPlayServicesDialogCancel(dialog) }.show()
      }
      return false
    }
    return true
  }

  /**
   * Returns false for BaseActivity's navigation drawer check on this screen.
   */
  override fun isNavigationDrawerEnabled(): Boolean {
    return false
  }
}
