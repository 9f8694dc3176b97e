/*
 * Shows category names and marks the row at selectedPosition as selected. A tap reports its
 * position to onClick, which decides whether to call setSelectedItem. updateData replaces the
 * whole list, and selected() reads the category at the current selection.
 */
package net.midemex.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.midemex.R
import net.midemex.model.Category

/** The main screen's category list; one item is selected at a time. */
class CategoryAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<CategoryAdapter.Holder>() {
    private var list: List<Category> = listOf()
    /**
     * updateData does not reset this value. selected() throws if it points past the new list,
     * including when the list is empty.
     */
    var selectedPosition = 0

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.textCategoryName)
    }

    fun updateData(categories: List<Category>) {
        list = categories
        notifyDataSetChanged()
    }

    fun setSelectedItem(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun selected(): Category = list[selectedPosition]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = list[position].dsCategoria
        holder.itemView.isSelected = position == selectedPosition
        // adapterPosition is read at tap time, so it reflects the row's current place rather than
        // its place at bind time.
        holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
    }
}
