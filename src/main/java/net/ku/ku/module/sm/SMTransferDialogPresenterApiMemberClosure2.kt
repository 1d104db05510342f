/*
 * Each call builds a new BasePresenter.ApiMemberInfo from the presenter's baseModel and the
 * LanguageCode string, which is read from the application context on every call.
 */
package net.ku.ku.module.sm

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BasePresenter

class SMTransferDialogPresenterApiMemberClosure2(
    private val presenter: SMTransferDialog.Presenter
) : () -> BasePresenter.ApiMemberInfo by {
    BasePresenter.ApiMemberInfo(presenter.baseModel, AppApplication.applicationContext.getString(
        R.string.LanguageCode)
    )
}
