/*
 * Keeps the main navigation drawer in step with the current user and with server settings.
 * checkMenuLayout fills the drawer header and home screen from DataManager's login data, asks for
 * the server menu, inflates one of two menu resources by logged-in mode and applies config-driven
 * visibility through checkOthersMenus. getLoggedMenu posts the user's ids to the web service, and
 * a non-empty reply goes to setMenus. setMenus matches a fixed local table of menu codes against
 * the reply, shows only matched items with their notification counts, sums those counts into the
 * activity badge and reapplies checkOthersMenus. Each non-empty reply re-arms runnableMenu on
 * handlerMenu, so refreshes repeat every 20 seconds while replies keep arriving non-empty.
 */
package net.midemex.helpers

import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.NavHeaderMainBinding
import net.midemex.enums.UserAuthModel
import net.midemex.model.GenericModel
import net.midemex.model.LoginModel
import net.midemex.model.MenuModel
import net.midemex.network.RetrofitGenerator
import net.midemex.request.generic.RequestGenericEnvelope
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.service.AttendanceService
import net.midemex.service.ConfigService
import net.midemex.ui.main.MainActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MenuHelper(
    private val dataManager: DataManager,
    private val mActivity: MainActivity
) {
    /**
     * Holds the resource last inflated; it starts as the logged-in layout until checkMenuLayout
     * picks one by loggedInMode.
     */
    var menuChoose: Int = R.menu.activity_main1_drawer
    /**
     * The services come from casting the application to MvpApp, which throws ClassCastException if
     * the application is another type; checkOthersMenus reads its menu flags.
     */
    var attendanceService: AttendanceService = (mActivity.application as MvpApp).attendanceService
    val configService: ConfigService = (mActivity.application as MvpApp).configService
    /**
     * Replaced on every setMenus call with a fresh local table, so no state carries over between
     * server replies.
     */
    var menus: MutableList<MenuModel> = mutableListOf()

    /**
     * A Handler built without a Looper binds to the creating thread's looper, so runnableMenu runs
     * there; construction throws on a thread with no looper.
     */
    var handlerMenu: Handler = Handler()

    // periodically refreshes the menu from the server
    var runnableMenu: Runnable =
        Runnable { CoroutineScope(Dispatchers.IO).launch { updateMenus() } }

    /**
     * Pairs each server menu code with the drawer item it controls, read from the menu currently
     * inflated; findItem returns null when that layout lacks the id, so entries may hold a null
     * menuItem, which setMenus checks.
     */
    private fun getMenuList(activity: MainActivity): MutableList<MenuModel> {
        val menu: Menu = activity.activityMainBinding.navView.menu
        val listMenu = mutableListOf<MenuModel>()
        listMenu.add(MenuModel(80, menu.findItem(R.id.nav_autorization)))
        listMenu.add(MenuModel(83, menu.findItem(R.id.nav_ateste)))
        listMenu.add(MenuModel(94, menu.findItem(R.id.nav_finalization)))
        listMenu.add(MenuModel(54, menu.findItem(R.id.nav_rides)))
        listMenu.add(MenuModel(55, menu.findItem(R.id.nav_schedule)))
        listMenu.add(MenuModel(56, menu.findItem(R.id.nav_completed)))
        listMenu.add(MenuModel(57, menu.findItem(R.id.nav_favorite)))
        listMenu.add(MenuModel(58, menu.findItem(R.id.nav_accredited)))
        listMenu.add(MenuModel(185, menu.findItem(R.id.nav_fast_boarding)))
        return listMenu
    }

    /**
     * updateMenus only enqueues a request here; its reply is applied to whichever menu is inflated
     * when the callback runs.
     */
    fun checkMenuLayout() {
        checkMenuInfos()
        updateMenus()

        // The !! throws NullPointerException if loggedInMode has not been set.
        menuChoose =
            if (dataManager.loggedInMode!!) R.menu.activity_main1_drawer else R.menu.activity_main2_drawer

        // inflateMenu adds items to the existing menu, so without clear the entries of both
        // layouts would pile up.
        mActivity.activityMainBinding.navView.menu.clear()
        mActivity.activityMainBinding.navView.inflateMenu(menuChoose)

        // A fresh inflation restores the XML defaults, so config-driven visibility has to be
        // applied again.
        checkOthersMenus()

        // Both layouts must give nav_version an action view holding textVersion, or the !! throws.
        val textVersion =
            (mActivity.activityMainBinding.navView.menu.findItem(R.id.nav_version).actionView)!!
                .findViewById<TextView>(R.id.textVersion)
        textVersion.text = "v 7.94"
    }

    private fun checkMenuInfos() {
        val headerView: View = mActivity.activityMainBinding.navView.getHeaderView(0)
        val bindingView = NavHeaderMainBinding.bind(headerView)
        if (dataManager.loggedInMode!!) {
            val data: LoginModel = dataManager.getDataLogin()

            // Anonymous logins get the fixed drawable in both image views and start no network
            // load.
            if (data.tipoLogin == "anonimo") {
                val profileImage = headerView.findViewById<ImageView>(R.id.profileImage)
                profileImage.setImageResource(R.drawable.icon_profile2)

                mActivity.activityMainBinding.appBarMain.contentMain.centerMarkerImage.setImageResource(R.drawable.icon_profile2)
            } else {
                // The id-based URL is kept unless the configured auth model equals the PHONE type
                // and the login carries a non-empty photo URL.
                var urlImage: String =
                    "https://api.ridehub.example/app/portal/GetByIdAndTipo?cdPessoa=${data.id}&cdTipoImagem=1"
                val modeloAuthUsuario =
                    configService.getConfigWithName("modelo_auth_usuario") ?: "v1"

                if (modeloAuthUsuario == UserAuthModel.PHONE.type && data.urlFotoPerfil.isNotEmpty()) {
                    urlImage = data.urlFotoPerfil
                }

                // NO_CACHE and NO_STORE skip Picasso's memory cache both ways, so each call
                // downloads again and a changed photo shows up; centerInside scales the image to
                // fit within 350x350 keeping its aspect.
                Picasso.get()
                    .load(urlImage)
                    .placeholder(R.drawable.icon_profile2)
                    .resize(350, 350).centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(bindingView.profileImage)

                // A second, separate request for the home screen marker, since nothing was stored
                // in memory by the first.
                Picasso.get()
                    .load(urlImage)
                    .placeholder(R.drawable.icon_profile2)
                    .resize(350, 350).centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(mActivity.activityMainBinding.appBarMain.contentMain.centerMarkerImage)
            }

            bindingView.profileName.text = data.nome
            bindingView.profilePhone.text = data.celular
            bindingView.profileCompany.text = data.nomeCliente
            bindingView.profilePosition.text = data.nomePerfil

            mActivity.activityMainBinding.appBarMain.contentMain.textUserName.text = data.nome
            mActivity.activityMainBinding.appBarMain.contentMain.textUserPhone.text = data.celular
        } else {
            val profileImage = headerView.findViewById<ImageView>(R.id.profileImage)
            profileImage.setImageResource(R.drawable.icon_profile2)

            mActivity.activityMainBinding.appBarMain.contentMain.centerMarkerImage.setImageResource(R.drawable.icon_profile2)

            // Logged-out mode blanks the header fields and the badge so no earlier user's data
            // stays visible.
            bindingView.profileName.text = ""
            bindingView.profilePhone.text = ""
            bindingView.profileCompany.text = ""
            bindingView.profilePosition.text = ""
            // Resets the activity badge, which setMenus otherwise sets to the notification total.
            mActivity.setMenuBadge("0")
        }
    }

    /**
     * Does nothing when logged out; the refresh chain then ends, because only a server reply
     * re-arms runnableMenu.
     */
    fun updateMenus() {
        if (dataManager.loggedInMode!!) {
            getLoggedMenu()
        }
    }

    fun getLoggedMenu() {
        val login: LoginModel = dataManager.getDataLogin()
        // Without a user id no request is sent and no refresh is scheduled.
        val idPessoa = login.id ?: return
        val pessoaCliente = login.pessoaCliente
        val autorizado = login.pessoaAutorizado
        val perfil = login.perfil
        val tipoOrigem = "6"
        val cdFilial = configService.cdFilial
        val cdTipoPlataforma = 2
        val nrVersaoApp = "7.94"
        val map = mapOf(
            "cdPessoaUsuario" to idPessoa,
            "cdPessoaCliente" to pessoaCliente,
            "cdPessoaAutorizado" to autorizado,
            "cdPerfil" to perfil,
            "cdTipoOrigem" to tipoOrigem,
            "cdFilial" to cdFilial,
            "cdTipoPlataforma" to cdTipoPlataforma,
            "nrVersaoApp" to nrVersaoApp
        )
        val requestMenu: RequestGenericEnvelope = GenericModel().getMenu(map)
        // enqueue runs the call asynchronously; onFailure only logs, so a failed request also ends
        // the periodic refresh until updateMenus is called again.
        RetrofitGenerator.getBaseInterfaceApi().requestWS(requestMenu).enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                if (t.message != null) {
                    Log.e("sendLogin", "error: ${t.message}")
                }
            }

            override fun onResponse(
                call: Call<GenericResponseEnvelope>,
                loginResponse: Response<GenericResponseEnvelope>
            ) {
                val body = loginResponse.body()
                // A null body (as Retrofit gives for non-2xx replies) or an empty menu list leaves
                // the drawer unchanged and schedules nothing.
                if (body != null && body.body.menuResponse.menuResult.size > 0) {
                    // mapeando menu retornado do serviço
                    setMenus(body.body.menuResponse.menuResult)
                    // Removing first keeps at most one pending refresh when replies overlap, such
                    // as the one from checkMenuLayout and a timer one; the delay is 20,000 ms.
                    handlerMenu.removeCallbacks(runnableMenu)
                    handlerMenu.postDelayed(runnableMenu, 1000L * 20)
                }
            }
        })
    }

    /**
     * Example: a reply holding codes 54 with nrNotifica 2 and 57 with 0 shows nav_rides with badge
     * "2", shows nav_favorite with its badge hidden, hides the other seven items and sets the
     * activity badge to "2". If a code repeats in the reply, the last match wins.
     */
    private fun setMenus(menuList: ArrayList<MenuModel>) {
        var consolidate: Boolean
        var count = 0
        var index = 0
        menus = getMenuList(mActivity)
        for (menu in menus) {
            consolidate = false
            for (menuRequest in menuList) {
                if (menu.cdMenu == menuRequest.cdMenu) {
                    // index tracks the position of menu in menus; replacing the element while
                    // iterating is a set, not a structural change, so the for loop does not throw.
                    menus[index] = menuRequest
                    consolidate = true
                }
            }

            // Still reads menuItem from the local-table entry, not the server model now stored at
            // menus[index], because only the local entry holds the inflated MenuItem.
            if (menu.menuItem != null) menu.menuItem.isVisible = consolidate

            if (consolidate && menu.menuItem != null) {
                menu.menuItem.actionView?.also { view ->
                    val textBadge = view.findViewById<TextView>(R.id.textBadge)
                    // Only shown items with an action view add to the total.
                    count += menus[index].nrNotifica
                    if (menus[index].nrNotifica > 0) {
                        textBadge.visibility = View.VISIBLE
                        textBadge.text = menus[index].nrNotifica.toString()
                    } else {
                        textBadge.visibility = View.GONE
                    }
                }
            }
            index++
        }

        // Gets "0" when no code matched.
        mActivity.setMenuBadge(count.toString())

        // Runs last so config, where present, overrides server visibility; nav_fast_boarding, code
        // 185, is set by both.
        checkOthersMenus()
    }

    /**
     * Every lookup uses findItem with a safe call, so ids missing from the current layout are
     * skipped. An absent setting leaves its item as it is. toBoolean is true only for "true" in
     * any letter case, so any other present value hides share, suggestions or terms, while fast
     * boarding compares exactly: "True" shows share but hides fast boarding.
     */
    fun checkOthersMenus() {
        val menu: Menu = mActivity.activityMainBinding.navView.menu

        menu.findItem(R.id.nav_payments)?.also { it.isVisible = attendanceService.showCreditCardMenu }
        menu.findItem(R.id.nav_authorization)?.also { it.isVisible = attendanceService.showAuthorizationsMenu }

        val mostrarCompartilhar =
            configService.getConfigWithName("mostra_compartilhar")
        if (mostrarCompartilhar != null && !mostrarCompartilhar.toBoolean()) {
            menu.findItem(R.id.nav_share)?.isVisible = false
        }

        val mostrarSugestoes =
            configService.getConfigWithName("mostra_sugestoes")
        if (mostrarSugestoes != null && !mostrarSugestoes.toBoolean()) {
            menu.findItem(R.id.nav_suggestion)?.isVisible = false
        }

        val mostrarTermosDeUso =
            configService.getConfigWithName("mostra_termos_de_uso")
        if (mostrarTermosDeUso != null && !mostrarTermosDeUso.toBoolean()) {
            menu.findItem(R.id.nav_terms)?.isVisible = false
        }

        // The title is applied before visibility, so a custom title holds even when the item ends
        // up hidden.
        val tituloTelefoneCentral =
            configService.getConfigWithName("titulo_telefone_central")
        if (tituloTelefoneCentral != null) {
            menu.findItem(R.id.nav_central_phone)?.title = tituloTelefoneCentral
        }

        val mostraContatoCentral =
            configService.getConfigWithName("mostra_contato_central")
        if (mostraContatoCentral != null) {
            menu.findItem(R.id.nav_central_phone)?.isVisible = mostraContatoCentral.toBoolean()
        }

        val habilitaEmbarqueRapido =
            configService.getConfigWithName("habilita_embarque_rapido")
        habilitaEmbarqueRapido?.also {
            menu.findItem(R.id.nav_fast_boarding)?.isVisible = it == "true"
        }

        val modeloAuthUsuario =
            configService.getConfigWithName("modelo_auth_usuario") ?: "v1"
        // Visible only for non-anonymous logins under the PHONE auth model; the missing setting
        // defaults to v1.
        menu.findItem(R.id.nav_company_profile)?.also {
            it.isVisible =
                dataManager.getDataLogin().tipoLogin != "anonimo" && modeloAuthUsuario == UserAuthModel.PHONE.type
        }

    }
}
