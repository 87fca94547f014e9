/*
 * Shows the settings screen with a title-style toolbar. The layout is set in onCreate, and the
 * title text is set in onPostCreate after the base class has run its own post-creation step.
 */
package lanrozo.app.activities.settings;

import android.os.Bundle;

import hashtagmanager.app.R;

import lanrozo.app.activities.BaseActivity;
import lanrozo.app.enums.ToolbarMode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SettingsActivity extends BaseActivity
{
	@Override
	@NotNull
	protected ToolbarMode getToolbarMode ()
	{
		return ToolbarMode.TITLE;
	}

	@Override
	protected void onCreate (@Nullable Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.activity_settings);
	}

	@Override
	public void onPostCreate (@Nullable Bundle savedInstanceState)
	{
		super.onPostCreate (savedInstanceState);

		setTitle (R.string.settings);
	}
}
