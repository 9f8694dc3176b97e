// Stand-in for groupie's GroupAdapter (com.xwray:groupie, not served): a small working replacement, own code, called members only.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Shows the rows of its groups in order; an ExpandableGroup's toggle refreshes the list. */
open class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {
    private val groups = ArrayList<Group>()

    fun add(group: Group) {
        (group as? ExpandableGroup)?.onChanged = { notifyDataSetChanged() }
        groups.add(group)
        notifyDataSetChanged()
    }

    private fun item(position: Int): Item<*> {
        var p = position
        for (g in groups) {
            if (p < g.getItemCount()) return g.getItem(p)
            p -= g.getItemCount()
        }
        throw IndexOutOfBoundsException("$position")
    }

    override fun getItemCount() = groups.sumOf { it.getItemCount() }

    override fun getItemViewType(position: Int) = item(position).getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        GroupieViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) as VH

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        (item(position) as Item<VH>).bind(holder, position)
    }
}
