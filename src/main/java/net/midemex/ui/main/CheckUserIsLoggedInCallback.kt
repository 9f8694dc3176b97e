package net.midemex.ui.main

import net.midemex.model.PaymentMethod
import net.midemex.model.ReturnModel

/**
 * Sets showCreditCardMenu when any returned payment method has code 9; it is never reset to false
 * here. Every dataList item must be a PaymentMethod or the cast throws. The drawer is then updated.
 */
internal class CheckUserIsLoggedInCallback(private val activity: MainActivity) : (ReturnModel) -> Unit {
    override fun invoke(returned: ReturnModel) {
        if (returned.success) {
            returned.dataList.forEach {
                if ((it as PaymentMethod).cdFormaPagamento == 9) {
                    activity.attendanceService.showCreditCardMenu = true
                }
            }
            activity.menuHelper.checkOthersMenus()
        }
    }
}
