package net.midemex.service

import android.app.Activity
import java.util.Date
import net.midemex.MvpApp
import net.midemex.model.GenericModel
import net.midemex.model.PaymentMethod
import net.midemex.model.ReturnModel
import net.midemex.network.RetrofitGenerator

/** The state of the attendance being asked for (payment, schedule) and the user's payment methods. */
class AttendanceService {
    var showCreditCardMenu = false
    var showAuthorizationsMenu = false
    private var payment: PaymentMethod? = null
    val selectedPayment: PaymentMethod? get() = payment

    var hasCategories = false
    var isSchedule = false
    var scheduledDate = Date()

    /** The methods the user may pay with, as PaymentMethod items in dataList. */
    fun getPayments(activity: Activity, callback: (ReturnModel) -> Unit) {
        val app = activity.application as MvpApp
        val login = app.dataManager.getDataLogin()
        val parms = mapOf(
            "cdPessoaUsuario" to login.id,
            "cdPessoaCliente" to login.pessoaCliente,
            "cdFilial" to app.configService.cdFilial,
            "cdApp" to app.configService.cdApp
        )
        RetrofitGenerator.getBaseInterfaceApi().requestWS(GenericModel().listaFormaPagamento(parms))
            .enqueue(ServiceCallback("Erro ao listar formas de pagamento", callback) { it.paymentsResponse.paymentsResult })
    }

    fun setSelectedPayment(payment: PaymentMethod) {
        this.payment = payment
    }
}
