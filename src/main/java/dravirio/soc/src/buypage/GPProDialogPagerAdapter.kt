/*
 * Supplies one content fragment per page of the container, all given the same pager height.
 */
package dravirio.soc.src.buypage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class GPProDialogPagerAdapter(private val fragmentManager: FragmentManager, private val info: GPProDialogInfoContainer, private val pagerHeight: Int) :
        FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return info.list.size
    }

    /**
     * Creates a new fragment for each position the pager asks for; only the current page is
     * resumed.
     */
    override fun getItem(position: Int): Fragment {

        return GPProDialogContentFragment.newInstance(info.list[position],pagerHeight)
    }

}
