/*
 * Renders one row of a settings list and runs that row's action when tapped. The init block
 * inflates the layout and finds the child views, so the lateinit fields are set before any caller
 * can reach bind. bind fills the header and icon from a SettingsListItem and routes taps to
 * onItemClick, which picks one of the following by item type: billing dialogs, external pages, or
 * a dark/light mode picker. Each of these actions goes through baseActivity, which is looked up
 * again on every read.
 */
package lanrozo.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import hashtagmanager.app.R

import lanrozo.app.activities.BaseActivity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.enums.DarkLightModes
import lanrozo.app.util.BaseInjector
import lanrozo.app.util.ExternalIntents
import lanrozo.app.util.GeneralKTUtil

class SettingsListItemView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
	
	private val activityProvider = BaseInjector(context)
    
    private lateinit var content: ViewGroup
    private lateinit var textViewHeader: TextView
    private lateinit var ivImg: ImageView
    private lateinit var mainView: RelativeLayout
	private lateinit var arrowRight: ImageView
    
    
    init { setupViews(context, attrs, defStyleAttr) }

    private fun setupViews(context: Context, attrs: AttributeSet?, defStyle: Int) {
        content = inflate(context, R.layout.settings_list_item, this) as ViewGroup
        
        textViewHeader = content.findViewById(R.id.tv_text_header)
        ivImg = content.findViewById(R.id.iv_img)
	    mainView = content.findViewById(R.id.main_content)
	    arrowRight = content.findViewById(R.id.arrow_right)
    }
	
	
	
	private fun onItemClick(itemType: SettingsListItem, view: View) {
		when(itemType) {
			SettingsListItem.UPGRADE_TO_PRO -> {
				BillingHelper.showProDialog(baseActivity)
			}
			SettingsListItem.RESTORE_SUBS -> {
				BillingHelper.showRestoreDialog(baseActivity)
			}
			SettingsListItem.MANAGE_SUBS -> {
				ExternalIntents.openSubscriptionsPage(baseActivity)
			}
			SettingsListItem.RATE -> {
				ExternalIntents.openAppStorePage(baseActivity)
			}
			SettingsListItem.FAQ -> {
				// FAQ, TERMS and PRIVACY pass the item's own textHeader along with the activity.
				ExternalIntents.openDefaultWebPage(baseActivity, itemType.textHeader)
			}
			SettingsListItem.TERMS -> {
				ExternalIntents.openTermsWebPage(baseActivity, itemType.textHeader)
			}
			SettingsListItem.PRIVACY -> {
				ExternalIntents.openInfoPage(baseActivity, itemType.textHeader)
			}
			SettingsListItem.DARK_LIGHT -> {
				val selectedMode = GeneralKTUtil.getDarkLightMode()
				val choices = arrayOf(
					context.getString(R.string.light),
					context.getString(R.string.dark),
					context.getString(R.string.dl_sys_def)
				)
				// Maps the stored mode to its index in choices: LIGHT is 0, DEFAULT is 2, and DARK
				// or any other mode falls to 1.
				val checkedItem = when(selectedMode) {
					DarkLightModes.DEFAULT -> 2
					DarkLightModes.LIGHT -> 0
					else -> 1
				}
				
				// Tapping the option that is already checked only closes the dialog. Any other
				// index is mapped back to a mode, stored, and the activity is recreated so the new
				// theme applies.
				AlertDialog.Builder(context).setSingleChoiceItems(choices, checkedItem) { dialog, which ->
					if(checkedItem != which) {
						val newMode = when(which) {
							0 -> DarkLightModes.LIGHT
							1 -> DarkLightModes.DARK
							else -> DarkLightModes.DEFAULT
						}
						GeneralKTUtil.setDarkLightMode(newMode)
						baseActivity.recreate()
					}
					dialog.dismiss()
				}.apply {
					create()
					show()
				}
			}
			else -> {/* nothing */}
		}
	}
	
	

    /**
     * The click listener is replaced on each call, so a reused row always acts on the item bound
     * last.
     */
    fun bind(itemType: SettingsListItem) {
        textViewHeader.setText(itemType.textHeader)
        ivImg.setImageResource(itemType.drawableRes)
	    mainView.setOnClickListener { onItemClick(itemType, it) }
    }
	
	/**
	 * Resolved through activityProvider on every access rather than kept in a field.
	 */
	val baseActivity: BaseActivity
		get() = activityProvider.getBaseActivity()
}
