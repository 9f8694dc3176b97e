/*
 * Shows the rating screen's layout inside a bottom sheet with its app bar hidden. It hands the
 * binding to a RatingPresenter, which loads the options for the given ride. When the presenter
 * reports completion, the sheet dismisses itself before calling onDone.
 */
package net.midemex.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import net.midemex.MvpApp
import net.midemex.databinding.ActivityRatingBinding
import net.midemex.model.RideDetailModel
import net.midemex.ui.rating.RatingMvpView
import net.midemex.ui.rating.RatingPresenter

/** Re-rates a ride in a bottom sheet with the rating screen's layout; onDone runs once it is saved. */
class RatingBottomSheetFragment(
    private val mActivity: Activity,
    private val idRide: Int,
    private val details: RideDetailModel,
    private val onDone: () -> Unit
) : BottomSheetDialogFragment(), RatingMvpView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ActivityRatingBinding.inflate(inflater, container, false)
        binding.appbar.visibility = View.GONE
        val app = mActivity.application as MvpApp
        // A new presenter is built each time the view is created, from the app-wide services, and
        // is attached to this fragment as its view.
        val presenter = RatingPresenter<RatingMvpView>(app.dataManager, app.configService)
        presenter.onAttach(this)
        presenter.getRatingOptions(mActivity, binding, idRide, details) {
            dismiss()
            onDone()
        }
        return binding.root
    }
}
