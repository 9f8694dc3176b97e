/*
 * Drives the main screen's bottom sheet and map from web-service answers: it lists route
 * categories, prices the route for the chosen category, places nearby vehicles and moves the
 * followed driver's marker. It reaches the screen's views through mActivity; getCategories,
 * getRouteValue and getVehicles set it, while getDriverPosition and the sheet helpers depend on an
 * earlier assignment. Markers are kept per vehicle code, so moveMarker updates a known vehicle in
 * place and getVehicles wipes and rebuilds the set. A category tap flows into setCategorySelected,
 * then MainActivity.loadVehicles and getRouteValue.
 */
package net.midemex.ui.main

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.midemex.MvpApp
import net.midemex.adapter.CategoryAdapter
import net.midemex.data.DataManager
import net.midemex.enums.CategoryLayoutOrientation
import net.midemex.model.CarMarkerModel
import net.midemex.model.Category
import net.midemex.model.GenericModel
import net.midemex.network.RetrofitGenerator
import net.midemex.request.generic.RequestGenericEnvelope
import net.midemex.response.generic.GenericResponseEnvelope
import net.midemex.ui.base.BasePresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainPresenter<V : MainMvpView>(dataManager: DataManager) : BasePresenter<V>(dataManager), MainMvpPresenter<V> {

    lateinit var mActivity: MainActivity
    lateinit var categoryAdapter: CategoryAdapter
    /**
     * Becomes true once setupCategoryAdapter has run; nothing here resets it.
     */
    var recyclerIsSet = false
    /**
     * Stays -1 until a category is tapped.
     */
    var lastCategoryPos = -1
    var categoryLayoutOrientation = CategoryLayoutOrientation.VERTICAL
    var categoryList = arrayListOf<Category>()
    /**
     * Runs on the main looper; MainActivity removes all its messages in onDestroy and before
     * following a new ride.
     */
    val handlerDriver = Handler(Looper.getMainLooper())
    /**
     * Keyed by each vehicle's cf, so one marker exists per vehicle code.
     */
    private val markers = HashMap<String, Marker>()

    /**
     * Reading this before mActivity is assigned throws UninitializedPropertyAccessException.
     */
    private val content get() = mActivity.activityMainBinding.appBarMain.contentMain

    override fun getCategories(model: RequestGenericEnvelope, activity: MainActivity, dataManager: DataManager) {
        // Assigned before content is read on the next line.
        mActivity = activity
        showCategoriesLoading(content.recyclerCategories, content.progressBar)
        RetrofitGenerator.getBaseInterfaceApi().requestWS(model).enqueue(
            MainPresenterGetCategoriesCallback(
                content.progressBar, this, activity, content.recyclerCategories, dataManager
            )
        )
    }

    /**
     * Differs from the horizontal variant only in the orientation passed on.
     */
    fun setupCategoryAdapterVertical(activity: MainActivity, dataManager: DataManager) =
        setupCategoryAdapter(activity, RecyclerView.VERTICAL)

    fun setupCategoryAdapterHorizontal(activity: MainActivity, dataManager: DataManager, size: Int) =
        setupCategoryAdapter(activity, RecyclerView.HORIZONTAL)

    private fun setupCategoryAdapter(activity: MainActivity, orientation: Int) {
        // The tap lambda reads categoryAdapter, which is assigned by the time a tap can happen.
        categoryAdapter = CategoryAdapter { position ->
            categoryAdapter.setSelectedItem(position)
            lastCategoryPos = position
            // The position is marked and stored before setCategorySelected reads the selection
            // back.
            setCategorySelected(activity)
        }
        content.recyclerCategories.layoutManager = LinearLayoutManager(activity, orientation, false)
        content.recyclerCategories.adapter = categoryAdapter
        // Set after the recycler has its layout manager and adapter.
        recyclerIsSet = true
    }

    /** Shows the chosen category, shows its vehicles and asks the route value for it. */
    fun setCategorySelected(activity: MainActivity) {
        val category = categoryAdapter.selected()
        content.selectedCategory.textCategorySelected.text = category.dsCategoria
        content.selectedCategory.cardCategory.visibility = View.VISIBLE
        // Set before loadVehicles, so the map shows the category's vehicle type; getRouteValue
        // then sends this category's cdCategoria when the service has categories.
        activity.vehicleType = category.tipoVeiculo
        activity.loadVehicles()
        activity.getRouteValue()
    }

    fun calculateFrameBottom2ChildrenHeight() {
        // Measured in a coroutine on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch { setFrameBottom2Height(content.frameBottom2Actions, content.frameBottom2) }
    }

    /** Keeps the map's content above the sheet. */
    fun resizeMap(activity: MainActivity) {
        if (activity.mapHelper.isReady) {
            // The sheet's peek height becomes the map's bottom padding, so map controls and camera
            // framing stay above the sheet.
            val peek = BottomSheetBehavior.from(content.frameBottom2).peekHeight
            activity.mapHelper.mMap.setPadding(0, 0, 0, peek)
        }
    }

    fun hideFrameBottom2Update() {
        hideFrameBottom2Actions()
        // Goes back to the address step.
        mActivity.currentStep = "1"
        resizeMap(mActivity)
    }

    override fun getRouteValue(activity: MainActivity, map: Map<String, Any?>) {
        mActivity = activity
        // Cleared first so an old price is not shown while the new one is awaited.
        content.textRouteValue.text = ""
        RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().getValorRota(map))
            .enqueue(object : Callback<GenericResponseEnvelope> {
                override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                    mvpView?.errorResponse(t.message.toString())
                }

                override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                    val result = response.body()?.body?.routeValueResponse?.getValorRotaResult
                    // A missing result or any status other than "1" is an error, with a fixed
                    // message when the backend sends none.
                    if (result == null || result.status != "1") {
                        mvpView?.errorResponse(result?.msg ?: "Erro ao calcular o valor")
                        return
                    }
                    // Falls back to "R$" when no "moeda_padrao" setting exists.
                    val currency = (activity.application as MvpApp).configService.getConfigWithName("moeda_padrao") ?: "R$"
                    // Two decimals in the default locale: a valor of 12.5 shows "R$ 12.50", or "R$
                    // 12,50" where the comma is the decimal separator.
                    content.textRouteValue.text = String.format("%s %.2f", currency, result.valor)
                    calculateFrameBottom2ChildrenHeight()
                }
            })
    }

    /** Puts the vehicles the backend answers for envelope on the map, replacing the earlier ones. */
    fun getVehicles(activity: MainActivity, envelope: RequestGenericEnvelope, map: GoogleMap, icon: BitmapDescriptor) {
        mActivity = activity
        RetrofitGenerator.getBaseInterfaceApi().requestWS(envelope).enqueue(object : Callback<GenericResponseEnvelope> {
            override fun onFailure(call: Call<GenericResponseEnvelope>, t: Throwable) {
                // A failure is only logged; the markers already shown stay.
                Log.e("GET_VEHICLES", t.message.toString())
            }

            override fun onResponse(call: Call<GenericResponseEnvelope>, response: Response<GenericResponseEnvelope>) {
                // A missing list keeps the old markers; any list that arrives, even an empty one,
                // replaces them.
                val list = response.body()?.body?.vehiclesResponse?.ReqMotosProximasResult ?: return
                markers.values.forEach { it.remove() }
                markers.clear()
                // With the map emptied, moveMarker finds no entry and adds a new marker for each
                // vehicle.
                list.forEach { moveMarker(map, CarMarkerModel(it), icon) }
            }
        })
    }

    override fun getDriverPosition(idRide: String) {
        // Uses mActivity's mapHelper, so mActivity must already be set; the callback also gets the
        // ride id.
        RetrofitGenerator.getBaseInterfaceApi()
            .requestWS(GenericModel().reqMotoPosicao(mapOf("cdCorrida" to idRide)))
            .enqueue(MainPresenterGetDriverPositionCallback(mActivity.mapHelper, this, idRide))
    }

    /** Moves the vehicle's marker to its new position, adding it the first time. */
    fun moveMarker(map: GoogleMap, model: CarMarkerModel, icon: BitmapDescriptor) {
        val position = LatLng(model.lat, model.lng)
        // Looked up by cf; a vehicle seen before keeps its marker and only moves.
        val marker = markers[model.cf]
        if (marker != null) {
            marker.position = position
        } else {
            // A marker that addMarker does not return is not stored, so the next update tries to
            // add it again.
            map.addMarker(MarkerOptions().position(position).icon(icon))?.let { markers[model.cf] = it }
        }
    }
}
