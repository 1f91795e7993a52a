/*
 * A thin suspend wrapper over the block list DAO that reads entries by status id and checks for
 * duplicates by exact phone or by a start and end range pair.
 */
package app.repository

import app.contacts.model.BlockListData
import app.database.dao.BlockListDao
import logging.Logger

class BlockListRepository(private val blockListDao: BlockListDao) {

        companion object {
            private const val TAG = "BlockListRepository"
        }

        suspend fun deleteBlocks(ids: ArrayList<Int>) {
            blockListDao.deleteByIds(ids)
        }

        suspend fun getBlockList(statusId: Int) : List<BlockListData> {
            val list = blockListDao.getByStatus(statusId)
            Logger.debug(TAG, "getBlockList for statusId $statusId return list size ${list.size}")
            return list
        }

        suspend fun insertBlock(item: BlockListData): Int {
            // The DAO's Long result is narrowed to Int by truncation.
            return blockListDao.insertBlockList(item).toInt()
        }

    suspend fun containsPhone(statusId : Int, phone: String): Boolean {
        return blockListDao.existsByStatusAndPhone(statusId, phone)
    }
    /**
     * Null bounds are passed to the DAO unchanged.
     */
    suspend fun containsRange(statusId : Int, startRange: String?, endRange: String?): Boolean {
        return blockListDao.existsByStatusAndRange(statusId, startRange, endRange)
    }
}
