/*
 * Parameterless request sending action "version" together with the inherited "dc" counter.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

class Version : SMWsAction() {
    @SerializedName("action")
    override val action: String = "version"
}
