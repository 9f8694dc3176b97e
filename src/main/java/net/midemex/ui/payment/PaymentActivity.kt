/*
 * Screen that lists payment methods in a RecyclerView filled by PaymentPresenter. The presenter is
 * created, attached and asked to load as the last step of onCreate. When a method is picked, the
 * presenter either finishes this screen itself or starts a card screen or the company-profile
 * screen for a result. onActivityResult passes those results back to the caller. The Up button
 * also returns RESULT_PAYMENT_CODE.
 */
package net.midemex.ui.payment

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.data.DataManager
import net.midemex.databinding.ActivityRecycleviewBinding
import net.midemex.service.AttendanceService
import net.midemex.util.Constants
import net.midemex.util.Utils

class PaymentActivity : AppCompatActivity(), PaymentMvpView {
    lateinit var attendanceService: AttendanceService

    private lateinit var dataManager: DataManager
    private lateinit var mPaymentPresenter: PaymentPresenter<PaymentMvpView>
    lateinit var binding: ActivityRecycleviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecycleviewBinding.inflate(layoutInflater, null, false)
        val view: View = binding.root
        setContentView(view)
        Utils.setLightStatusBar(window)

        dataManager = (application as MvpApp).dataManager

        mPaymentPresenter = PaymentPresenter(dataManager)
        mPaymentPresenter.onAttach(this)

        // Same AttendanceService instance the presenter fetches in getPayments, so a payment
        // stored here is the one the rest of the app reads.
        attendanceService = (application as MvpApp).attendanceService

        val myToolbar = binding.toolbar
        setSupportActionBar(myToolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeButtonEnabled(true)
            ab.setTitle(getString(R.string.payment_methods))
        }
        // Runs after the binding and onAttach are set up, because the presenter writes its adapter
        // into binding.listRecyclerview.
        getPayments()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                // Leaving with Up returns the same result code as a real selection, with an empty
                // Intent, so the caller cannot tell the two apart by code.
                setResult(Constants.RESULT_PAYMENT_CODE, Intent())
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    private fun getPayments() {
        mPaymentPresenter.getPayments(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After the card screen succeeds, selectedPayment holds the method the presenter stored
        // before launching that screen; it is saved as the chosen payment and the result is passed
        // upward.
        if (requestCode == Constants.REQUEST_PAYMENT_CODE && resultCode == Constants.RESULT_PAYMENT_CODE) {
            attendanceService.setSelectedPayment(mPaymentPresenter.selectedPayment)
            setResult(Constants.RESULT_PAYMENT_CODE, Intent())
            finish()
        }
        // A successful company-profile return is forwarded using REQUEST_COMPANY_PROFILE_CODE as
        // the result code, not RESULT_OK.
        if (requestCode == Constants.REQUEST_COMPANY_PROFILE_CODE && resultCode == RESULT_OK) {
            setResult(Constants.REQUEST_COMPANY_PROFILE_CODE, Intent())
            finish()
        }
    }
}
