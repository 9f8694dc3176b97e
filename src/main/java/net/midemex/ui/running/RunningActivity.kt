/*
 * Lists the rides in progress. onCreate sets up the toolbar and list, attaches a RunningPresenter
 * and asks it to load rides. The presenter then reports back through the view methods. closeRunnig
 * ends the activity with the ride id as its result, and updateListItensCount keeps the footer in
 * step with the list size.
 */
package net.midemex.ui.running

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityRecycleviewBinding
import net.midemex.util.Constants

class RunningActivity : AppCompatActivity(), RunningMvpView {

    private lateinit var dataManager: DataManager
    private lateinit var mRunningPresenter: RunningPresenter<RunningMvpView>
    lateinit var binding: ActivityRecycleviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecycleviewBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            title = getString(R.string.running_rides)
        }

        binding.listRecyclerview.run {
            // setPadding takes raw pixels, so the 28 is not scaled by screen density.
            setPadding(28, 28, 28, 28)
        }

        dataManager = (application as MvpApp).dataManager

        mRunningPresenter = RunningPresenter(dataManager)
        // Attaching before the load call lets the presenter's replies reach this view.
        mRunningPresenter.onAttach(this)

        getRunningRides()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getRunningRides() {
        mRunningPresenter.getRunningRides(this)
    }

    override fun closeRunnig(msg: String, idRide: Int) {
        // Hands the selected ride back to the caller with result code 13
        val intentReturn = Intent()
        // The id travels as a String, so the receiving screen must read it with getStringExtra.
        intentReturn.putExtra("idRide", idRide.toString())
        setResult(Constants.RESULT_IN_PROGRESS_CODE, intentReturn)
        finish()
    }

    fun updateListItensCount(qty: Int) {
        binding.listFooter.updateTotalItens(qty.toString())
        // The total text is still updated when the count is zero; the footer is only hidden then.
        if (qty == 0) {
            binding.listFooter.visibility = View.GONE
        } else {
            binding.listFooter.visibility = View.VISIBLE
        }
    }
}
