/*
 * Backs up and restores the app's SQLite database through the Google Drive appDataFolder space,
 * and reports each outcome to observers as a LiveData event. initGoogleAccount must run first to
 * build the Drive client, because restoreAppData and storeAppData dereference it with !!, while
 * searchAppData treats a missing client as an empty folder. storeAppData uploads the database and
 * then deletes every other appDataFolder file, so only the new backup is kept. restoreAppData
 * downloads each file with the backup name over the local database. Both store and restore close
 * the database before touching its file and reopen it in a finally block.
 */
package app.viewmodel2

import android.app.Application
import android.content.Context
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.core.SettingsHandler
import com.zalneren.smsautoreplytextmessagefree.R
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.DateTime
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.Logger
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList

/**
 * Drive calls block, so every public action runs in this class's own IO scope. Results go out
 * through LiveData via postValue: backupResults gets search and restore events, storeResults
 * gets store events.
 */
class DbBackupViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "DbBackupViewModel"
        /** Setting holding the Drive root URL (a stand-in server); without it Google's is used. */
        const val DRIVE_SERVER_URL_KEY = "drive_server_url"

        /**
         * Returns a factory that ignores the key, the model class and the saved state, and always
         * builds a DbBackupViewModel for the given application, so the unchecked cast holds only
         * when the requested class is DbBackupViewModel or one of its supertypes.
         */
        fun createFactory(application: CallsAutoresponderApplication): AbstractSavedStateViewModelFactory {
            return object : AbstractSavedStateViewModelFactory() {
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    @Suppress("UNCHECKED_CAST")
                    return DbBackupViewModel(application) as T
                }
            }
        }
    }

    /**
     * Null until initGoogleAccount runs; after that the same client is reused for the life of the
     * view model.
     */
    private var drive: Drive? = null;
    /**
     * A private scope on the IO dispatcher, separate from the Jetpack viewModelScope property;
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val backupResults = MutableLiveData<BackupRestoreDataEvent>()
    private val storeResults = MutableLiveData<BackupStoreDataEvent>()

    fun getBackupResults(): LiveData<BackupRestoreDataEvent> {
        return backupResults
    }

    fun getStoreResults(): LiveData<BackupStoreDataEvent> {
        return storeResults
    }

    /**
     * Cancelling stops pending launches, but a call already blocked in execute runs until it
     * returns, because blocking IO does not check for coroutine cancellation.
     */
    override fun onCleared() {
        viewModelScope.cancel()
        super.onCleared()
    }

    /**
     * A linear scan that compares ids only; a null or empty list gives false. Example: a list
     * holding id "a" and a file with id "a" returns true.
     */
    private fun isExistById(fileList: ArrayList<File>?, file: File?): Boolean {
        if (fileList == null) {
            Logger.d(TAG, "isExistById: file=${file?.id} false : empty array")
            return false
        }
        fileList.forEach { item ->
            if (item.id == file!!.id) {
                Logger.d(TAG, "isExistById: file=${file.id} true")
                return true
            }
        }
        Logger.d(TAG, "isExistById: file=${file?.id} false. default.")
        return false
    }

    /**
     * Pages through appDataFolder 20 ids at a time and deletes each file whose id is not in
     * exclusions. Errors are logged and swallowed, so a failed delete ends the cleanup but never
     * reaches storeAppData.
     */
    private fun removePrevStoredFiles(exclusions: ArrayList<File>) {
        Logger.d(TAG, "removePrevStoredFiles")
        try {
            val request = drive!!
                .files().list()
                .setSpaces("appDataFolder")
                .setFields("nextPageToken, files(id)")
                .setPageSize(20)
            val deleteRequest = drive!!.files();

            do {
                val result = request.execute()
                if (result != null && result.files != null) {
                    result.files.forEach { file ->
                        Logger.d(TAG, "Found file: id=${file.id}")
                        if (!isExistById(exclusions, file)) {
                            Logger.d(TAG, "Delete from Google Drive file: id=${file.id}")
                            deleteRequest.delete(file.id).execute()
                        }
                    }
                    // Moving to the next page token drives the loop below; a null or empty token
                    // ends it after this page.
                    request.setPageToken(result.nextPageToken)
                }
            } while (request.pageToken != null && request.pageToken.length > 0)
        } catch (e: Exception) {
            Logger.e(TAG, "removePrevStoredFiles ioe=" + e.message, e)
        }
    }

    private fun restoreDataBase(file: File) {
        Logger.d(TAG, "RestoreAppDataRequestTask.restoreDataBase file: ${file.name} size=${file.getSize()}");
        val dbFile: java.io.File = CallsAutoresponderApplication.getAppContext(getApplication<Application>())
            .getDatabasePath("autoresponses.db")
        // The file is replaced only while no connection has it open; the app then reopens it.
        CallsAutoresponderDataBase.closeDatabase()
        try {
            restoreFile(file, dbFile)
        } finally {
            // Reopened even when the download fails, so a failed restore leaves the app on its
            // previous database file, because restoreFile only swaps the file in after a full
            // download.
            getApplication<CallsAutoresponderApplication>().openDatabase()
        }
    }

    /**
     * The download goes to a temporary file beside the target, which replaces the local file only
     * once complete. The stream is closed even when the download throws, and the exception reaches
     * the caller.
     */
    private fun restoreFile(file: File, filePath: java.io.File) {
        Logger.d(TAG, "restoreFile")
        // The temporary file sits in the same directory as the target, for example
        // autoresponses.db.tmp beside autoresponses.db, so the rename never moves data across
        // directories.
        val tmpFile = java.io.File(filePath.parentFile, filePath.name + ".tmp")
        var outputStream: OutputStream? = null;
        try {
            outputStream = FileOutputStream(tmpFile);
            drive!!.files().get(file.id).executeMediaAndDownloadTo(outputStream);
            outputStream.flush();
            // Closed before the rename so every byte is written first; the second close in finally
            // then does nothing for a FileOutputStream.
            outputStream.close();
            // renameTo reports failure by returning false instead of throwing, so turning false
            // into an IOException lets restoreAppData post RESTORE_ERROR.
            if (!tmpFile.renameTo(filePath)) {
                throw java.io.IOException("Could not replace ${filePath.name}")
            }
            Logger.d(TAG, "Restore file finished.");
        } finally {
            outputStream?.close();
            // After a successful rename the temporary file is gone, so this delete only clears
            // what a failed download left behind.
            tmpFile.delete()
        }
    }

    /**
     * Uploads autoresponses.db under the name serialized_autoresponses.db, which is the name
     * restoreAppData looks for. It returns the created Drive file, with only its id filled in.
     */
    private fun storeDbFile(context: Context): File {
        Logger.d(TAG, "storeDbFile");
        val app = CallsAutoresponderApplication.getInstance()
        // Closes the open database first, so no connection writes the file while it is being
        // uploaded; the app opens it again after.
        CallsAutoresponderDataBase.closeDatabase()
        val dbFile = CallsAutoresponderApplication.getAppContext(context)
            .getDatabasePath("autoresponses.db")
        Logger.d(
            TAG,
            "dbFile ${dbFile.absolutePath} exist: ${dbFile.exists()} size: ${dbFile.length()}"
        )
        try {
            return storeFile(dbFile, "serialized_autoresponses.db", "application/x-sqlite3")
        } finally {
            app?.openDatabase()
        }
    }

    /**
     * Each call creates a new Drive file rather than updating an existing one, which is why
     * removePrevStoredFiles runs afterwards. setFields("id") trims the response, so the returned
     * File carries only its id.
     */
    private fun storeFile(
        filePath: java.io.File,
        name: String,
        mimeType: String
    ): File {
        Logger.d(TAG, "storeDbFile name=$name mimeType=$mimeType filePath=$filePath")
        val metadata = File();
        metadata.setName(name)
        metadata.setMimeType(mimeType)
        metadata.setParents(
            listOf("appDataFolder")
        );
        val fileContent = FileContent(mimeType, filePath);

        val file = drive!!.files().create(metadata, fileContent)
            .setFields("id")
            .execute()
        Logger.d(TAG, "storeFile File ID: ${file.id} length=${filePath.length()}")
        return file
    }

    /**
     * The upload comes first and the cleanup second: if the upload throws, nothing is deleted.
     * After a successful upload the new file's id is the only exclusion, so every older backup is
     * removed.
     */
    private fun storeFileOnGoogleDrive(context: Context) {
        Logger.d(TAG, "storeFileOnGoogleDrive")

        val results = ArrayList<File>()

        results.add(storeDbFile(context))

        removePrevStoredFiles(results);
    }

    /**
     * Builds the client only on the first call; later calls keep that client even when they pass a
     * different credential.
     */
    fun initGoogleAccount(credential: GoogleAccountCredential?) {
        if (drive == null) {
            Logger.d(TAG, "initGoogleAccount credential:$credential")
            val transport = NetHttpTransport()
            val jsonFactory = GsonFactory.getDefaultInstance()
            drive = Drive.Builder(transport, jsonFactory, credential)
                .setApplicationName(getApplication<CallsAutoresponderApplication>().getString(R.string.app_name))
                .setRootUrl(SettingsHandler.getInstance(getApplication()).getString(DRIVE_SERVER_URL_KEY, Drive.DEFAULT_ROOT_URL))
                .build()
        }
    }

    /**
     * Lists every appDataFolder file. Each file named serialized_autoresponses.db overwrites the
     * local database and posts BACKUP_RESTORED, and each other file posts RESTORE_ERROR. Any
     * exception posts one RESTORE_ERROR and ends the loop, including a missing client or a failed
     * download. Because postValue keeps only the latest value still pending for the main thread,
     * observers may see just the last event of a page.
     */
    fun restoreAppData() {
        Logger.d(TAG, "restoreAppData")

        viewModelScope.launch {
            try {
                val request = drive!!
                    .files().list()
                    .setSpaces("appDataFolder")
                    .setFields("nextPageToken, files(id, name, mimeType, modifiedTime, size)")
                    .setPageSize(20)

                do {
                    val result = request.execute()
                    result.files.forEach { file ->
                        val name = file.name
                        val mimeType = file.mimeType
                        val modifiedTime = file.modifiedTime
                        val id = file.id
                        val size = file.getSize()
                        Logger.d(
                            TAG,
                            "Found file:${name} mimeType=${mimeType} modifiedTime=${modifiedTime} id=${id} size=${size}"
                        )
                        // When several files match, each one is restored in list order, so the
                        // last one downloaded ends up as the local database.
                        if (file.name == "serialized_autoresponses.db") {
                            restoreDataBase(file);

                            backupResults.postValue(
                                BackupRestoreDataEvent(
                                    BackupRestoreState.BACKUP_RESTORED, null, null, null
                                )
                            )
                        } else {
                            Logger.d(TAG, "File NOT DB. Skipped.");

                            backupResults.postValue(
                                BackupRestoreDataEvent(
                                    BackupRestoreState.RESTORE_ERROR, null, null, null
                                )
                            );
                        }
                    }
                    request.setPageToken(result.nextPageToken)
                } while (request.pageToken != null && request.pageToken.length > 0)
            } catch (e: Exception) {
                Logger.e(TAG, "restoreAppData catch Exception: " + e.message, e)
                backupResults.postValue(
                    BackupRestoreDataEvent(
                        BackupRestoreState.RESTORE_ERROR, null, null, null
                    )
                )
            }
        }
    }

    /**
     * Posts BACKUP_FOUND with the total size of all listed files and the modifiedTime of the first
     * file seen. With no client or no files, the event carries a null time and a size of 0. No
     * page token is set inside the loop, so it reads one page of at most 20 files. Example: two
     * files of 100 and 50 bytes give backupSize 150.
     */
    fun searchAppData() {
        Logger.d(TAG, "searchAppData")
        viewModelScope.launch {
            try {
                var backupTime: DateTime? = null;
                var backupSize: Long = 0;
                val request = drive
                    ?.files()?.list()
                    ?.setSpaces("appDataFolder")
                    ?.setFields("nextPageToken, files(id, name, mimeType, modifiedTime, size)")
                    ?.setPageSize(20)

                do {
                    val result = request?.execute()
                    if (result != null) {
                        result.files.forEach { file ->
                            val name = file.name
                            val crTime = file.createdTime
                            val size = file.getSize()
                            Logger.d(TAG, "Found file: ${name} crTime=${crTime} size=${size}");
                            if (backupTime == null) {
                                backupTime = file.modifiedTime;
                            }
                            backupSize += file.getSize();
                        }
                    }
                } while ((request?.pageToken != null && request.pageToken?.length?.let { it > 0 } == true))

                Logger.d(TAG, "searchFilesInAppDataFolder backupTime=$backupTime backupSize=$backupSize")

                backupResults.postValue(
                    BackupRestoreDataEvent(
                        BackupRestoreState.BACKUP_FOUND, backupTime, backupSize, null
                    )
                );
            } catch (e: UserRecoverableAuthIOException) {
                Logger.e(TAG, "searchFilesInAppDataFolder catch UserRecoverableAuthIOException: " + e.message, e)
                backupResults.postValue(
                    BackupRestoreDataEvent(
                        BackupRestoreState.AUTH_IO_ERROR, null, null, e
                    )
                );
            } catch (e: Exception) {
                Logger.e(TAG, "searchFilesInAppDataFolder catch Exception: " + e.message, e)
                backupResults.postValue(
                    BackupRestoreDataEvent(
                        BackupRestoreState.ERROR, null, null, null
                    )
                )
            }
        }
    }

    /**
     * Posts BACKUP_STORED once the upload succeeds, even if the cleanup of old files failed,
     * because removePrevStoredFiles swallows its own errors. An auth failure during the upload
     * reaches the AUTH_IO_ERROR branch.
     */
    fun storeAppData() {
        Logger.d(TAG, "storeAppData")
        viewModelScope.launch {
            try {
                storeFileOnGoogleDrive(getApplication<Application>())

                storeResults.postValue(
                    BackupStoreDataEvent(
                        BackupStoreState.BACKUP_STORED, null
                    )
                )
            } catch (e: UserRecoverableAuthIOException) {
                Logger.e(TAG, "storeFileOnGoogleDrive UserRecoverableAuthIOException: " + e.message, e)
                storeResults.postValue(
                    BackupStoreDataEvent(
                        BackupStoreState.AUTH_IO_ERROR, e
                    )
                )
            } catch (e: Exception) {
                Logger.e(TAG, "storeFileOnGoogleDrive exception: " + e.message, e)
                storeResults.postValue(
                    BackupStoreDataEvent(
                        BackupStoreState.ERROR, null
                    )
                )
            }
        }
    }

    /**
     * Runs on the IO scope; after all profiles are turned off, the current profile id is set to
     * -1.
     */
    fun turnOffAllProfiles() {
        Logger.d(TAG, "turnOffAllProfiles")
        viewModelScope.launch {
            val app = getApplication<CallsAutoresponderApplication>()
            app.deviceProfileLookup.turnOffAllProfiles()
            app.activeProfileHolder.setCurrentProfileId(-1)
        }
    }
}
