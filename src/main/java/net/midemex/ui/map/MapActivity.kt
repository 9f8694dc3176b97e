package net.midemex.ui.map

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import androidx.appcompat.app.AppCompatActivity
import net.midemex.R

class MapActivity : AppCompatActivity(), MapMvpView, OnMapReadyCallback {
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private lateinit var googleMap: GoogleMap

    companion object {
        const val EXTRA_LAT: String = "lat"
        const val EXTRA_LNG: String = "lng"
    }


    /**
     * Method invoked when the activity is first created. "savedInstanceState"
     * is the bundle of data that may had been saved. This can be null if it's
     * the first time this is called.
     *
     * @param savedInstanceState An instance of type Bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowHomeEnabled(true)
        }

        latitude = intent.getDoubleExtra(EXTRA_LAT, 0.0)
        longitude = intent.getDoubleExtra(EXTRA_LNG, 0.0)

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Method invoked when a menu item was tapped. Return "true" if you don't
     * want any more callbacks for this menu item. Otherwise, return "false" to
     * continue callbacks.
     *
     * @param item The menu item that you have tapped.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }


    /**
     * Called when the map is ready to be used. Adds a marker at the position
     * received in the intent and moves the camera to it.
     *
     * @param map An instance of type GoogleMap.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map

        val driver = LatLng(latitude, longitude)
        googleMap.addMarker(MarkerOptions().position(driver))
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(driver, 15f))
    }
}
