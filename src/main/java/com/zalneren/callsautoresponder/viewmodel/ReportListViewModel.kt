/*
 * Feeds a report list one change at a time through a single LiveData. initialization loads each
 * stored report by its id pair and emits an add event, while deleteItemsById deletes reports and
 * emits a remove event per key, then one finish event. Both run in the view model's coroutine
 * scope and pause 100 ms between emissions.
 */
package com.zalneren.callsautoresponder.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import data.AppContainer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import report.ReportItemUpdate
import report.ReportKey

class ReportListViewModel(application: Application) : AndroidViewModel(application) {

    private val mutableItems = MutableLiveData<ReportItemUpdate>()

    val database: AppContainer = AppContainer.getInstance(getApplication())

    val items: LiveData<ReportItemUpdate>
        get() = mutableItems

    fun deleteItemsById(markForDeleteIds: HashSet<ReportKey>) {
        viewModelScope.launch {
            for (reportKey in markForDeleteIds) {
                database.reportDao.deleteByIds(reportKey.first, reportKey.second)
                mutableItems.value = ReportItemUpdate(null, reportKey.time, ItemState.REMOVE_ITEM)
                // With the pause, removing three keys takes about 300 ms before FINISH_DELETE is
                // emitted.
                delay(100)
            }
            // Emitted exactly once after the loop, even when the set is empty.
            mutableItems.value = ReportItemUpdate(null, 0, ItemState.FINISH_DELETE)
        }
    }

    fun initialization() {
        viewModelScope.launch {
            val container = AppContainer.getInstance(getApplication())
            val allIdsAndTimes = container.reportDao.idPairs
            for (idPair in allIdsAndTimes) {
                val reportEntity = container.reportDao.findByIds(idPair[0], idPair[1])
                // Ids whose lookup returns null are skipped, with no event and no pause.
                if (reportEntity != null) {
                    mutableItems.value = ReportItemUpdate(
                        reportEntity,
                        reportEntity.time,
                        ItemState.ADD_ITEM
                    )
                    delay(100)
                }
            }
        }
    }
}
