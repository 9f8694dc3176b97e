/*
 * Shows the user's scheduled rides with a shared-schedule fragment below them. onCreate attaches a
 * ScheduledPresenter, which loads the rides and fills the recycler view, and adds
 * ShareScheduleFragment into list_shared. Results coming back from ride details reload the list
 * when the code is RESULT_SCHEDULED_CODE and are passed on to every fragment. closeRunnig ends
 * this screen with RESULT_IN_PROGRESS_CODE and the ride id as a string extra.
 */
package net.midemex.ui.scheduled

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityRecycleviewBinding
import net.midemex.util.Constants

class ScheduledActivity : AppCompatActivity(), ScheduledMvpView  {

    lateinit var binding: ActivityRecycleviewBinding
    private lateinit var dataManager: DataManager
    private lateinit var mScheduledPresenter:ScheduledPresenter<ScheduledMvpView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecycleviewBinding.inflate(layoutInflater,null,false)
        setContentView(binding.root)

        // The padding values are in pixels, 28 on each side.
        binding.listRecyclerview.setPadding(28, 28, 28, 28)

        dataManager = (application as MvpApp).dataManager
        mScheduledPresenter = ScheduledPresenter(dataManager)
        mScheduledPresenter.onAttach(this)

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.title = getString(R.string.schedule_rides)
        }

        getScheduledRides()
        // The fragment gets the same dataManager instance that the presenter uses.
        supportFragmentManager.beginTransaction().add(R.id.list_shared, net.midemex.fragments.ShareScheduleFragment(dataManager)).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getScheduledRides() {
        mScheduledPresenter.getScheduledRides(this)
    }

    override fun closeRunnig(msg: String, idRide: Int) {
        val intent = Intent()
        intent.putExtra("idRide", idRide.toString())
        setResult(Constants.RESULT_IN_PROGRESS_CODE, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("TAG_SCHEDULE","onActivityResult "+resultCode)
        // Only RESULT_SCHEDULED_CODE reloads the list, but every result still reaches the hosted
        // fragments.
        if (resultCode == Constants.RESULT_SCHEDULED_CODE) getScheduledRides()
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }

    }

    /**
     * The presenter calls this with the list size: zero hides the footer, and any other count
     * shows it with the number as text.
     */
    fun updateListItensCount(qty: Int) {
        binding.listFooter.updateTotalItens(qty.toString())
        if (qty == 0) binding.listFooter.visibility = View.GONE else binding.listFooter.visibility = View.VISIBLE
    }
}
