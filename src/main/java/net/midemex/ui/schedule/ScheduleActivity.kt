/*
 * Lets the user pick a future date and time for a request, or keep the current moment to request
 * now, and returns that choice to the calling screen. onCreate sets up a date picker whose minimum
 * is the moment the screen was created. Each change updates selectedDate and shows or hides the
 * summary text, the restart button and the schedule button label. setSchedule compares
 * selectedDate with that minimum, writes the outcome into the application's shared attendance
 * service, and finishes with a result whose extra says whether a schedule was set.
 */
package net.midemex.ui.schedule

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityScheduleBinding
import net.midemex.util.Constants

class ScheduleActivity : AppCompatActivity(), ScheduleMvpView {

    lateinit var binding:  ActivityScheduleBinding
    private lateinit var dataManager: DataManager
    private lateinit var mSchedulePresenter:SchedulePresenter<ScheduleMvpView>
    /**
     * Fixed when the activity is constructed; it is both the picker's minimum and the value the
     * restart button resets to.
     */
    private val currentDate = Date()
    private var selectedDate = Date()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScheduleBinding.inflate(layoutInflater,null,false)
        setContentView(binding.root)

        dataManager = (application as MvpApp).dataManager
        mSchedulePresenter = SchedulePresenter(dataManager)
        mSchedulePresenter.onAttach(this)

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.title = getString(R.string.schedule)
        }

        binding.datePicker.setStepSizeMinutes(1)
        binding.datePicker.setIsAmPm(false)
        binding.datePicker.minDate = currentDate
        // A date equal to or before the minimum counts as "now", so the summary and restart button
        // hide and the button reads request_now; any later date shows the formatted summary.
        // selectedDate is updated in both cases.
        binding.datePicker.addOnDateChangedListener{ _, newDate ->
            if (newDate.compareTo(binding.datePicker.minDate)<=0) {
                binding.textDate.visibility = View.INVISIBLE
                binding.btnRestart.visibility = View.INVISIBLE
                binding.btnSchedule.text = resources.getString(R.string.request_now)
            } else {
                binding.textDate.visibility = View.VISIBLE
                binding.btnRestart.visibility = View.VISIBLE
                binding.btnSchedule.text = resources.getString(R.string.schedule)
                val of = resources.getString(R.string.of)
                // The localized "of" word is put between quotes so the pattern prints it as
                // literal text rather than reading it as date letters.
                val formatter = SimpleDateFormat("EEEE',' dd '$of' MMM HH:mm a")
                binding.textDate.text = resources.getString(R.string.schedule_for) + " " + formatter.format(newDate)
            }
            selectedDate = newDate
        }
        binding.btnRestart.setOnClickListener {
            // Resetting both the picker and selectedDate to the opening moment makes setSchedule
            // treat the request as not scheduled.
            binding.datePicker.setDefaultDate(currentDate)
            selectedDate = currentDate
            binding.textDate.visibility = View.INVISIBLE
            binding.btnRestart.visibility = View.INVISIBLE
            binding.btnSchedule.text = resources.getString(R.string.request_now)
        }
        binding.btnSchedule.setOnClickListener {
            setSchedule()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setSchedule() {
        var attendanceService = (application as MvpApp).attendanceService
        // Only a date strictly after the minimum sets isSchedule and scheduledDate; otherwise
        // isSchedule is cleared and any earlier scheduledDate is left as it was.
        if (selectedDate.compareTo(binding.datePicker.minDate)>0) {
            attendanceService.isSchedule = true
            attendanceService.scheduledDate = selectedDate
        } else {
            attendanceService.isSchedule = false
        }
        val intent = Intent()
        intent.putExtra("schedule", attendanceService.isSchedule)
        setResult(Constants.RESULT_SCHEDULE_CODE, intent)
        finish()
    }
}
