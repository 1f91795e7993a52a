/*
 * Keeps a list of per-contact personalized messages in step with the database and streams each
 * change to observers as a single ContactItemUpdate through one LiveData. Each public method
 * launches a coroutine in viewModelScope that first writes through the DAOs of the shared
 * AppContainer and then posts ADD_ITEM, REMOVE_ITEM, UPDATE_ITEM or FINISH_DELETE updates.
 * Observers therefore rebuild their list step by step rather than receiving whole snapshots.
 */
package com.zalneren.callsautoresponder.viewmodel

import database.AppContainer
import database.ContactNameResolver
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalneren.callsautoresponder.data.ContactData
import items.ContactItemUpdate
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PersonalizedListViewModel(application:Application): AndroidViewModel(application){
    private val dbHandler = AppContainer.getInstance(getApplication())
    /**
     * Carries single-item changes, not the whole list, so observers must apply each update to
     * their own copy.
     */
    private val listData=MutableLiveData<ContactItemUpdate>()

    private fun extractContactIds(items:ArrayList<ContactData>): ArrayList<Long>{
        val res=ArrayList<Long>()
        for(item in items){
            res.add(item.id)
        }
        return res
    }

    /**
     * Inserts only when containsContact finds no matching row, so a contact repeated within one
     * call or across calls gets no second row and no second ADD_ITEM. The posted item carries the
     * id returned by insertContact, with the message as its phoneLabel.
     */
    private fun addItemIfAbsent(
        name: String,
        phoneType: Int,
        displName: String,
        phoneLabel: String
    ) {
        if(!dbHandler.contactDao().containsContact(name, phoneType, 2,false)) {
            val contactId=dbHandler.contactDao().insertContact(phoneType, 2, name, displName, phoneLabel)
            val data = ContactData(contactId,name, displName)
            data.phoneLabel = phoneLabel
            listData.postValue(ContactItemUpdate(data, data.id, ItemState.ADD_ITEM))
        }
    }

    fun getDbHandler():AppContainer{
        return dbHandler
    }

    fun getListData():LiveData<ContactItemUpdate> {
        return listData
    }

    /**
     * Each entry from getContactsOfGroup is read by position: element 0 becomes the name key and
     * element 1 the display name. refreshGroup runs once, only after the whole loop has finished.
     */
    fun addPersonalizedMessage(phoneType:Int,groupId:Long,personalizedMessage:String){
        viewModelScope.launch {
            val groupContacts= ContactNameResolver.getInstance(getApplication()).getContactsOfGroup(groupId,null)
            for(contact in groupContacts){
                addItemIfAbsent(contact[0],phoneType,contact[1],personalizedMessage)
                // postValue keeps only the latest pending value until the main thread delivers it.
                // The pause stops consecutive updates from overwriting each other before an
                // observer sees them.
                delay(100L)
            }
            dbHandler.contactDao().refreshGroup(getApplication(),phoneType,2)
        }
    }

    fun addPersonalizedMessage(phoneType:Int,contactLookups:Array<String>,contactsDisplNames:Array<String>,personalizedMessage:String){

        viewModelScope.launch {
            // contactLookups and contactsDisplNames are paired by index, so contactsDisplNames
            // must be at least as long as contactLookups.
            for (i in contactLookups.indices) {
                addItemIfAbsent(
                    contactLookups[i], phoneType,
                    contactsDisplNames[i], personalizedMessage
                )
                delay(100L)
            }
            dbHandler.contactDao().refreshGroup(getApplication(),phoneType,2)
        }
    }

    fun deleteItemsById(markForDeleteData: ArrayList<ContactData>) {
        viewModelScope.launch {
            val idsToDelete=extractContactIds(markForDeleteData)
            // All rows are removed in one DAO call before any REMOVE_ITEM is posted, so the
            // database is already updated while observers are still receiving the removals.
            dbHandler.contactDao().deleteByIds(idsToDelete)
            for (item in markForDeleteData) {
                listData.postValue(ContactItemUpdate(item, item.id, ItemState.REMOVE_ITEM))
                delay(100L)
            }
            // Posted even for an empty input, with null data and id 0, as the signal that the
            // removal sequence is over.
            listData.postValue(ContactItemUpdate(null, 0, ItemState.FINISH_DELETE))
        }

    }

    fun editPersonalizedMessage(data: ContactData,message:String) {
        viewModelScope.launch {
            dbHandler.messageDao().updateMessage(data.phoneType,2,message)
            data.phoneLabel=message
            // The same ContactData instance is changed and posted again, so anyone already holding
            // it sees the new label.
            listData.postValue(ContactItemUpdate(data,data.id, ItemState.UPDATE_ITEM))
        }
    }

    fun initialization(statusId: Int?, listType: Int?) {
        viewModelScope.launch {
            val dbHandler = AppContainer.getInstance(getApplication())
            // If either argument is null, nothing is loaded and no update is posted.
            if (statusId != null && listType != null) {
                val contactList=dbHandler.getContactsDataByStatus(statusId, listType)
                for (contact in contactList) {
                    listData.postValue(ContactItemUpdate(contact,contact.id,ItemState.ADD_ITEM))
                    delay(100L)
                }
            }
        }
    }
}
