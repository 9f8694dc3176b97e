// Stand-in for groupie's Item (com.xwray:groupie, not served): a small working replacement, own code, called members only.
package com.xwray.groupie

/** One row: its layout and how it binds; as a Group it is just itself. */
abstract class Item<VH : GroupieViewHolder> : Group {
    abstract fun getLayout(): Int
    abstract fun bind(viewHolder: VH, position: Int)
    override fun getItemCount() = 1
    override fun getItem(position: Int): Item<*> = this
}
