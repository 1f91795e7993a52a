/*
 * Writes two kinds of comma-separated exports to a content Uri: one row per sent message for a
 * given profile and run, or one row of per-channel sent counts per profile summary. Each public
 * entry point moves to Dispatchers.IO and calls its writer. The writer opens the Uri in write
 * mode, builds a localized header and then one row at a time in a reused StringBuilder, and writes
 * each row to the stream. Progress is published through statusLiveData as START, PROGRESS, FINISH
 * or ERROR. The companion supplies the shared date formatter and a factory that builds the model
 * from the application's repository.
 */
package app.viewmodel2

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.contacts.model.SendingMessagesCounts
import app.contacts.model.SendingMessagesData
import logging.Logger
import app.core.UiConst
import app.core.UiUtils
import app.db.convert.ContactNames
import app.repository.SendingMessagesRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.screen.ReportsDetailList
import com.zalneren.smsautoreplytextmessagefree.R
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The application serves both as the Context for string resources and contact lookups and as the
 * source of the contentResolver that opens the output Uri.
 */
class ExportLogViewModel(private val application: Application,
                         private val repository: SendingMessagesRepository): AndroidViewModel(application) {

    private val TAG = "ExportLogViewModel"

    /**
     * This starts in NONE so observers get a value before any export runs; the writers use
     * postValue because they run on an IO thread.
     */
    private val _statusLiveData = MutableLiveData(ExportLogDataEvent(ExportLogState.NONE, null, null))

    val statusLiveData: LiveData<ExportLogDataEvent>
        get() = _statusLiveData

    /**
     * Failures do not reach the caller: the writer catches them and reports them as an ERROR
     * event, so callers should watch statusLiveData rather than the return value.
     */
    suspend fun exportDetailLogs(filePath: String, profileId: Int, runId: Int) =
        withContext(Dispatchers.IO) {
        Logger.debug(TAG, "exportDetailLogs fileName:$filePath profileId:$profileId runId:$runId")
            writeDetailLogFile(filePath, profileId, runId)
    }

    suspend fun exportGeneralLogs(filePath: String) =
        withContext(Dispatchers.IO) {
        Logger.debug(TAG, "exportGeneralLogs fileName:$filePath")
            writeGeneralLogFile(filePath)
    }

    /**
     * The column order here must match appendDetailRow: date, contact, phone, send type and
     * status, which is five columns with no trailing comma.
     */
    private fun writeDetailHeader(context: Context, stringBuilder: StringBuilder) {
        val resources = context.resources
        stringBuilder.append(resources.getString(R.string.title_date)).append(",")
        stringBuilder.append(resources.getString(R.string.title_contact)).append(",")
        stringBuilder.append(resources.getString(R.string.title_phone)).append(",")
        stringBuilder.append(resources.getString(R.string.title_send_type)).append(",")
        stringBuilder.append(resources.getString(R.string.title_status)).append(UiConst.NEWLINE)
    }

    /**
     * Nineteen titles, each followed by a comma, so the line ends in a trailing comma;
     * appendGeneralRow writes nineteen fields the same way, which keeps header and rows aligned.
     */
    private fun writeGeneralHeader(context: Context, stringBuilder: StringBuilder) {
        val resources = context.resources
        stringBuilder.append(resources.getString(R.string.title_details_log_status)).append(",")
        stringBuilder.append(resources.getString(R.string.title_start_date)).append(",")
        stringBuilder.append(resources.getString(R.string.title_end_date)).append(",")
        stringBuilder.append(resources.getString(R.string.title_sms_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_whatsapp_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_whatsapp_business_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_facebook_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_google_voice_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_hangouts_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_instagram_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_telegram_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_linkedin_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_viber_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_skype_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_line_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_kakao_talk_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_signal_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_discord_sent)).append(",")
        stringBuilder.append(resources.getString(R.string.title_ms_teams_sent)).append(",")
        stringBuilder.append(UiConst.NEWLINE)
    }

    private suspend fun writeDetailLogFile(fileName: String,
                                           profileId: Int,
                                           runId: Int) {
        val stringBuilder = StringBuilder()
        var pfd: ParcelFileDescriptor? = null
        var fileOutputStream: FileOutputStream? = null
        try {
            // START is posted before the Uri is opened, so a failure to open still gives observers
            // START followed by ERROR.
            _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.START, null, null))

            // If the resolver returns no descriptor, the FileOutputStream constructor is given
            // null and throws, and the catch block turns that into ERROR.
            pfd = application.contentResolver.openFileDescriptor(Uri.parse(fileName), "w")
            fileOutputStream = FileOutputStream(pfd?.fileDescriptor)

            // The header is only buffered here and reaches the file together with the first row;
            // when the repository returns no messages the loop never runs, so nothing is written.
            writeDetailHeader(application, stringBuilder)

            // Progress 1 marks that work has begun before any rows are loaded, and the 200 ms
            // delay suspends before the repository query.
            _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.PROGRESS, 1, null))
            delay(200)

            val sendingMessagesArr = repository.getSendingMessages(profileId, runId)
            Logger.debug(TAG, "exportDetailsLog to $fileName sendingMessagesArr ${sendingMessagesArr.size}")
            var index = 0

            for (next in sendingMessagesArr) {
                Logger.debug(TAG, "export next $next")
                index++
                appendDetailRow(application, next, stringBuilder)
                fileOutputStream?.write(stringBuilder.toString().toByteArray())
                // Clearing the builder after each write keeps only one row in memory, however many
                // messages there are.
                stringBuilder.delete(0, stringBuilder.length)

                // Integer percentage of rows done; with 3 rows it goes 33, 66, 100. The size is at
                // least 1 inside the loop, so there is no division by zero.
                val progress = (index * 100) / sendingMessagesArr.size
                _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.PROGRESS, progress, null))
            }
            Logger.info(TAG, "exportDetailsSentLogs finished")
            _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.FINISH, null, null))
        } catch (ex: Exception) {
            Logger.error(TAG, "exportDetailsLog write log exception=${ex.message}", ex)
            // The message may be null, in which case observers get ERROR with no text.
            _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.ERROR, null, ex.message))
        } finally {
            // errors while closing are ignored
            runCatching {
                // The stream is closed before the descriptor it was built on; both run inside one
                // runCatching, so a close failure never replaces the result already posted.
                fileOutputStream?.close()
                pfd?.close()
            }
            Logger.debug(TAG, "stop export")
        }
    }

    private suspend fun writeGeneralLogFile(fileName: String) {
        Logger.debug(TAG, "exportGeneralLogProcess fileName:$fileName")
        val stringBuilder = StringBuilder()
        var pfd: ParcelFileDescriptor? = null
        var fileOutputStream: FileOutputStream? = null
        try {
            _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.START, null, null))

            // This follows the same open, header, progress and per-row write sequence as
            // writeDetailLogFile, with summary rows instead of message rows.
            pfd = application.contentResolver.openFileDescriptor(Uri.parse(fileName), "w")
            fileOutputStream = FileOutputStream(pfd?.fileDescriptor)

            writeGeneralHeader(application, stringBuilder)

            _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.PROGRESS, 1, null))
            delay(200)

            // Each element holds one profile's name, its start and end times and a sent count per
            // channel.
            val sendingMessagesArr = repository.getSendingMessageCounts()
            Logger.debug(TAG, "exportGeneralLogs to $fileName sendingMessagesArr ${sendingMessagesArr.size}")
            var index = 0

            for (next in sendingMessagesArr) {
                Logger.debug(TAG, "export next $next")
                index++
                appendGeneralRow(next, stringBuilder)
                fileOutputStream?.write(stringBuilder.toString().toByteArray())
                stringBuilder.delete(0, stringBuilder.length)

                // This uses the same percentage as the detail export; for example, 4 summaries
                // post 25, 50, 75 and 100.
                val progress = (index * 100) / sendingMessagesArr.size
                _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.PROGRESS, progress, null))
            }

            Logger.info(TAG, "exportSentLogs finished")
            _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.FINISH, null, null))
        } catch (e: Exception) {
            Logger.error(TAG, "exportSentLogs write log exception=${e.message}", e)
            _statusLiveData.postValue(ExportLogDataEvent(ExportLogState.ERROR, null, e.message))
        } finally {
            // errors while closing are ignored
            runCatching {
                fileOutputStream?.close()
                pfd?.close()
            }
            Logger.debug(TAG, "stop export")
        }
    }

    /**
     * When the stored display name is empty, the contact name is looked up by phone number; if
     * that also finds nothing, the contact column is left empty but its comma is still written, so
     * the column count stays at five.
     */
    private fun appendDetailRow(context: Context, item: SendingMessagesData, stringBuilder: StringBuilder) {
        val sendingTime = item.sendingTime
        val contactPhone = item.phoneNumber
        val status = item.status
        var name = item.displayName
        if (TextUtils.isEmpty(name)) {
            val findName = ContactNames.findName(context, contactPhone)
            if (findName != null) {
                name = findName
            }
        }
        val sendType = item.sendType
        stringBuilder.append(dateFormat.format(sendingTime)).append(",")
        if (!TextUtils.isEmpty(name)) {
            // Only the name goes through csvField; the phone, type label and status text are
            // appended as they are.
            stringBuilder.append(UiUtils.helpers.csvField(name.toString()))
        }
        stringBuilder.append(",")
        stringBuilder.append(contactPhone).append(",")
        // The send type is mapped to a string resource by ReportsDetailList, so the column shows a
        // localized label rather than the raw value.
        val label = context.getString(ReportsDetailList.getTypeLabelRes(sendType))
        stringBuilder.append(label).append(",")
        // UiUtils turns the stored status value into display text in the current locale.
        stringBuilder.append(UiUtils.helpers.getSentStatusText(context, status))
        stringBuilder.append(UiConst.NEWLINE)
    }

    /**
     * The start and end times are epoch milliseconds wrapped in Date; the counts are appended as
     * numbers, in the same channel order as writeGeneralHeader.
     */
    private fun appendGeneralRow(item: SendingMessagesCounts, stringBuilder: StringBuilder) {
        stringBuilder.append(item.profileName).append(",")
        stringBuilder.append(dateFormat.format(Date(item.startSendingTime))).append(",")
        stringBuilder.append(dateFormat.format(Date(item.endSendingTime))).append(",")
        stringBuilder.append(item.smsCount).append(",")
        stringBuilder.append(item.whatsCount).append(",")
        stringBuilder.append(item.whatsBusinessCount).append(",")
        stringBuilder.append(item.facebookCount).append(",")
        stringBuilder.append(item.googleVoiceCount).append(",")
        stringBuilder.append(item.hangoutsCount).append(",")
        stringBuilder.append(item.instagramCount).append(",")
        stringBuilder.append(item.telegramCount).append(",")
        stringBuilder.append(item.linkedInCount).append(",")
        stringBuilder.append(item.viberCount).append(",")
        stringBuilder.append(item.skypeCount).append(",")
        stringBuilder.append(item.lineCount).append(",")
        stringBuilder.append(item.kakaoTalkCount).append(",")
        stringBuilder.append(item.signalCount).append(",")
        stringBuilder.append(item.discordCount).append(",")
        stringBuilder.append(item.msTeamsCount).append(",")
        stringBuilder.append(UiConst.NEWLINE)
    }

    companion object Factory {
        /**
         * One formatter is shared by every instance: 24-hour time, then day, short month name in
         * the default locale, and two-digit year.
         */
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("HH:mm dd MMM yy")
        /**
         * The returned factory ignores key, modelClass and the SavedStateHandle, and every request
         * yields an ExportLogViewModel backed by the application's sendingMessagesRepository.
         */
        fun createFactory(application: CallsAutoresponderApplication): AbstractSavedStateViewModelFactory {
            return object: AbstractSavedStateViewModelFactory() {
                override fun <T: ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                    return ExportLogViewModel(application, application.sendingMessagesRepository) as T
                }
            }
        }
    }
}
