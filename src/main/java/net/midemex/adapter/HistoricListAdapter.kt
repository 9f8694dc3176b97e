/*
 * Shows each event of a fixed list as a row with the date and user on one line and the activity
 * text on the other.
 */
package net.midemex.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.midemex.R
import net.midemex.response.generic.RideActivityModel

/** The events of a ride's history, one row each. */
class HistoricListAdapter(private val data: List<RideActivityModel>) :
    RecyclerView.Adapter<HistoricListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.historicDate)
        val text: TextView = view.findViewById(R.id.historicText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_historic, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null user leaves a trailing space: dsData "X" with a null dsUsuario shows "X ".
        holder.date.text = data[position].dsData + " " + (data[position].dsUsuario ?: "")
        holder.text.text = data[position].dsAtividade
    }
}
