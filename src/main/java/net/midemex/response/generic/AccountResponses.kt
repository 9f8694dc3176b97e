/*
 * Gson targets for the account answers of the envelope. Each wrapper has a single field named
 * <operation>Result, which must match the JSON key under the matching member of
 * GenericResponseBody. Five of the answers share AccountResult.
 */
package net.midemex.response.generic

import net.midemex.model.AutorizationsModel
import net.midemex.model.PersonalDataModel

class AutorizationsResponse(val autorizationsResult: ArrayList<AutorizationsModel>)
class LoadPersonalDataResponse(val loadPersonalDataResult: PersonalDataModel)
class SavePersonalDataResponse(val savePersonalDataResult: AccountResult)
class SaveImageProfileResponse(val saveImageProfileResult: AccountResult)
class ChangePasswordResponse(val changePasswordResult: AccountResult)
class ChangePasswordPortalResponse(val changePasswordPortalResult: AccountResult)
class DeleteAccountResponse(val deleteAccountResult: AccountResult)
class NetworkContactResponse(val networkContactResult: NetworkContactModel)

/** Status "1" is success; otherwise msg says why. */
class AccountResult(val status: String, val msg: String)

/**
 * All four fields are nullable, so a contact may lack any of them.
 */
class NetworkContactModel(val dsNome: String?, val nrTelefone: String?, val dsEmail: String?, val dsEndereco: String?)
