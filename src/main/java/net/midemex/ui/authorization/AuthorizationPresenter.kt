/*
 * Drives the authorization list for the activity. getAuthorizations binds the activity's
 * RecyclerView to an adapter over myList, registers a scroll listener that is handed this
 * presenter, and starts loadAuthorizations on an IO coroutine. Results come back through
 * setAuthorizations, which appends each page to the adapter and updates the public paging state
 * (initial, isLoading, isLastPage, firstLoading). A tap on a row goes to clickAuth, which changes
 * the authorization through UserService and then tells the attached view to close.
 */
package net.midemex.ui.authorization

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.midemex.R
import net.midemex.adapter.AuthorizationListAdapter
import net.midemex.data.DataManager
import net.midemex.model.AutorizationsModel
import net.midemex.model.ReturnModel
import net.midemex.service.ConfigService
import net.midemex.service.UserService
import net.midemex.ui.base.BasePresenter
import net.midemex.util.Utils

class AuthorizationPresenter<V : AuthorizationMvpView>(
    dataManager: DataManager,
    configService: ConfigService,
) : BasePresenter<V>(dataManager), AuthorizationMvpPresenter<V> {
    lateinit var listAdapter: AuthorizationListAdapter
    private lateinit var mRecyclerView: RecyclerView
    private val userService = UserService(dataManager, configService)
    private val myList = ArrayList<AutorizationsModel>()
    private var mActivity: Activity = AuthorizationActivity()
    var isLastPage = false
    var isLoading = false
    var firstLoading: Boolean = true
    /**
     * Page size: each non-empty result advances initial by this amount, so initial reads 0, 10 and
     * 20 after zero, one and two loaded pages.
     */
    var pagination = 10
    var initial = 0

    /**
     * Must run after the activity has set its content view, since it looks up list_recyclerview
     * there; each call adds one more scroll listener to that same view.
     */
    override fun getAuthorizations(activity: Activity, authModel: String) {
        mActivity = activity
        mRecyclerView = activity.findViewById(R.id.list_recyclerview)

        val mLayoutManager = LinearLayoutManager(mActivity)
        val estabelecimento = dataManager.getDataLogin()

        mRecyclerView.addOnScrollListener(AuthorizationScrollListener(mLayoutManager, this, authModel, estabelecimento))

        listAdapter = AuthorizationListAdapter(myList) { obj: AutorizationsModel -> clickAuth(obj) }
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.adapter = listAdapter

        val coScope = CoroutineScope(Dispatchers.IO)
        coScope.launch {
            loadAuthorizations(
                authModel,
                this@AuthorizationPresenter,
                estabelecimento
            )
        }
    }

    internal fun setAuthorizations(res: ReturnModel) {
        isLoading = false
        if (res.success) {
            if (res.dataList.isNotEmpty()) {
                // initial grows by the full pagination even when fewer rows arrive, e.g. a page of
                // 3 rows still moves it from 10 to 20.
                initial += pagination
                val myList = ArrayList<AutorizationsModel>()
                for (obj in res.dataList)
                    myList.add(obj as AutorizationsModel)
                listAdapter.addData(myList)
                Utils.loaded(mActivity)
                firstLoading = false
            } else {
                // A successful but empty page marks the end of the data; a failed result is
                // treated the same way below.
                isLastPage = true

            }
        } else {
            isLoading = false
            isLastPage = true
        }

        // firstLoading turns false only after a non-empty page, so noData is shown only while no
        // rows have loaded, e.g. when the first response has zero rows or fails.
        if (firstLoading) {
            Utils.noData(mActivity)
        }
    }

    private fun clickAuth(obj: AutorizationsModel) {
        userService.changeAuthorization(obj) {
            // Uses the view attached through onAttach to end the screen once the change completes.
            mvpView!!.closeAuth("")
        }
    }
}
