/*
 * Loads the logged-in user's rides in progress and shows them in a RecyclerView on
 * RunningActivity. getRunningRides stores the activity, shows the loading state on the main thread
 * and then calls getRides. getRides builds a request map from the stored login and the app
 * configuration, then enqueues it through Retrofit. Its callback either shows the no-data state or
 * builds a RidesListAdapter, shows the loaded state and reports the item count. getRides and both
 * callbacks read the activity that was stored last, so getRunningRides must run before them.
 */
package net.midemex.ui.running

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.adapter.RidesListAdapter
import net.midemex.adapter.RidesType
import net.midemex.data.DataManager
import net.midemex.model.GenericModel
import net.midemex.model.RidesModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.ui.base.BasePresenter
import net.midemex.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RunningPresenter<V: RunningMvpView>(dataManager: DataManager) : BasePresenter<V>(dataManager), RunningMvpPresenter<V> {

    /**
     * Replaced by the activity passed to getRunningRides; the view calls below all go to whichever
     * instance this holds.
     */
    var mActivity = RunningActivity()
    override fun getRunningRides(activity: RunningActivity) {
        mActivity = activity
        // The IO coroutine hops to Main to show the loading state and reset the count, which touch
        // views; the request itself is queued by Retrofit.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                Utils.loading(mActivity)
                getRides()
            }
        }
    }


    /**
     * Assigned only when a response has at least one ride; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listAdapter: RidesListAdapter

    private fun getRides() {
        // The count starts at zero for each request; the list-size branch of the callback replaces
        // it.
        mActivity.updateListItensCount(0)
        val dataManager = (mActivity.application as MvpApp).dataManager
        val configService = (mActivity.application as MvpApp).configService
        val dataLogin = dataManager.getDataLogin()

            // The user, client, authorized person and profile come from the stored login, the
            // branch and app codes come from the configuration, and the origin type is fixed at 6.
            val map = mapOf(
                "cdPessoaUsuario" to dataLogin.id,
                "cdPessoaCliente" to dataLogin.pessoaCliente,
                "cdPessoaAutorizado" to dataLogin.pessoaAutorizado,
                "cdTipoOrigem" to 6,
                "cdFilial" to configService.cdFilial,
                "cdApp" to configService.cdApp,
                "cdPerfil" to dataLogin.perfil
            )
            val rides = GenericModel().listaCorridaEmAndamento(map)
            RetrofitGenerator.getBaseInterfaceApi().requestWS(rides).enqueue(object : Callback<GenericResponseEnvelope> {
                override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                    Log.e("GET_FAVORITES", t.stackTrace.contentDeepToString())
                    // The failure path switches to Main before showing the no-data state and
                    // zeroing the count, because both touch views.
                    CoroutineScope(Dispatchers.IO).launch {
                        withContext(Dispatchers.Main) {
                            Utils.noData(mActivity)
                            mActivity.updateListItensCount(0)
                        }
                    }
                }

                override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                    // A null body, as Retrofit gives for a non-2xx status, shows the no-data
                    // state, and the count keeps the zero set in getRides.
                    response.body()?.let {
                        val listReturn = it.body.ridesResponse.ridesResult
                        // An empty list also shows no data without a new adapter, so any earlier
                        // adapter stays on the RecyclerView.
                        if(listReturn.size == 0){
                            Utils.noData(mActivity)
                        }else{
                            val list = mActivity.findViewById<RecyclerView>(R.id.list_recyclerview)
                            // A new adapter is built for each response; only the first lambda does
                            // anything, routing a tapped ride to clickRide, and the other two are
                            // empty.
                            listAdapter = RidesListAdapter(
                                listReturn,
                                mActivity,
                                RidesType.RUNNING,
                                { ride -> clickRide(ride) },
                                { },
                                { }
                            )
                            list.layoutManager =
                                LinearLayoutManager(mActivity)
                            list.adapter = listAdapter
                            Utils.loaded(mActivity)
                            mActivity.updateListItensCount(listReturn.size)
                        }
                    } ?: Utils.noData(mActivity)
                }
            })
    }

    internal fun clickRide(ride: RidesModel) {
        // The first argument is always empty; the !! throws if no view is attached when a ride is
        // tapped.
        mvpView!!.closeRunnig("", ride.cdCorrida)
    }
}
