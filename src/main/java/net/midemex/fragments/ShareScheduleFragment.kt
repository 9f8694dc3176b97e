/*
 * Shows the signed-in user's scheduled rides as a list and opens a ride's details when one is
 * tapped. onCreateView builds the views, then queues getScheduledRides on the main thread. That
 * method sends a request built from the login data and app config, and its callback either fills
 * the RecyclerView with a new RidesListAdapter or shows the no-data state. The footer count is
 * reset to zero before each request and set again from the result. onActivityResult reloads the
 * list when a details screen reports the scheduled result code.
 */
package net.midemex.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.midemex.MvpApp
import net.midemex.R
import net.midemex.adapter.RidesListAdapter
import net.midemex.adapter.RidesType
import net.midemex.components.ComponentListFooter
import net.midemex.data.DataManager
import net.midemex.model.GenericModel
import net.midemex.model.RidesModel
import net.midemex.network.RetrofitGenerator
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.ui.rideDetails.RideDetailsActivity
import net.midemex.util.Constants
import net.midemex.util.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareScheduleFragment(
    dataManager: DataManager? = null
) : Fragment() {
    // The system recreates the fragment with no constructor arguments; the activity is always the
    // current host, never one kept from the constructor.
    private val mActivity: Activity get() = requireActivity()
    /**
     * Uses the injected manager when one was passed; otherwise it uses the application's. Being
     * lazy, requireActivity is only called on first use, after the fragment is attached.
     */
    private val dataManager: DataManager by lazy { dataManager ?: (requireActivity().application as MvpApp).dataManager }

    /**
     * Set in onCreateView and read by the Utils state helpers and the network callbacks.
     */
    lateinit var mView: View
    private lateinit var recyclerView: RecyclerView
    /**
     * Only assigned when a response holds at least one ride, so it stays uninitialised after an
     * empty or failed load.
     */
    lateinit var listAdapter: RidesListAdapter
    private lateinit var listFooter: ComponentListFooter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the instance across configuration changes; mActivity follows the new host.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.activity_recycleview, container, false)
        recyclerView = mView.findViewById(R.id.list_recyclerview)
        listFooter = mView.findViewById(R.id.listFooter)
        // The fragment sits inside a host screen, so the layout's own app bar is hidden; the safe
        // call tolerates a layout without one.
        mView.findViewById<AppBarLayout>(R.id.appbar)?.visibility = View.GONE
        // setPadding takes raw pixels, so this is 16 px on each side, not 16 dp.
        recyclerView.setPadding(16, 16, 16, 16)

        // Init main data
        CoroutineScope(Dispatchers.IO).launch {
            // Switching to Main dispatches the load later instead of running it inline, so it
            // starts after onCreateView has returned the view.
            withContext(Dispatchers.Main) {
                getScheduledRides()
            }
        }

        return mView
    }

    private fun getScheduledRides() {
        // Both callers run this on the main thread, as the footer update needs.
        updateListItensCount(0)

        val configService = (mActivity.application as MvpApp).configService
        val login = dataManager.getDataLogin()
        // The keys and values go as-is into the request envelope; login fields identify the user
        // and client, and config fields identify the branch and app.
        val paramsScheduled = mapOf(
            "cdPessoaUsuario" to login.id,
            "cdPessoaCliente" to login.pessoaCliente,
            "cdPessoaAutorizado" to login.pessoaAutorizado,
            "cdTipoOrigem" to 6,
            "cdFilial" to configService.cdFilial,
            "cdApp" to configService.cdApp,
            "cdPerfil" to login.perfil,
            "dsOpt" to "S"
        )
        val envelope = GenericModel().listaCorridaAgendada(paramsScheduled)
        // enqueue sends the call asynchronously; Retrofit on Android delivers the callback on the
        // main thread.
        RetrofitGenerator.getBaseInterfaceApi().requestWS(envelope)
            .enqueue(object : Callback<GenericResponseEnvelope> {
                // Logs the failure, shows the no-data state and hides the footer.
                override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                    Log.e("GET_FAVORITES", t.stackTrace.contentDeepToString())
                    CoroutineScope(Dispatchers.IO).launch {
                        withContext(Dispatchers.Main) {
                            Utils.noData(mView)
                            updateListItensCount(0)
                        }
                    }
                }

                override fun onResponse(
                    call: Call<GenericResponseEnvelope>,
                    response: Response<GenericResponseEnvelope>
                ) {
                    // An answer that comes after the fragment has left is dropped.
                    if (!isAdded) return
                    // The body is null for a non-successful HTTP status; that case shows no data
                    // as well.
                    val responseBody = response.body()
                    if (responseBody != null) {
                        val scheduledRidesResponse = responseBody.body.scheduledRidesResponse
                        val rides = scheduledRidesResponse.scheduledRidesResult
                        // With an empty list the footer stays hidden, because of the reset to zero
                        // made before the request.
                        if (rides.size == 0) {
                            Utils.noData(mView)
                        } else {
                            // A fresh adapter is built on each load; only the ride-click callback
                            // does anything, and the other two are no-ops.
                            listAdapter = RidesListAdapter(
                                rides,
                                mActivity,
                                RidesType.SCHEDULED,
                                { ride -> clickRide(ride) },
                                { },
                                { }
                            )
                            recyclerView.layoutManager = LinearLayoutManager(mActivity)
                            recyclerView.adapter = listAdapter
                            Utils.loaded(mView)
                            // Three rides, for example, put "3" in the footer and make it visible.
                            updateListItensCount(rides.size)
                        }
                    } else {
                        Utils.noData(mView)
                    }
                }
            })
    }

    internal fun clickRide(ride: RidesModel?) {
        val intent = Intent(mActivity, RideDetailsActivity::class.java)
        // The ride travels as a JSON string extra; Gson turns a null ride into "null".
        val rideJson = Gson().toJson(ride)
        intent.putExtra("canRating", false)
        intent.putExtra("ride", rideJson)
        // The host activity starts the screen, so the result comes back to that activity's
        // onActivityResult.
        mActivity.startActivityForResult(intent, Constants.REQUEST_SCHEDULED_CODE);
    }

    fun updateListItensCount(qty: Int){
        listFooter.updateTotalItens(qty.toString())
        // Zero hides the footer; any other count shows it.
        if(qty == 0) listFooter.visibility = View.GONE else listFooter.visibility = View.VISIBLE
    }

    /**
     * Hands the ride id, as a string, back to the host's caller with the in-progress result code,
     * then closes the host activity.
     */
    fun closeRunnig(msg: String, idRide: Int){
        val intent = Intent()
        intent.putExtra("idRide", idRide.toString())
        mActivity.setResult(Constants.RESULT_IN_PROGRESS_CODE, intent)
        mActivity.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("TAG_SCHEDULE", "shareFrag onActivityResult $resultCode")
        // Other result codes leave the list unchanged.
        if(resultCode == Constants.RESULT_SCHEDULED_CODE){ getScheduledRides() }
    }

}
