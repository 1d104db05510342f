/*
 * A singleton factory whose every call returns a new, default-constructed BaseModel.
 */
package net.ku.ku.module.sm

import net.ku.ku.base.BaseModel

object SMTransferDialogPresenterBaseModelClosure2 : () -> BaseModel by { BaseModel() }
