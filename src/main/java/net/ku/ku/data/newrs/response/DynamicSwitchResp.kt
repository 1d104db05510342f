/*
 * Response with an action, a sequence number and a nested Zone that holds a title and a URL
 * string.
 */
package net.ku.ku.data.newrs.response

class DynamicSwitchResp  {


    /**
     *動作
     */
    val action: String = ""

    val donateZone: Zone = Zone()

    class Zone   {
        var  title :String = ""
        var  url :String = ""
    }
    var sendSN: Int = 0
        private set
}
