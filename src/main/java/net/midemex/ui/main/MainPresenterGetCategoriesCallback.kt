package net.midemex.ui.main

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import net.midemex.MvpApp
import net.midemex.data.DataManager
import net.midemex.enums.CategoryLayoutOrientation
import net.midemex.model.Category
import net.midemex.request.generic.RequestGenericEnvelope
import net.midemex.response.generic.GenericResponseEnvelope
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Categories go into categoryList.element so the caller holding the same Ref sees the new list.
 */
class MainPresenterGetCategoriesCallback(
    progressBar: ProgressBar,
    presenter: MainPresenter<*>,
    activity: MainActivity,
    categoryList: Ref.ObjectRef<ArrayList<Category>>,
    recyclerView: RecyclerView,
    model: RequestGenericEnvelope,
    dataManager: DataManager
) : Callback<Any?> {
    private val progressBar: ProgressBar
    private val presenter: MainPresenter<*>
    private val categoryList: Ref.ObjectRef<ArrayList<Category>>
    private val recyclerView: RecyclerView
    private val activity: MainActivity
    private val model: RequestGenericEnvelope
    private val dataManager: DataManager
    override fun onFailure(call: Call<Any?>, t: Throwable) {
        progressBar.visibility = View.GONE
        // The progress bar is hidden on failure too, so the sheet height must be worked out again.
        presenter.calculateFrameBottom2ChildrenHeight()
        Log.e("GET_CATEGORIES", t.stackTrace.contentDeepToString())
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        // A null body, as on an error status, ends the loading as a failure does.
        val envelope = response.body() as GenericResponseEnvelope?
        if (envelope != null) {
            val mvpApp = activity.application as MvpApp
            val attendanceService = mvpApp.attendanceService
            categoryList.element =
                envelope.body.categoryResponse.getAtendimentoCategoriaResult
            if (categoryList.element.size > 0) {
                recyclerView.visibility = View.VISIBLE
                // The adapter is set up inside post so the recycler is laid out first after being
                // made visible.
                recyclerView.post {
                    if (!presenter.recyclerIsSet) {
                        if (presenter.categoryLayoutOrientation == CategoryLayoutOrientation.VERTICAL) presenter.setupCategoryAdapterVertical(
                            activity, dataManager
                        ) else presenter.setupCategoryAdapterHorizontal(
                            activity,
                            dataManager,
                            categoryList.element.size
                        )
                    } else {
                        recyclerView.smoothScrollToPosition(0)
                    }
                    presenter.categoryAdapter.updateData(categoryList.element)
                    // The user's pick stays selected across route changes; with none picked (-1), or
                    // one past the new list, the first item is selected.
                    if (presenter.lastCategoryPos !in categoryList.element.indices) presenter.categoryAdapter.setSelectedItem(
                        0
                    ) else presenter.categoryAdapter.setSelectedItem(presenter.lastCategoryPos)
                    attendanceService.hasCategories = true
                    presenter.setCategorySelected(activity)
                    // Run again after the list is filled, since the posted recalculation below may
                    // run before this block.
                    progressBar.post { presenter.calculateFrameBottom2ChildrenHeight() }
                }
            } else {
                attendanceService.hasCategories = false
                // With no categories the route value is requested straight away.
                activity.getRouteValue()
            }
            progressBar.visibility = View.GONE
            progressBar.post { presenter.calculateFrameBottom2ChildrenHeight() }
        } else {
            progressBar.visibility = View.GONE
            presenter.calculateFrameBottom2ChildrenHeight()
        }
    }

    init {
        this.progressBar = progressBar
        this.presenter = presenter
        this.activity = activity
        this.categoryList = categoryList
        this.recyclerView = recyclerView
        this.model = model
        this.dataManager = dataManager
    }
}
