/*
 * Splash presenter that adds nothing beyond BasePresenter and the splash contract.
 */
package net.midemex.ui.splash

import net.midemex.data.DataManager
import net.midemex.ui.base.BasePresenter

class SplashPresenter<V : SplashMvpView>(dataManager: DataManager) : BasePresenter<V>(dataManager), SplashMvpPresenter<V>
