/*
 * Creates the app-wide services once per process in onCreate, so screens reach them through the
 * Application object. The request for initial parameters starts here, before any screen needs
 * them.
 */
package net.midemex

import android.app.Application
import net.midemex.data.DataManager
import net.midemex.model.AddressModel
import net.midemex.service.AttendanceService
import net.midemex.service.ConfigService
import net.midemex.service.CreditCardService
import net.midemex.service.SolicitationService

/** Holds the app-wide services; the initial parameters start loading at once. */
class MvpApp : Application() {
    /**
     * Every lateinit field below is assigned in onCreate. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataManager: DataManager
    lateinit var configService: ConfigService
    lateinit var attendanceService: AttendanceService
    lateinit var creditCardService: CreditCardService
    lateinit var solicitationService: SolicitationService
    lateinit var initAddressModel: AddressModel

    override fun onCreate() {
        super.onCreate()
        dataManager = DataManager(this)
        configService = ConfigService(this)
        attendanceService = AttendanceService()
        creditCardService = CreditCardService()
        solicitationService = SolicitationService()
        initAddressModel = AddressModel()
        // The empty callback means nothing here acts on the outcome of the request.
        configService.getInitialParameters { }
    }
}
