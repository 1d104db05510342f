/*
 * Keeps string-keyed event callbacks per owner object and delivers pushed events to them. register
 * finds the owner through the callback's weak reference and stores the callback under that owner
 * and the event name; push collects every callback for the name and hands each one to PromiseD.of.
 * Owners are WeakHashMap keys, so an owner that is garbage-collected drops out together with all
 * its callbacks. Both map levels are synchronized maps shared by all calls.
 */
package net.ku.sm.service

import android.app.Activity
import android.view.View
import java.util.Collections
import java.util.WeakHashMap
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.exts.identityHashCode
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MxEventBus {

    val logger: Logger = LoggerFactory.getLogger(this::class.java)

    private val clients = Collections.synchronizedMap(WeakHashMap<Any, MutableMap<String, Callback<*, *>>>())

    /**
     * 可以在同一個ojb 綁定多個事件
     */
    fun <K> register(eventClz: String, callback: Callback<*, K>) {

        // A callback whose owner is already gone is dropped with only a warning.
        val owner = callback.restrictLifecycleWK.get()
        if (null == owner) {
            logger.warn("register on null obj")
            return
        }

        if (this.clients[owner] == null) {
            this.clients[owner] = Collections.synchronizedMap(linkedMapOf())
        }

        // For Activity or View owners, the callback gets a removeEvent hook that deletes this
        // event and then the owner's whole entry, so calling it also drops that owner's other
        // events.
        if (owner is Activity || owner is View) {
            callback.removeEvent = {
                callback.restrictLifecycleWK.get()?.let { owner ->
                    this.clients[callback.restrictLifecycleWK.get()]?.remove(eventClz)
                    this.clients.remove(owner)
                }
            }
        }

        // Registering the same owner and event name again replaces the earlier callback.
        this.clients[owner]?.set(eventClz, callback)
    }


    fun unregister(eventClz: String) {
        this.clients.forEach { _, u ->
            u.remove(eventClz)
        }
    }


    fun <K : Any> push(eventClz: String, event: K) {

        val stockArr = arrayListOf<Callback<*, *>>()
        // Matches are copied while the locks are held and are invoked only after the locks are
        // released.
        synchronized(this.clients) {
            this.clients.forEach { (_, callBacks) ->
                val wantToRunCbs = synchronized(callBacks) { callBacks.filter { it.key == eventClz } }
                stockArr.addAll(wantToRunCbs.values.toList())
            }
        }

        stockArr.forEach { func ->
            PromiseD.of {
                if (func.isRestrictObjCanUse) {
                    @Suppress("UNCHECKED_CAST")
                    (func.lambda2 as SAction1Arg<K>?)?.invoke(event)
                }
            }
        }
    }


    fun unregisterAll() {
        this.clients.clear()
    }


    /**
     * Example: an owner with identity hash 7 and events A and B gives {"7":[{"A":"7"},{"B":"7"}]}.
     */
    fun dump(): String {
        val clientSize = this.clients.size
        val retStr = StringBuilder()
        retStr.append("{")
        this.clients.toList().forEachIndexed { i, pair ->
            retStr.append("\"").append(pair.first.identityHashCode()).append("\"").append(":").append("[")
            val dirSize = pair.second.size
            pair.second.toList().forEachIndexed { j, pair2 ->
                retStr.append("{\"").append(pair2.first).append("\":\"")
                    .append(pair2.second.restrictLifecycleWK.get()?.identityHashCode()).append("\"}")
                if (j < dirSize - 1) {
                    retStr.append(",")
                }
            }
            retStr.append("]")
            if (i < clientSize - 1) {
                retStr.append(",")
            }
        }
        retStr.append("}")
        return retStr.toString()
    }
}
