/*
 * Puts the category area into its loading state: it hides the list and the selected-category card,
 * shows the spinner, and queues a re-measure of the bottom frame, returning whether post queued
 * it.
 */
package net.midemex.ui.main

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

fun MainPresenter<*>.showCategoriesLoading(recyclerView: RecyclerView, progressBar: ProgressBar): Boolean {
    recyclerView.visibility = View.GONE
    progressBar.visibility = View.VISIBLE

    mActivity.activityMainBinding.appBarMain.contentMain.selectedCategory.cardCategory.visibility =
        View.GONE

    return progressBar.post { calculateFrameBottom2ChildrenHeight() }
}
