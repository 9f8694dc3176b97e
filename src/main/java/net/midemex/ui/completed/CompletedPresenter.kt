/*
 * Loads completed rides for a date range and shows them in a list, opening a details screen when
 * one is tapped. getCompletedRides resets paging, stores the activity and shows the loading state,
 * then getRides builds the request from login data, app config and this presenter's status and
 * date fields and sends it asynchronously through Retrofit. The callback either fills the
 * RecyclerView with a new RidesListAdapter and reports the count, or shows the no-data state.
 * getRides and clickRide act on whichever activity the latest getCompletedRides call stored.
 */
package net.midemex.ui.completed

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

class CompletedPresenter<V : CompletedMvpView>(dataManager: DataManager) : BasePresenter<V>(dataManager),
    CompletedMvpPresenter<V> {

    /**
     * Overwritten by getCompletedRides; every later UI call, request field and intent goes through
     * this reference.
     */
    internal var mActivity: CompletedActivity = CompletedActivity()
    /**
     * Rebuilt on each non-empty response; being lateinit, reading it before the first such
     * response throws.
     */
    lateinit var listAdapter: RidesListAdapter

    val TAG: String = "TAG_COMPLETED_PRESENTER"
    /**
     * Sent unchanged as cdStatus; left empty unless set from outside.
     */
    var status: String  = ""
    /**
     * Start row of the requested window; nrFinal is always initial + 100, so 0 asks for rows 0 to
     * 100.
     */
    var initial: Int = 0
    /**
     * The pattern hard-codes the day as 01, so the range starts on the first of whatever month
     * getDates yields.
     */
    var initialDate: String = Utils.getDates(0, "01/MM/yyyy")
    var finalDate: String = Utils.getDates(0, "dd/MM/yyyy")

    override fun getCompletedRides(activity: CompletedActivity) {
        initial = 0
        mActivity = activity
        // Dispatches the loading state onto the main thread; it is launched rather than
        // awaited, so getRides below may start before it runs.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                Utils.loading(mActivity)
            }
        }
        getRides()
    }

    private fun getRides() {
        // Zeroes the shown count before the request, so a failed or empty result leaves it at 0.
        mActivity.updateListItensCount(0)
        val dataManager = (mActivity.application as MvpApp).dataManager
        val configService = (mActivity.application as MvpApp).configService
        val dataAccess = dataManager.getDataLogin()
        val currentLocale = Utils.getCurrentLocale(mActivity.applicationContext).language
        // Request fields are only read here, so changing status or the dates takes effect on the
        // next getCompletedRides call.
        var parametros: Map<String, Any?> = mapOf<String, Any?>(
            "cdPessoaUsuario" to dataAccess.id,
            "cdPessoaCliente" to dataAccess.pessoaCliente,
            "cdPessoaAutorizado" to dataAccess.pessoaAutorizado,
            "cdPerfil" to dataAccess.perfil,
            "cdTipoOrigem" to 6,
            "cdFilial" to configService.cdFilial,
            "cdApp" to configService.cdApp,
            "cdStatus" to status,
            "dsColOrder" to "",
            "nrColOrder" to "",
            "dtInicial" to initialDate,
            "dtFinal" to finalDate,
            "nrInicial" to initial,
            "nrFinal" to initial + 100,
            "cdPaisTraducao" to Utils.getCountryCode(currentLocale.toString())
        )

        val requestCrrConcluidas = GenericModel().listaCorridaConcluida(parametros)
        RetrofitGenerator.getBaseInterfaceApi().requestWS(requestCrrConcluidas).enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                // Logs only the stack frames, not the exception message.
                Log.e(TAG, t.stackTrace.contentDeepToString())
                // Same main-thread hop as the loading state: shows no-data and repeats the zero
                // count.
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        Utils.noData(mActivity)
                        mActivity.updateListItensCount(0)
                    }
                }
            }

            override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                if(response.body() != null) {
                    // The !! is covered by the null check above; the nested fields are read
                    // without checks.
                    val list: List<RidesModel> = response.body()!!.body.completedResponse.completedResult
                    // No count update here; the 0 set at the start of getRides stays.
                    if(list.size == 0){
                        Utils.noData(mActivity)
                    }else {
                        val recyclerViewRequests: RecyclerView = mActivity.findViewById(R.id.list_recyclerview)
                        // Only the first callback does anything; the other two are no-ops for
                        // completed rides.
                        listAdapter = RidesListAdapter(
                            list,
                            mActivity,
                            RidesType.COMPLETED,
                            {item: RidesModel -> clickRide(item)},
                            { },
                            { })
                        recyclerViewRequests.layoutManager = LinearLayoutManager(mActivity)
                        recyclerViewRequests.adapter = listAdapter

                        Utils.loaded(mActivity)
                        // Reports the size of this page only, at most the window set in getRides.
                        mActivity.updateListItensCount(list.size)
                    }
                }else{
                    // A missing body, as on an unsuccessful HTTP response, is treated like an
                    // empty list.
                    Utils.noData(mActivity)
                }
            }
        })
    }

    internal fun clickRide(ride: RidesModel){
        val detailsIntent = Intent(mActivity, RideDetailsActivity::class.java)
        // The ride is passed as a Gson JSON string under the "ride" key.
        detailsIntent.putExtra("ride", Gson().toJson(ride))
        // The result returns to mActivity with Constants.REQUEST_SCHEDULED_CODE as its request
        // code.
        mActivity.startActivityForResult(detailsIntent, Constants.REQUEST_SCHEDULED_CODE)
    }
}
