/*
 * Binds a growable list of authorizations to rows showing the client name and the profile, and
 * calls onClick with the tapped row's item. addData changes the ArrayList passed in, so the caller
 * and the adapter share that list.
 */
package net.midemex.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.midemex.R
import net.midemex.model.AutorizationsModel

/** The user's authorizations: client and profile; a tap chooses one. */
class AuthorizationListAdapter(
    private val list: ArrayList<AutorizationsModel>,
    private val onClick: (AutorizationsModel) -> Unit
) : RecyclerView.Adapter<AuthorizationListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val textClient: TextView = view.findViewById(R.id.textClient)
        val textProfile: TextView = view.findViewById(R.id.textProfile)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_authorization, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.textClient.text = item.dsNomeCliente
        holder.textProfile.text = item.dsPerfil
        // The listener captures the bound item, so a tap reports the model that was shown when the
        // row was bound.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = list.size

    fun addData(items: List<AutorizationsModel>) {
        // The start index is taken before adding, so the notice covers exactly the new rows. For
        // example, 3 existing items plus 2 new ones notifies positions 3 and 4.
        val start = list.size
        list.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }
}
