/*
 * Binds rides to rows showing code, date, status, origin, destination and value. The value row is
 * visible only when the adapter's type is COMPLETED. Rows are inflated from the given activity,
 * and a tap on a row calls onClick with that ride.
 */
package net.midemex.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.midemex.R
import net.midemex.model.RidesModel

/** Rows of a ride list; a tap hands the ride to onClick. Only completed rides show their value. */
class RidesListAdapter(
    private val list: List<RidesModel>,
    private val activity: Activity,
    private val type: RidesType,
    private val onClick: (RidesModel) -> Unit,
    private val onCancel: (RidesModel) -> Unit,
    private val onShare: (RidesModel) -> Unit
) : RecyclerView.Adapter<RidesListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val code: TextView = view.findViewById(R.id.rideCode)
        val date: TextView = view.findViewById(R.id.rideDate)
        val status: TextView = view.findViewById(R.id.rideStatus)
        val origin: TextView = view.findViewById(R.id.rideOrigin)
        val destiny: TextView = view.findViewById(R.id.rideDestiny)
        val value: TextView = view.findViewById(R.id.rideValue)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_ride, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val ride = list[position]
        // Prefers the display code nrCodCorrida and falls back to the numeric cdCorrida when it is
        // null. For example, a null nrCodCorrida with cdCorrida 57 shows "# 57".
        holder.code.text = "# " + (ride.nrCodCorrida ?: ride.cdCorrida.toString())
        holder.date.text = ride.dsData
        holder.status.text = ride.dsSituacao
        holder.origin.text = ride.dsEnderecoOrigem
        holder.destiny.text = ride.dsEnderecoDestino
        holder.value.text = ride.vlCorrida
        // Set on every bind, so the value row follows the adapter's type whatever the layout's
        // default.
        holder.value.visibility = if (type == RidesType.COMPLETED) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onClick(ride) }
    }
}
