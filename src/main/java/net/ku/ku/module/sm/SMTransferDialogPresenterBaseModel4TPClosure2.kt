/*
 * A singleton factory whose every call makes a new BaseModel over MxOkHttp.getClientByLong().
 */
package net.ku.ku.module.sm

import net.ku.ku.base.BaseModel
import net.ku.ku.util.okhttp.MxOkHttp

object SMTransferDialogPresenterBaseModel4TPClosure2 : () -> BaseModel by { BaseModel(MxOkHttp.getClientByLong()) }
