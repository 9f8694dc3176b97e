/*
 * Collapses the bottom sheet attached to frameBottom2, then hides that frame and slides the
 * actions strip out with Utils.slidDownHide. The sheet state is set before the frame becomes GONE.
 */
package net.midemex.ui.main

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import net.midemex.util.Utils

fun MainPresenter<*>.hideFrameBottom2Actions() {
    val frameBottom2Actions =
        mActivity.activityMainBinding.appBarMain.contentMain.frameBottom2Actions
    val bottomSheetBehavior = BottomSheetBehavior.from(
        mActivity
            .activityMainBinding.appBarMain.contentMain.frameBottom2
    )
    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    mActivity.activityMainBinding.appBarMain.contentMain.frameBottom2.visibility = View.GONE
    Utils.slidDownHide(frameBottom2Actions)
}
