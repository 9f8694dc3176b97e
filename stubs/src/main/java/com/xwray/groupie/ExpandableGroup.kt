// Stand-in for groupie's ExpandableGroup (com.xwray:groupie, not served): a small working replacement, own code, called members only.
package com.xwray.groupie

/** A parent row whose children show only while expanded. */
class ExpandableGroup(private val parent: Item<*>, isExpanded: Boolean = false) : Group {
    var isExpanded = isExpanded
        private set
    private val children = ArrayList<Group>()
    internal var onChanged: () -> Unit = {}

    init {
        (parent as? ExpandableItem)?.setExpandableGroup(this)
    }

    fun add(group: Group) {
        children.add(group)
    }

    fun onToggleExpanded() {
        isExpanded = !isExpanded
        onChanged()
    }

    override fun getItemCount() = 1 + if (isExpanded) children.sumOf { it.getItemCount() } else 0

    override fun getItem(position: Int): Item<*> {
        if (position == 0) return parent
        var p = position - 1
        for (g in children) {
            if (p < g.getItemCount()) return g.getItem(p)
            p -= g.getItemCount()
        }
        throw IndexOutOfBoundsException("$position")
    }
}
