/*
 * Declares block-list storage as Kotlin suspend functions, each taking a Continuation: existence
 * checks by status plus phone or range, deletion by id list, fetch by status, single insert.
 */
package app.database.dao;

import app.contacts.model.BlockListData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;

public interface BlockListDao {
    Object existsByStatusAndRange(int statusId, String startRange, String endRange, Continuation<? super Boolean> continuation);

    Object existsByStatusAndPhone(int statusId, String phone, Continuation<? super Boolean> continuation);

    Object deleteByIds(ArrayList<Integer> ids, Continuation<? super Unit> continuation);

    Object getByStatus(int statusId, Continuation<? super List<BlockListData>> continuation);

    Object insertBlockList(BlockListData blockListData, Continuation<? super Long> continuation);
}
