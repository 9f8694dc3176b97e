/*
 * Presenter contract for the company profile screen, typed by the CompanyProfileMvpView it drives.
 */
package net.midemex.ui.companyProfile

interface CompanyProfileMvpPresenter<V : CompanyProfileMvpView>
