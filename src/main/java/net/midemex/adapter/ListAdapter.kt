/*
 * Displays address rows, with the place name over the full address, from a caller-owned ArrayList
 * that clearData and addData change in place. A tap passes the bound address and the holder's
 * current adapter position to onClick.
 */
package net.midemex.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.midemex.databinding.ItemAddressBinding
import net.midemex.model.AddressModel

/** Rows of addresses (title and subtitle); a tap hands the row and its position to onClick. */
class ListAdapter(
    private val list: ArrayList<AddressModel>,
    private val onClick: (address: AddressModel, position: Int) -> Unit
) : RecyclerView.Adapter<ListAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemAddressBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemAddressBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = list[position]
        holder.binding.addressTitle.text = address.place
        holder.binding.addressSubtitle.text = address.completeAddress
        /**
         * The address is captured at bind time, while the position is read at tap time.
         */
        holder.itemView.setOnClickListener { onClick(address, holder.adapterPosition) }
    }

    override fun getItemCount() = list.size

    fun getItem(position: Int) = list[position]

    fun clearData() {
        list.clear()
        notifyDataSetChanged()
    }

    fun addData(address: AddressModel) {
        list.add(address)
        // The new item is last, so after the add its position is size minus one.
        notifyItemInserted(list.size - 1)
    }
}
