package net.midemex.model

import java.io.Serializable

/** A payment method of the user's attendance, as the backend lists it. */
class PaymentMethod(
    val dsFormaPagamentoGrupo: String? = null,
    val dsTipoFormaPagamento: String? = null,
    val stCartaoCreditoAPP: String? = null,
    val dsFormaPagamentoObs: String? = null
) : Serializable {
    var cdFormaPagamento: Int = 0
    var dsFormaPagamento: String = ""
    var dsIconeClasse: String? = null
    var isChild: Boolean = false

    /** The icon's drawable name: the backend's icon class. */
    val imageClass: String get() = dsIconeClasse ?: ""
}
