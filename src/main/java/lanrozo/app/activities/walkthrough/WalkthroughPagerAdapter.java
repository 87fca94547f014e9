/*
 * Supplies walkthrough pages to a view pager. Each page index maps to one entry of the container's
 * items list, and that page is a WalkthroughFragment built from the entry and its index. The pager
 * reports the page it is showing through setPrimaryItem, and this adapter keeps that fragment so
 * callers can reach the visible page.
 */
package lanrozo.app.activities.walkthrough;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import lanrozo.app.fragments.walkthrough.WalkthroughFragment;
import lanrozo.app.models.WalkthroughInfoContainer;

public class WalkthroughPagerAdapter extends FragmentStatePagerAdapter
{
	private WalkthroughInfoContainer walkthroughInfo;
	private Fragment currentFragment;

	public WalkthroughPagerAdapter(FragmentManager fm, WalkthroughInfoContainer walkthroughInfo)
	{
		super (fm);
		this.walkthroughInfo = walkthroughInfo;
	}

	// Number of pages
	@Override
	public int getCount()
	{
		return walkthroughInfo.items.size ();
	}

	// Remembers the fragment of the page currently shown
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// This is a reference comparison only. The field stays null until the pager first reports
		// a page, so getCurrentFragment returns null before then.
		if (getCurrentFragment() != object) {
			currentFragment = ((Fragment) object);
		}
		super.setPrimaryItem(container, position, object);
	}

	// Creates the fragment for the page at the given position
	@Override
	public Fragment getItem (int position)
	{
		return WalkthroughFragment.newInstance (walkthroughInfo.items.get (position), position);
	}

	public Fragment getCurrentFragment () {
		return currentFragment;
	}
}
