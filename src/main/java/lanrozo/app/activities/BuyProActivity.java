/*
 * Shows the pro purchase screen: after the base activity setup, it inflates the activity_buy_pro
 * layout.
 */
package lanrozo.app.activities;

import android.os.Bundle;

import hashtagmanager.app.R;

import org.jetbrains.annotations.Nullable;

public final class BuyProActivity extends BaseActivity
{
	@Override
	protected void onCreate (@Nullable Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.activity_buy_pro);
	}
}
