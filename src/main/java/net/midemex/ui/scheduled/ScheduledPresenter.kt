/*
 * Loads the logged-in user's scheduled rides from the web service and binds them into the
 * activity's recycler view. getScheduledRides stores the activity and shows the loading state on
 * the main thread. It then builds a request map from the login data and app config and enqueues it
 * through Retrofit. A failure, a missing body or an empty list leaves the no-data state with a
 * count of 0; otherwise a RidesListAdapter is set and the footer shows the list size. Tapping a
 * ride opens RideDetailsActivity with the ride as JSON and expects a result under
 * REQUEST_SCHEDULED_CODE.
 */
package net.midemex.ui.scheduled

import android.content.Intent
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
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
import net.midemex.ui.rideDetails.RideDetailsActivity
import net.midemex.util.Constants
import net.midemex.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScheduledPresenter <V: ScheduledMvpView> constructor(
    dataManager: DataManager
) : BasePresenter<V>(dataManager),
    ScheduledMvpPresenter<V> {

    /**
     * Starts as an instance created here and is replaced in getScheduledRides, so getRides and
     * clickRide depend on getScheduledRides having run first.
     */
    var mActivity = ScheduledActivity()
    lateinit var listAdapter: RidesListAdapter

    override fun getScheduledRides(activity: ScheduledActivity) {
        mActivity = activity
        // The loading state is shown on Main before getRides runs on IO; enqueue then returns at
        // once and the response arrives later through the callback.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                Utils.loading(mActivity)
            }
            getRides()
        }
    }

    private fun getRides() {
        val dataLogin = (mActivity.application as MvpApp).dataManager.getDataLogin()
        val config = (mActivity.application as MvpApp).configService
        // Keys are the service's field names; the values come from the stored login and
        // configService, except cdTipoOrigem, which is fixed.
        val dataContent = mapOf("cdPessoaUsuario" to dataLogin.id,
            "cdPessoaCliente" to dataLogin.pessoaCliente,
            "cdPessoaAutorizado" to dataLogin.pessoaAutorizado,
            "cdTipoOrigem" to 6,
            "cdFilial" to config.cdFilial,
            "cdApp" to config.cdApp,
            "cdPerfil" to dataLogin.perfil
        )
        val envelope = GenericModel().listaCorridaAgendada(dataContent)
        val call = RetrofitGenerator.getBaseInterfaceApi().requestWS(envelope)
        call.enqueue(object: Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                Log.e("GET_FAVORITES", t.stackTrace.contentDeepToString())
                // The UI updates are moved onto the main thread because they touch views.
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        Utils.noData(mActivity)
                        mActivity.updateListItensCount(0)
                    }
                }
            }
            override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                val r = response.body()
                // A missing body shows the no-data state and zeroes the count, as a failure does.
                if (r == null) {
                    Utils.noData(mActivity)
                    mActivity.updateListItensCount(0)
                } else {
                    // An unexpected structure in the response body is not checked here, so any
                    // null along this chain would throw.
                    val data = r.body.scheduledRidesResponse.scheduledRidesResult
                    // An empty result hides the list and zeroes the count before any adapter is set.
                    if (data.size == 0) {
                        Utils.noData(mActivity)
                        mActivity.updateListItensCount(0)
                        return
                    }
                    val recyclerView = mActivity.findViewById<RecyclerView>(R.id.list_recyclerview)
                    // Only the first callback is wired, to clickRide; the other two do nothing.
                    // Each successful load replaces listAdapter.
                    listAdapter = RidesListAdapter(data, mActivity, RidesType.SCHEDULED, { clickRide(it) }, {}, {})
                    recyclerView.layoutManager = LinearLayoutManager(mActivity)
                    recyclerView.adapter = listAdapter
                    Utils.loaded(mActivity)
                    mActivity.updateListItensCount(data.size)
                }
            }
        })
    }

    internal fun clickRide(ride: RidesModel) {
        val intent = Intent(mActivity, RideDetailsActivity::class.java)
        // The ride is passed as a Gson JSON string; canRating false tells the details screen not
        // to allow rating.
        val json = Gson().toJson(ride)
        intent.putExtra("ride", json)
        intent.putExtra("canRating", false)
        // The activity starts the details screen, so the result comes back to its
        // onActivityResult, which reloads on RESULT_SCHEDULED_CODE.
        mActivity.startActivityForResult(intent, Constants.REQUEST_SCHEDULED_CODE)
    }
}
