/*
 * Each call builds a new BasePresenter.ApiGame over the presenter's baseModel4TP.
 */
package net.ku.ku.module.sm

import net.ku.ku.base.BasePresenter

class SMTransferDialogPresenterApiGameClosure2(
    private val presenter: SMTransferDialog.Presenter
) : () -> BasePresenter.ApiGame by { BasePresenter.ApiGame(presenter.baseModel4TP) }
