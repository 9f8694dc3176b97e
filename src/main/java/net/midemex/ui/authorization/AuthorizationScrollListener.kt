/*
 * Pages the authorization list. The scroll listener waits for the last item to come into view and
 * then calls loadAuthorizations. That function builds a UserService from the app, asks for the
 * page at presenter.initial and hands the result to presenter.setAuthorizations. The presenter's
 * isLoading, isLastPage and initial fields hold the paging state both share.
 */
package net.midemex.ui.authorization

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.midemex.MvpApp
import net.midemex.enums.UserAuthModel
import net.midemex.model.LoginModel
import net.midemex.model.ReturnModel
import net.midemex.service.UserService

/** Loads the next page when the list is scrolled to its last item. */
class AuthorizationScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val presenter: AuthorizationPresenter<*>,
    private val authModel: String,
    private val login: LoginModel
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Nothing loads while a request is pending, after the last page, while initial is 0, or
        // while the list holds fewer than initial items, e.g. initial 20 with 15 items.
        if (presenter.isLoading || presenter.isLastPage || presenter.initial == 0 || layoutManager.itemCount < presenter.initial) return
        if (layoutManager.findLastVisibleItemPosition() + 1 >= layoutManager.itemCount) {
            // Setting isLoading before the request makes further scroll events return early.
            presenter.isLoading = true
            loadAuthorizations(authModel, presenter, login)
        }
    }
}

/** Asks for the page starting at presenter.initial (by the company email under the phone model). */
fun loadAuthorizations(authModel: String, presenter: AuthorizationPresenter<*>, login: LoginModel) {
    val app = (presenter.mvpView as Activity).application as MvpApp
    val userService = UserService(app.dataManager, app.configService)
    val callback = { res: ReturnModel -> presenter.setAuthorizations(res) }
    if (authModel == UserAuthModel.PHONE.type) userService.getAuthorizationsByEmail(presenter.initial, login, false, callback)
    else userService.getAuthorizations(presenter.initial, login, false, callback)
}
