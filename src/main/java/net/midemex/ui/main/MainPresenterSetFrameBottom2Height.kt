/*
 * Computes the bottom sheet's peek height from the children currently on screen and applies it, on
 * the main dispatcher because it reads view sizes and changes layout. The spacer takes the
 * actions' height. The peek adds the drag handle, the actions, the destination card with its
 * margins and the progress bar when each is visible, plus the category container once the adapter
 * exists. resizeMap is then posted to the main looper, so it runs after the new peek height is
 * set.
 */
package net.midemex.ui.main

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.midemex.enums.CategoryLayoutOrientation

suspend fun MainPresenter<*>.setFrameBottom2Height(
    frameBottom2Actions: LinearLayout,
    frameBottom2: LinearLayout
) {
    withContext(Dispatchers.Main) {
        val dragHandle = mActivity.activityMainBinding.appBarMain.contentMain.dragHandle
        val cardDestination = mActivity.activityMainBinding.appBarMain.contentMain.cardDestination
        val categoryConteiner =
            mActivity.activityMainBinding.appBarMain.contentMain.categoryConteiner
        val frameBottom2Space =
            mActivity.activityMainBinding.appBarMain.contentMain.frameBottom2Space

        // A height of 0 means the actions have not been laid out yet, so neither the spacer nor
        // the peek includes them.
        val frameBottom2ActionsHeight = frameBottom2Actions.height

        frameBottom2Space.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameBottom2ActionsHeight)
        // Peek height covers the drag handle, the actions and every visible block above them
        var peekHeight = frameBottom2ActionsHeight + dragHandle.height

        if (cardDestination.visibility == View.VISIBLE) {
            // Margins count only when the card's params are MarginLayoutParams; otherwise 0 is
            // added for each.
            peekHeight += cardDestination.height + ((cardDestination.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0) + ((cardDestination.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                ?: 0)
        }

        if (mActivity.activityMainBinding.appBarMain.contentMain.progressBar.visibility == View.VISIBLE) {
            peekHeight += mActivity.activityMainBinding.appBarMain.contentMain.progressBar.height
        }

        // The adapter may not be set up yet
        val adapter = try {
            categoryAdapter
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (adapter != null) {
            // measuredHeight covers the whole list as last measured, not only the visible rows.
            var categorysHeight = categoryConteiner.measuredHeight
            // With three or more stacked items only two and a fifth rows stay visible
            if (adapter.itemCount >= 3 && categoryLayoutOrientation != CategoryLayoutOrientation.HORIZONTAL) {
                // Example: 5 stacked items in a 500 px container give itemHeight 100 and extra
                // 20.0, so 220 px are added instead of 500; the division is integer, so remainders
                // are dropped.
                val itemHeight = categorysHeight / adapter.itemCount
                val extra = itemHeight * 0.2
                categorysHeight = (itemHeight * 2 + extra).toInt()
            }
            peekHeight += categorysHeight
        }

        val behavior = BottomSheetBehavior.from(frameBottom2)
        behavior.peekHeight = peekHeight

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            resizeMap(mActivity)
        }
    }
}
