/*
 * A LinkedList that drops its oldest elements from the head after add, offer and addAll, so that
 * at most limit elements remain. The default limit is 50. Other insertion methods are not
 * overridden and do not trim.
 */
package net.ku.sm.util

import java.util.LinkedList

class LimitedList<E> : LinkedList<E>
{
    private var limit: Int = 50

    constructor() : super()

    constructor(limit: Int) : super()
    {
        this.limit = limit
    }

    override fun removeAt(index: Int): E
    {
        return super.removeAt(index)
    }

    override fun add(element: E): Boolean
    {
        val ret: Boolean

        ret = super.add(element)

        // For example, with a limit of 3 and three elements held, one add makes four and the head
        // element is removed.
        while (size > limit)
        {
            try
            {
                super.remove()
            }
            catch (t: Throwable)
            {
                //do nothing, it will keep remove next one time
            }
        }

        return ret
    }

    override fun offer(element: E): Boolean
    {
        val ret: Boolean

        ret = super.offer(element)

        while (size > limit)
        {
            super.poll()
        }

        return ret
    }

    override fun addAll(elements: Collection<E>): Boolean
    {
        val ret: Boolean

        ret = super.addAll(elements)

        // A bulk add can exceed the limit by many elements, so the head is removed repeatedly
        // until size equals the limit.
        while (size > limit)
        {
            try
            {
                super.remove()
            }
            catch (t: Throwable)
            {
                //do nothing, it will keep remove next one time
            }
        }

        return ret
    }
}
