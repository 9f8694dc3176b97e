/*
 * Loads payment methods through AttendanceService, turns them into a flat list of section headers
 * and groups for PaymentAdapter, and handles the user's pick. getPayments keeps the activity in
 * mActivity, shows the loading state on the main thread, then requests the data from an IO
 * coroutine. Its callback setPayments binds the built list to the activity's RecyclerView, or
 * shows the no-data state. selectPayment branches on cdFormaPagamento and other fields to decide
 * what to do with the pick. selectedPayment carries a card choice across the card screen until
 * PaymentActivity reads it in onActivityResult.
 */
package net.midemex.ui.payment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.midemex.MvpApp
import net.midemex.R
import net.midemex.adapter.PaymentAdapter
import net.midemex.data.DataManager
import net.midemex.enums.UserAuthModel
import net.midemex.model.CreditCardModel
import net.midemex.model.PaymentMethod
import net.midemex.model.PaymentModel
import net.midemex.model.ReturnModel
import net.midemex.service.AttendanceService
import net.midemex.service.CreditCardService
import net.midemex.ui.base.BasePresenter
import net.midemex.ui.companyProfile.CompanyProfileActivity
import net.midemex.ui.creditCard.CreditCardActivity
import net.midemex.util.Constants
import net.midemex.util.Utils

class PaymentPresenter<V : PaymentMvpView>(dataManager: DataManager) :
    BasePresenter<V>(dataManager), PaymentMvpPresenter<V> {

    lateinit var creditCardService: CreditCardService
    lateinit var attendanceService: AttendanceService
    var mActivity: PaymentActivity = PaymentActivity()
    /**
     * Groups whose first method's type equals the pay_on_app string go in myListAPP; all other
     * groups go in myListTaxi.
     */
    private val myListAPP: MutableList<PaymentModel> = ArrayList()
    private val myListTaxi: MutableList<PaymentModel> = ArrayList()
    var selectedPayment = PaymentMethod()
    override fun getPayments(activity: PaymentActivity) {
        mActivity = activity
        // selectPayment uses attendanceService, which is set only here, so getPayments must run
        // before any click reaches selectPayment.
        attendanceService = (activity.application as MvpApp).attendanceService
        CoroutineScope(Dispatchers.IO).launch {
            // The coroutine runs on IO, so the loading UI call is switched to Main.
            withContext(Dispatchers.Main) { Utils.loading(mActivity) }

            attendanceService.getPayments(activity) { returned ->
                setPayments(returned, activity)
            }

        }

    }

    private fun setPayments(returned: ReturnModel, activity: PaymentActivity) {

        if (returned.success) {
            val configService = (activity.application as MvpApp).configService
            if (returned.dataList.isNotEmpty()) {
                // LinkedHashMap keeps keys in first-seen order, so groups appear in the order the
                // server sent them.
                val groupedHashMap: MutableMap<String, MutableList<PaymentMethod>> = LinkedHashMap<String, MutableList<PaymentMethod>>()
                for (p: Any in returned.dataList) {
                    val payment = p as PaymentMethod
                    // The key is the group name when there is one, otherwise the method's own
                    // name; e.g. A and B in group G plus C with no group give keys G and C, so two
                    // groups.
                    var hashMapKey: String = payment.dsFormaPagamento
                    if (payment.dsFormaPagamentoGrupo != null) {
                        hashMapKey = payment.dsFormaPagamentoGrupo
                    }
                    // Grouped methods are marked as children, except code 9, which stays a
                    // top-level entry even inside a group.
                    payment.isChild = (payment.dsFormaPagamentoGrupo != null && payment.cdFormaPagamento != 9)
                    if (groupedHashMap[hashMapKey] == null) groupedHashMap[hashMapKey] = ArrayList<PaymentMethod>()
                    groupedHashMap[hashMapKey]?.add(p)
                }

                // Shared empty item list handed to every model built here
                val emptyItems: MutableList<PaymentModel> = ArrayList()
                // Each group becomes one PaymentModel named by its key, holding one item per
                // method with method, hasChild and type copied over.
                for ((key, value) in groupedHashMap) {
                    val itemList: MutableList<PaymentModel> = ArrayList<PaymentModel>()
                    var count = 0
                    for (pm: PaymentMethod in value) {
                        itemList.add(PaymentModel(pm.dsFormaPagamento, emptyItems))
                        itemList[count].method = pm
                        itemList[count].hasChild = pm.isChild
                        itemList[count].type = pm.dsTipoFormaPagamento
                        ++count
                    }
                    // Safe to read item 0, since a key's list is created only when a method is
                    // added to it. A group with mixed types follows its first item's type.
                    if (itemList[0].type == mActivity.resources.getString(R.string.pay_on_app)) {
                        myListAPP.add(PaymentModel(key, itemList))
                    } else {
                        myListTaxi.add(PaymentModel(key, itemList))
                    }
                }

                // A missing "modelo_auth_usuario" config is treated as "v1".
                val userAuth = configService.getConfigWithName("modelo_auth_usuario") ?: "v1"

                // Final order: the app header and its groups, the taxi header and its groups, then
                // the optional others section; a header is added only when its section has groups.
                val groupList: MutableList<PaymentModel> = ArrayList()
                if (myListAPP.isNotEmpty()) {
                    val payModel = PaymentModel(
                        mActivity.resources.getString(R.string.pay_on_app),
                        emptyItems
                    )
                    payModel.isHeader = true
                    groupList.add(payModel)
                    groupList.addAll(myListAPP)
                }
                if (myListTaxi.isNotEmpty()) {
                    val payModel = PaymentModel(
                        mActivity.resources.getString(R.string.pay_on_taxi),
                        emptyItems
                    )
                    payModel.isHeader = true
                    groupList.add(payModel)
                    groupList.addAll(myListTaxi)
                }

                /**
                 * Aqui verifica se é auth por celular e adiciona voucher
                 */
                if (userAuth == UserAuthModel.PHONE.type) {
                    // The extra section is added only for phone auth when the login has an empty
                    // emailAutorizacao.
                    val dataLogin = dataManager.getDataLogin()
                    if (dataLogin.emailAutorizacao.isEmpty()) {


                        val vouchersModel = PaymentModel(
                            activity.getString(R.string.others),
                            emptyItems
                        )
                        vouchersModel.isHeader = true
                        groupList.add(vouchersModel)


                        // The company-profile group gets its own one-item list in place of
                        // emptyItems; that item is a synthetic method with code -1 and icon class
                        // "voucher", which selectPayment treats as opening the company profile.
                        val perfilempresaModel = PaymentModel(
                            activity.getString(R.string.company_profile),
                            emptyItems
                        )
                        val paymentModel = PaymentModel("", emptyItems)
                        paymentModel.method = PaymentMethod()
                        paymentModel.method.dsIconeClasse = "voucher"
                        paymentModel.method.cdFormaPagamento = -1
                        perfilempresaModel.items = mutableListOf(paymentModel)
                        groupList.add(perfilempresaModel)
                    }
                }


                // Each click in the adapter passes the chosen PaymentMethod to selectPayment.
                val adapter = PaymentAdapter(groupList) { payment ->
                    selectPayment(payment)
                }

                mActivity.binding.listRecyclerview.setLayoutManager(LinearLayoutManager(mActivity.binding.listRecyclerview.getContext()))
                mActivity.binding.listRecyclerview.setAdapter(adapter)
                Utils.loaded(mActivity)
                // Returns early so the no-data state is shown only on failure or an empty list.
                return
            }
        }

        Utils.noData(mActivity)
    }

    private fun selectPayment(payment: PaymentMethod) {
        // Code -1 is the synthetic company-profile entry; PaymentActivity forwards a successful
        // return from that screen.
        if (payment.cdFormaPagamento == -1) {
            val gotoCompanyProfile = Intent(mActivity, CompanyProfileActivity::class.java)
            gotoCompanyProfile.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            mActivity.startActivityForResult(gotoCompanyProfile, Constants.REQUEST_COMPANY_PROFILE_CODE)
        } else if (payment.cdFormaPagamento == 9 && payment.stCartaoCreditoAPP != "1") {
            val i = Intent(mActivity, CreditCardActivity::class.java)
            i.putExtra("type", "payment")
            selectedPayment = payment
            mActivity.startActivityForResult(i, Constants.REQUEST_PAYMENT_CODE)
        } else if (payment.cdFormaPagamento == 9 && payment.stCartaoCreditoAPP == "1") {
            creditCardService =
                (mActivity.application as MvpApp).creditCardService
            // With stCartaoCreditoAPP "1", the saved cards are listed and the first card returned
            // is used as the default.
            creditCardService.listCards(mActivity) { returned ->
                if (returned.success) {
                    val cardDefault = returned.dataList[0] as CreditCardModel
                    // Status 27 continues only when the operator type is 5. That case shows an
                    // authorization dialog in the configured currency ("R$" when unset) and on
                    // confirm opens the card screen with the card and authorize=1. Other operator
                    // types, other statuses and a failed listing do nothing.
                    if (cardDefault.cdStatus == 27) {
                        if (cardDefault.cdTipoOperadoraCredito == 5) {
                            val configService = (mActivity.application as MvpApp).configService
                            var moeda = configService.getConfigWithName("moeda_padrao")
                            if (moeda == null) {
                                moeda = "R$"
                            }
                            Utils.showDollarAuthDialog(
                                mActivity,
                                moeda
                            ) { _, _ ->
                                selectedPayment = payment
                                val i = Intent(mActivity, CreditCardActivity::class.java)
                                i.putExtra("type", "payment")
                                i.putExtra("card", cardDefault)
                                i.putExtra("authorize", 1)
                                mActivity.startActivityForResult(i, Constants.REQUEST_PAYMENT_CODE)
                            }
                        }
                    } else if (cardDefault.cdStatus == 24) {
                        // Status 24 selects the payment at once and finishes with
                        // RESULT_PAYMENT_CODE, without opening the card screen.
                        attendanceService.setSelectedPayment(payment)
                        val data = Intent()
                        mActivity.setResult(Constants.RESULT_PAYMENT_CODE, data)
                        mActivity.finish()
                    }
                }
            }
        } else {
            // Every other method is stored at once, and the screen finishes with
            // RESULT_PAYMENT_CODE.
            attendanceService.setSelectedPayment(payment)
            val data = Intent()
            mActivity.setResult(Constants.RESULT_PAYMENT_CODE, data)
            mActivity.finish()
        }
    }
}
