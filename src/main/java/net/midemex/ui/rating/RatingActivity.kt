/*
 * Shows the rating screen for one ride. It builds a RatingPresenter from the application's shared
 * DataManager and ConfigService and attaches itself as the view. It then reads a ride id and an
 * optional serialized RideDetailModel from the launching intent and passes both to the presenter
 * to load rating options. The toolbar's home arrow closes the screen.
 */
package net.midemex.ui.rating

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityRatingBinding
import net.midemex.model.RideDetailModel
import net.midemex.service.ConfigService

class RatingActivity : AppCompatActivity(), RatingMvpView {

    lateinit var binding: ActivityRatingBinding
    private lateinit var dataManager: DataManager
    private lateinit var mRatingPresenter: RatingPresenter<RatingMvpView>
    var objectDetails: RideDetailModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRatingBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        dataManager = (application as MvpApp).dataManager
        val configService: ConfigService = (application as MvpApp).configService

        mRatingPresenter = RatingPresenter(dataManager, configService)
        mRatingPresenter.onAttach(this)

        // A missing "idRide" extra falls back to 0, and that 0 is still sent to the presenter.
        var idRide = intent.getIntExtra("idRide", 0)
        val objRide = intent.getSerializableExtra("objectDetails")
        // When the intent carries no ride object, objectDetails stays null and the presenter
        // receives that null.
        if(objRide != null){
            objectDetails = objRide as RideDetailModel
        }

        setSupportActionBar(binding.toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
        }

        getRatingOptions(idRide)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getRatingOptions(idRide: Int) {
        mRatingPresenter.getRatingOptions(this, idRide, objectDetails)
    }
}
