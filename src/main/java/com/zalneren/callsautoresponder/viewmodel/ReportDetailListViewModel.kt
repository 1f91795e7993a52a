/*
 * Loads the reports for one status and list type and feeds them to observers one ReportItemUpdate
 * at a time through a LiveData, and deletes chosen reports the same way. Both operations run in
 * viewModelScope coroutines and pause between posts, so no update is lost to LiveData merging
 * pending postValue calls.
 */
package com.zalneren.callsautoresponder.viewmodel

import database.AppContainer
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import items.ReportItemUpdate
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReportDetailListViewModel(application: Application): AndroidViewModel(application){
 private val dbHandler = AppContainer.getInstance(getApplication())
    private val listData=MutableLiveData<ReportItemUpdate>()
    private var statusId:Long?=null
    private var listType:Int?=null

    fun getListData():LiveData<ReportItemUpdate>{
        return listData
    }

    fun getDbHandler():AppContainer{
        return dbHandler
    }

    /**
     * Stores both arguments even when they are null, but loads reports only when both are present,
     * posting one ADD_ITEM per report.
     */
    fun initialization(statusId: Long?,listType: Int?) {
        this.statusId=statusId
        this.listType=listType
        viewModelScope.launch {
            if (statusId != null && listType != null) {
                val data=dbHandler.reportDao().getReportsByStatus(statusId, listType)
                for (item in data) {
                    listData.postValue(
                        ReportItemUpdate(
                            item, item.id,
                            ItemState.ADD_ITEM
                        )
                    )
                    delay(100L)
                }
            }
        }


    }

    fun deleteItemsById(markForDeleteIds: HashSet<Long>) {
        viewModelScope.launch {
            // Rows are deleted one at a time, each followed at once by its REMOVE_ITEM, so the
            // database and the observer's list stay in step item by item. Because the ids come in
            // a set, no id is deleted or posted twice.
            for(deletedItemId in markForDeleteIds) {
                dbHandler.reportDao().deleteById(deletedItemId)
                listData.postValue(ReportItemUpdate(null, deletedItemId, ItemState.REMOVE_ITEM))
                delay(100L)
            }
            // Ends the sequence with null data and id 0, and is posted even when the set was
            // empty.
            listData.postValue(ReportItemUpdate(null,0, ItemState.FINISH_DELETE))
        }
    }
}
