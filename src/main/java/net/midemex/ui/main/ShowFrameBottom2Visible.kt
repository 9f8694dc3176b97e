/*
 * Makes frameBottom2 visible and puts its bottom sheet into the collapsed state.
 */
package net.midemex.ui.main

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

fun MainPresenter<*>.showFrameBottom2Visible() {
    mActivity.activityMainBinding.appBarMain.contentMain.frameBottom2.visibility =
        View.VISIBLE
    // BottomSheetBehavior.from throws if the view's layout params carry no BottomSheetBehavior.
    BottomSheetBehavior.from(
        mActivity.activityMainBinding.appBarMain.contentMain.frameBottom2
    ).state = BottomSheetBehavior.STATE_COLLAPSED
}
