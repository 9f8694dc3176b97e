/*
 * Declares an empty schedule presenter contract and a presenter that adds nothing beyond
 * BasePresenter.
 */
package net.midemex.ui.schedule

import net.midemex.data.DataManager
import net.midemex.ui.base.BasePresenter

interface ScheduleMvpPresenter<V : ScheduleMvpView>

class SchedulePresenter<V : ScheduleMvpView>(dataManager: DataManager) : BasePresenter<V>(dataManager),
    ScheduleMvpPresenter<V>
