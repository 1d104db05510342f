/*
 * Describes a UI target either by a weakly held instance or by class alone, with an embedding
 * level. isCrossInstance is true when only a class is known, a null instance included, and false
 * for the no-argument form; toString prints all four fields.
 */
package net.ku.ku.util

import java.lang.ref.WeakReference

class Behave2UI {
    val wr : WeakReference<*>
    val ui : Class<*>?
    val isCrossInstance : Boolean
    val embeddedLevel: Int
    /**
     * 如果是以Activity或是Fragment為對象，就使用這個constructor
     */
    constructor(pUI :Any?){
        wr = WeakReference<Any>(pUI)
        ui=pUI?.javaClass
        isCrossInstance =(pUI==null)
        embeddedLevel = 0
    }

    /**
     * 如果是以Class為對象，就使用這個constructor
     */
    constructor(pClass: Class<*>){
        wr = WeakReference<Any>(null)
        ui=pClass
        isCrossInstance=true
        embeddedLevel =0
    }

    /**
     * Only this constructor sets a non-zero embeddedLevel.
     */
    constructor(pClass: Class<*>,pEmbeddedLevel : Int){
        wr = WeakReference<Any>(null)
        ui=pClass
        isCrossInstance=true
        embeddedLevel=pEmbeddedLevel
    }

    constructor(){
        wr = WeakReference<Any>(null)
        ui=null
        isCrossInstance=false
        embeddedLevel = 0
    }

    override fun toString(): String {
        return "${this.javaClass.simpleName}(wr.get()=${wr.get()} , ui=${ui?.simpleName}, isCrossInstance=$isCrossInstance, embeddedLevel=$embeddedLevel)"
    }
}
