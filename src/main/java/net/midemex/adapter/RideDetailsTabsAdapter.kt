/*
 * Supplies the two tabs of a ride's detail pager. Position 0 builds a RideDetailsFragment from the
 * ride, the rating flag and the phone visibility, and every other position builds a
 * RideHistoricFragment; the tab titles come from the activity's string resources.
 */
package net.midemex.adapter

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import net.midemex.R
import net.midemex.enums.DriverPhoneVisibility
import net.midemex.fragments.RideDetailsFragment
import net.midemex.fragments.RideHistoricFragment
import net.midemex.model.RidesModel

class RideDetailsTabsAdapter(
    fm: FragmentManager,
    private val ride: RidesModel,
    private val canRating: Boolean,
    private val driverPhoneType: DriverPhoneVisibility,
    private val activity: Activity
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Only position 0 is tested, so any other position maps to the history page, which fits
        // the count of 2.
        return if (position == 0) {
            RideDetailsFragment.newInstance(ride, canRating, driverPhoneType)
        } else {
            RideHistoricFragment.newInstance(ride)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) {
            activity.resources.getString(R.string.ride)
        } else {
            activity.resources.getString(R.string.historic)
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
