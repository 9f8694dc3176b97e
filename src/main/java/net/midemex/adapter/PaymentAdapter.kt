package net.midemex.adapter

import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import net.midemex.model.PaymentMethod
import net.midemex.model.PaymentModel

/** The payment list: one row per model; a group of child methods expands to show them. */
class PaymentAdapter(list: List<PaymentModel>, onClick: (PaymentMethod) -> Unit) : GroupAdapter<GroupieViewHolder>() {
    init {
        for (model in list) {
            val group = ExpandableGroup(PaymentParentItem(model, onClick))
            if (model.items.isNotEmpty() && model.items[0].method.isChild) {
                model.items.forEach { group.add(PaymentParentItem(it, onClick)) }
            }
            add(group)
        }
    }
}
