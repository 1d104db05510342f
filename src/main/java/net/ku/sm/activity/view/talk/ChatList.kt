/*
 * Keeps a capped chat history: add, addAll and offer append through LinkedList, then drop items
 * from the head until a weighted count is no more than limit. The count comes from getCustomSize,
 * where a run of consecutive announcements counts as one. Because of that, removing an
 * announcement run lowers the count by one only once the next ordinary item reaches the head.
 * remove and removeAt do no trimming.
 */
package net.ku.sm.activity.view.talk

import java.util.LinkedList

import net.ku.sm.data.bean.Chat

/**
 * limit caps the custom count, not the raw size, and defaults to 50.
 */
class ChatList(private val limit: Int = 50) : LinkedList<Chat>() {

    override val size: Int
        get() = super.size

    override fun add(element: Chat): Boolean {
        val isSuccess = super.add(element)
        checkDataLimit()
        return isSuccess
    }

    /**
     * 加入後與 [checkDataLimit] 相同方式控制數量, 以 poll 移除第一筆
     */
    override fun offer(e: Chat): Boolean {
        val isSuccess = super.offer(e)
        var customSize = this.getCustomSize()
        var isRemove = false

        // Same trimming as checkDataLimit, except that the head is removed with poll.
        while (customSize > limit) {

            try {
                if (this.firstOrNull()?.run { this.itemViewType == CHAT_VIEW_TYPE_ANNOUNCEMENT } ?: false) {
                    isRemove = true
                } else {
                    customSize--
                    if (isRemove) {
                        isRemove = false
                        continue
                    }
                }

                super.poll()

            } catch (ex: Throwable) {

            }

        }


        return isSuccess
    }

    override fun addAll(elements: Collection<Chat>): Boolean {
        val isSuccess = super.addAll(elements)
        checkDataLimit()
        return isSuccess
    }

    override fun remove(element: Chat): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Chat {
        return super.removeAt(index)
    }

    /**
     * 確保 [getCustomSize] 計算的大小不得超過 [limit]
     * 超過時由第一筆開始移除
     */
    private fun checkDataLimit() {
        var customSize = this.getCustomSize()
        var isRemove = false

        while (customSize > limit) {

            try {
                if (this.firstOrNull()?.run { this.itemViewType == CHAT_VIEW_TYPE_ANNOUNCEMENT } ?: false) {
                    isRemove = true
                } else {
                    // Example with limit 2 and [A, A, c, d], A being announcements: the count is
                    // 3. Both A are removed without lowering it. At c the count drops to 2 for the
                    // removed run, and c is kept, leaving [c, d].
                    customSize--
                    if (isRemove) {
                        isRemove = false
                        continue
                    }
                }

                super.remove()

            } catch (ex: Throwable) {

            }

        }

    }

    /**
     * 計算的部分會把連續兩個以上 [Chat.itemViewType] 為 99 的項目視為 1 個
     */
    private fun getCustomSize(): Int {
        var countSize = 0
        var isChainedSystem = false

        // Items equal to an earlier one are skipped, so duplicates count once.
        this.distinct().forEach {

            if ( it.itemViewType == CHAT_VIEW_TYPE_ANNOUNCEMENT) {

                if (!isChainedSystem) isChainedSystem = true
                else return@forEach

            } else {

                isChainedSystem = false
            }

            countSize ++
        }

        return countSize
    }
}
