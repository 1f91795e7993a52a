package com.zalneren.callsautoresponder.db

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * SQL read access to the app's Room database, for SentListContentProvider's queries.
 */
class DataManager private constructor(private val context: Context) {

    fun getDatabase(): SupportSQLiteDatabase =
        CallsAutoresponderDataBase.getDatabase(context, CoroutineScope(SupervisorJob())).openHelper.readableDatabase

    companion object {
        private var instance: DataManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DataManager =
            instance ?: DataManager(context.applicationContext ?: context).also { instance = it }
    }
}
