/*
 * Handles the reply to a categories request. A reply with a body stores the returned list in the
 * presenter; if the list has items, it shows the recycler and, in a post on it, fills the adapter
 * and restores the selection. An empty list instead marks the attendance service as having no
 * categories and asks the activity for the route value. Every path hides the progress bar and
 * recalculates the bottom frame's children height, so the sheet fits what is now shown.
 */
package net.midemex.ui.main

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import net.midemex.MvpApp
import net.midemex.data.DataManager
import net.midemex.enums.CategoryLayoutOrientation
import net.midemex.response.generic.GenericResponseEnvelope
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Categories go into presenter.categoryList.
 */
class MainPresenterGetCategoriesCallback(
    private val progressBar: ProgressBar,
    private val presenter: MainPresenter<*>,
    private val activity: MainActivity,
    private val recyclerView: RecyclerView,
    private val dataManager: DataManager
) : Callback<GenericResponseEnvelope> {
    /**
     * A failed call only hides the spinner and re-measures, so the list and adapter keep whatever
     * they held before.
     */
    override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
        progressBar.visibility = View.GONE
        presenter.calculateFrameBottom2ChildrenHeight()
        Log.e("GET_CATEGORIES", t.stackTrace.contentDeepToString())
    }

    override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
        // A null body, as on an error status, ends the loading as a failure does.
        val envelope = response.body()
        if (envelope != null) {
            val attendanceService = (activity.application as MvpApp).attendanceService
            presenter.categoryList =
                envelope.body.categoryResponse.getAtendimentoCategoriaResult
            if (presenter.categoryList.size > 0) {
                recyclerView.visibility = View.VISIBLE
                // The setup runs in a post so the recycler, just made visible, has been through
                // layout before an adapter is built or it is scrolled.
                recyclerView.post {
                    // While recyclerIsSet is false, an adapter is built in the presenter's
                    // orientation; otherwise the existing adapter is reused and scrolled back to
                    // the top.
                    if (!presenter.recyclerIsSet) {
                        if (presenter.categoryLayoutOrientation == CategoryLayoutOrientation.VERTICAL) presenter.setupCategoryAdapterVertical(
                            activity, dataManager
                        ) else presenter.setupCategoryAdapterHorizontal(
                            activity,
                            dataManager,
                            presenter.categoryList.size
                        )
                    } else {
                        recyclerView.smoothScrollToPosition(0)
                    }
                    // Example: with lastCategoryPos 4 and a new three-item list (indices 0 to 2),
                    // item 0 is selected.
                    presenter.categoryAdapter.updateData(presenter.categoryList)
                    // The user's pick stays selected across route changes; with none picked (-1), or
                    // one past the new list, the first item is selected.
                    if (presenter.lastCategoryPos !in presenter.categoryList.indices) presenter.categoryAdapter.setSelectedItem(
                        0
                    ) else presenter.categoryAdapter.setSelectedItem(presenter.lastCategoryPos)
                    attendanceService.hasCategories = true
                    presenter.setCategorySelected(activity)
                    // This pass runs after the adapter has its items, while the pass below can run
                    // before this posted block.
                    progressBar.post { presenter.calculateFrameBottom2ChildrenHeight() }
                }
            } else {
                // With no categories, the route value is requested from the activity right away.
                attendanceService.hasCategories = false
                activity.getRouteValue()
            }
            progressBar.visibility = View.GONE
            // The height is measured in a post, so the layout sees the progress bar already gone.
            progressBar.post { presenter.calculateFrameBottom2ChildrenHeight() }
        } else {
            progressBar.visibility = View.GONE
            presenter.calculateFrameBottom2ChildrenHeight()
        }
    }
}
