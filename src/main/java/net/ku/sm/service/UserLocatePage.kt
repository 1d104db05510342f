/*
 * Enumerates page locations as singletons. getOneValue returns each one's integer id for
 * serialization; the ids run 0 to 10, and 4 is skipped.
 */
package net.ku.sm.service

sealed class UserLocatePage(val id: Int) : OneValueSerializer<Int> {

    override fun getOneValue(): Int {
        return id
    }

    object None : UserLocatePage(0)

    object Lobby : UserLocatePage(1)

    object Room : UserLocatePage(2)

    object Notice : UserLocatePage(3)

    object ReporterInfo : UserLocatePage(5)

    object ReporterSearch : UserLocatePage(6)

    object Rank : UserLocatePage(7)

    object Record : UserLocatePage(8)

    object GifRecord : UserLocatePage(9)

    object ShowList : UserLocatePage(10)
}
