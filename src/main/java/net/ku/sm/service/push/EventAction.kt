/*
 * Sealed base for push event actions, whose default names form a name-to-class lookup.
 */
package net.ku.sm.service.push

sealed class EventAction(val actionName: String) {
    var orgSn: Long = -1

    var orgString: String? = null

    companion object {
        // Maps each subclass's default action name to its class
        val children: Map<String, Class<out EventAction>> by lazy {
            EventAction::class.sealedSubclasses.associate {
                val kClass: Class<out EventAction> = it.java
                // Each subclass needs a no-argument constructor, and a duplicate name keeps the
                // last class.
                val action: EventAction = it.java.getConstructor().newInstance()
                action.actionName to kClass
            }
        }
    }
}
