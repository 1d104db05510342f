/*
 * When invoked, records the captured throwable in the API failure log under the all-platform
 * access rule name.
 */
package net.ku.ku.activity.main

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class IndexFragmentPresenterGetAllPlatformAccessRuleClosure2x1(private val throwable: Throwable) : () -> Unit {

    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetAllPlatformAccessRule.getName(), throwable)
    }
}
