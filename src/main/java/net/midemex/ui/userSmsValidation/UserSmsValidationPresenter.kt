/*
 * Implements the empty validation presenter contract, adding nothing beyond BasePresenter.
 */
package net.midemex.ui.userSmsValidation

import net.midemex.data.DataManager
import net.midemex.ui.base.BasePresenter

class UserSmsValidationPresenter<V : UserSmsValidationMvpView>(dataManager: DataManager) :
    BasePresenter<V>(dataManager), UserSmsValidationMvpPresenter<V>
