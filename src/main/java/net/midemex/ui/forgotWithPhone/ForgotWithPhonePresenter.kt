/*
 * Declares the view and presenter contracts for the phone forgot-password screen, and a presenter
 * that keeps a ConfigService but declares no members of its own.
 */
package net.midemex.ui.forgotWithPhone

import net.midemex.data.DataManager
import net.midemex.service.ConfigService
import net.midemex.ui.base.BasePresenter

interface ForgotWithPhoneMvpView

interface ForgotWithPhoneMvpPresenter<V : ForgotWithPhoneMvpView>

class ForgotWithPhonePresenter<V : ForgotWithPhoneMvpView>(dataManager: DataManager, val configService: ConfigService) :
    BasePresenter<V>(dataManager), ForgotWithPhoneMvpPresenter<V>
