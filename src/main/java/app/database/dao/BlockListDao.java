package app.database.dao;

import app.contacts.model.BlockListData;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;

/**
 * Methods taking a Continuation are Kotlin suspend functions.
 */
public interface BlockListDao {
    /**
     * Exists checks compare with "="; a null range or phone never matches.
     */
    Object existsByStatusAndRange(int statusId, String startRange, String endRange, Continuation continuation);

    Object existsByStatusAndPhone(int statusId, String phone, Continuation continuation);

    Object deleteByIds(ArrayList ids, Continuation continuation);

    Object getByStatus(int statusId, Continuation continuation);

    Object insertBlockList(BlockListData blockListData, Continuation continuation);
}
