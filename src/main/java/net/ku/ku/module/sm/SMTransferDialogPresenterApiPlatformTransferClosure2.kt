/*
 * Each call builds a new BasePresenter.ApiPlatformTransfer and passes it the presenter's baseModel
 * and then its baseModel4TP.
 */
package net.ku.ku.module.sm

import net.ku.ku.base.BasePresenter

class SMTransferDialogPresenterApiPlatformTransferClosure2(
    private val presenter: SMTransferDialog.Presenter
) : () -> BasePresenter.ApiPlatformTransfer by { BasePresenter.ApiPlatformTransfer(presenter.baseModel, presenter.baseModel4TP) }
