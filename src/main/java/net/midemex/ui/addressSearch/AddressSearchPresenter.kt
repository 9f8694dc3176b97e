/*
 * Declares the address search presenter contract and an implementation that only inherits
 * BasePresenter's view holding.
 */
package net.midemex.ui.addressSearch

import net.midemex.data.DataManager
import net.midemex.ui.base.BasePresenter

interface AddressSearchMvpPresenter<V : AddressSearchMvpView>

class AddressSearchPresenter<V : AddressSearchMvpView>(dataManager: DataManager) :
    BasePresenter<V>(dataManager), AddressSearchMvpPresenter<V>
