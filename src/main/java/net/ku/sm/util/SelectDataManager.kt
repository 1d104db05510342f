/*
 * Holds a replaceable list of named items plus a selection index that is stored unchecked and only
 * validated when the selected item is read.
 */
package net.ku.sm.util

class SelectDataManager<T> {
    data class SelectData<T>(
        val name: String, val data: T
    )

    private val dataList = arrayListOf<SelectData<T>>()
    private var selectPos = 0

    fun updateList(dataList: List<SelectData<T>>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
    }

    fun updateSelected(position: Int) {
        selectPos = position
    }

    val selectedData: SelectData<T>?
        get() {
            val len = dataList.size
            // A stale position, such as 3 after the list shrinks to 2 items, yields null instead
            // of throwing.
            return if (0 <= selectPos && selectPos < len) {
                dataList[selectPos]
            } else null
        }

    val list: List<SelectData<T>>
        get() = dataList
    val selectedPos: Int
        get() = selectPos
    val isEmpty: Boolean
        get() = dataList.isEmpty()
}
