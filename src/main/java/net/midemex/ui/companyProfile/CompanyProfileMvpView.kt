/*
 * Callbacks the company profile screen takes: opening email validation for a user and address, an
 * error code, or a status, code and message.
 */
package net.midemex.ui.companyProfile

import java.util.UUID

interface CompanyProfileMvpView {
    fun openEmailValidation(userId: UUID, authorizationEmail: String)
    fun error(code: String)
    fun success(status: Int, code: String, message: String)
}
