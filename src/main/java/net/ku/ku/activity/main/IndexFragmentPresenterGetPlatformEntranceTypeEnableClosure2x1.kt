/*
 * Logs the held throwable as an API failure under the ApiGetPlatformEntranceTypeEnable name when
 * invoked.
 */
package net.ku.ku.activity.main

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class IndexFragmentPresenterGetPlatformEntranceTypeEnableClosure2x1(private val result: Throwable) : Function0<Unit> {

    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetPlatformEntranceTypeEnable.getName(), result)
    }
}
