/*
 * Shows one ride in tabs. The ride arrives as JSON in the "ride" extra and is parsed with Gson. It
 * is then passed, with a rating flag and a driver-phone visibility setting, to a tab adapter bound
 * to the pager. The visibility comes from the telefone_motorista config entry when it exists, and
 * from the "S" default otherwise.
 */
package net.midemex.ui.rideDetails

import android.os.Build
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.gson.Gson

import net.midemex.MvpApp
import net.midemex.adapter.RideDetailsTabsAdapter
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityRideDetailsBinding
import net.midemex.enums.DriverPhoneVisibility
import net.midemex.model.RidesModel
import net.midemex.service.ConfigService

class RideDetailsActivity : AppCompatActivity(), RideDetailsMvpView {

    private lateinit var dataManager: DataManager
    private lateinit var configService: ConfigService
    /**
     * This is only an initial value, because onCreate always reassigns it before the adapter reads
     * it.
     */
    private var driverPhoneType = DriverPhoneVisibility.SHOW
    lateinit var binding: ActivityRideDetailsBinding;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRideDetailsBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        dataManager = (application as MvpApp).dataManager
        configService = (application as MvpApp).configService

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        val ridesModel = Gson().fromJson(intent.getStringExtra("ride"), RidesModel::class.java)

        // Rating is allowed unless the caller explicitly passes false.
        val canRating = intent.getBooleanExtra("canRating", true)

        // Default visibility, overridden by the server config when present
        driverPhoneType = DriverPhoneVisibility.fromValue("S")
        configService.getConfigWithName("telefone_motorista")?.let {
            driverPhoneType = DriverPhoneVisibility.fromValue(it)
        }

        val adapter = RideDetailsTabsAdapter(
                supportFragmentManager,
                ridesModel,
                canRating,
                driverPhoneType,
                this)

        binding.viewpagerRide.adapter = adapter
        // This runs after the adapter is set, so the tabs are built from the adapter's pages and
        // follow swipes.
        binding.tabsRide.setupWithViewPager(binding.viewpagerRide)

        // Keep the pager content above the system bars on edge-to-edge devices
        if (Build.VERSION.SDK_INT > 34) {
            // This applies only on API level 35 and above.
            ViewCompat.setOnApplyWindowInsetsListener(binding.viewpagerRide) { v, windowInsets ->
                val paddingInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Only the bottom padding is replaced with the system-bar inset, so the other
                // sides keep their layout values. Repeated inset passes overwrite the value rather
                // than add up.
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, paddingInsets.bottom)
                // Marking the insets consumed stops the pager's children from padding for the same
                // bars again.
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow just finishes the activity, returning to whichever screen
        // launched it instead of a declared parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
