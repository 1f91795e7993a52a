/*
 * Exports the app's sending records to a CSV file at a content Uri chosen by the caller, and
 * reports progress through broadcasts. Callers start it with startGeneralExport or
 * startDetailExport in the companion object. onStartCommand enters the foreground, reads the
 * action and extras, and launches one coroutine on the shared IO scope. That coroutine writes a
 * header, then one row per repository record, writing each row to the stream as it is built.
 * Broadcasts go out in order: EXPORT_START, then EXPORT_PROGRESS values, then EXPORT_FINISHED or
 * EXPORT_ERROR, after which the streams are closed and the notification removed.
 */
package com.zalneren.callsautoresponder.service

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.text.TextUtils

import androidx.core.content.ContextCompat
import app.contacts.model.SendingMessagesCounts
import app.contacts.model.SendingMessagesData
import app.core.UiConst
import app.core.UiUtils
import app.db.convert.ContactNames

import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.screen.ReportsDetailList
import com.zalneren.callsautoresponder.screen.ReportsList
import com.zalneren.smsautoreplytextmessagefree.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import logging.Logger

import notification.NotificationHelper

import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class ExportLogsService : Service() {
    /**
     * The SupervisorJob keeps an exception that escapes one export coroutine from cancelling other
     * exports launched in the same scope, and Dispatchers.IO keeps file and repository work off
     * the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * The service is only started, never bound, so it returns no binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        Logger.debug("ExportLogsService", "onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Logger.debug("ExportLogsService","onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug("ExportLogsService","onStartCommand")
        // This runs before the action is read, so startForeground is called for every start,
        // including a null intent or an unknown action, as a service launched with
        // startForegroundService must do. Notification id 1 is used for both kinds of export.
        startForeground(1, NotificationHelper.getInstance(applicationContext).createForegroundNotification(ReportsList::class.java))

        val action = intent?.action
        Logger.debug("ExportLogsService", "onStartCommand action:$action")
        // The file name is a Uri string that is parsed inside the export coroutine. With a null
        // intent the action is null and neither branch runs.
        val fileName = intent?.getStringExtra("fileName")
        if(action == "export_general_log") {
            exportGeneralLog(fileName)
        } else if (action == "export_detail_log") {
            // A missing profileId or runId arrives as -1 and is passed to the repository
            // unchanged.
            exportDetailsLog(fileName, intent!!.getIntExtra("profileId", -1),
                intent.getIntExtra("runId", -1)
            )
        }
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // it kills the process.
        return START_NOT_STICKY
    }

    /**
     * Returns at once and does all the work in a coroutine. pfd and fd are declared outside the
     * coroutine so that the finally block can close whichever of them was opened.
     */
    private fun exportDetailsLog(fileName: String?, profileId:Int, runId:Int) {
        val repo = (application as CallsAutoresponderApplication).sendingMessagesRepository
        var pfd: ParcelFileDescriptor? = null
        var fd: FileOutputStream? = null
        val logLineBuilder = java.lang.StringBuilder()
        scope.launch {
            try {
                broadcastStart()
                // Mode "w" opens the target for writing. Any failure here, in the query or in a
                // write reaches the catch block and becomes an EXPORT_ERROR broadcast.
                pfd = applicationContext.contentResolver.openFileDescriptor(Uri.parse(fileName), "w")
                fd = FileOutputStream(pfd?.fileDescriptor)
                writeDetailsHeader(applicationContext, logLineBuilder)
                // A progress of 1 is sent once the header is built, and the coroutine then
                // suspends for 200 ms before querying. The header text is still in the builder and
                // is written together with the first row.
                broadcastProgress(1)
                delay(200)
                // Loads the records for this one profile and run.
                val sendingMessagesArr = repo.getSendingMessages(profileId, runId)
                Logger.debug("ExportLogsService", "exportDetailsLog to $fileName sendingMessagesArr ${sendingMessagesArr.size}")
                var count = 0
                sendingMessagesArr.forEach {
                    count++
                    Logger.debug("ExportLogsService", "export next $it")
                    appendSentLogRow(applicationContext, it, logLineBuilder)
                    fd?.write(logLineBuilder.toString().toByteArray(Charsets.UTF_8))
                    // Clearing the builder after each write means the next write carries only the
                    // next row. Without it, the header and earlier rows would be written again.
                    logLineBuilder.delete(0, logLineBuilder.length)
                    // Multiplying before dividing keeps integer precision. For example, with 3
                    // rows the values are 33, 66 and 100. With no rows the loop body never runs,
                    // so there is no division by zero, but the header is never written either.
                    val progress = count * 100/ sendingMessagesArr.size
                    broadcastProgress(progress)
                }
                Logger.info("ExportLogsService", "exportDetailsSentLogs finished")
                broadcastFinished()
            } catch (e: Exception) {
                Logger.error("ExportLogsService", "exportDetailsLog write log exception=${e.message}", e)
                broadcastError(e)
            } finally {
                // The stream is closed before its descriptor. Close errors are swallowed so that
                // stopForeground still runs.
                try {
                    fd?.close()
                    pfd?.close()
                } catch (e: Throwable) {
                    // errors while closing are ignored
                }
                // Passing true also removes the foreground notification.
                stopForeground(true)
                Logger.debug("ExportLogsService", "stop export")
            }
        }
    }

    /**
     * Builds the detail header: date, contact, phone, an optional keyword column, send type and
     * status. It has no trailing comma, and appendSentLogRow must produce the same columns in the
     * same order.
     */
    private fun writeDetailsHeader(context: Context, logLineBuilder: java.lang.StringBuilder) {
        val res = context.resources
        logLineBuilder.append(res.getString(R.string.title_date))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_contact))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_phone))
        logLineBuilder.append(",")
        if(UiConst.hasKeywords(context)) {
            logLineBuilder.append(res.getString(R.string.title_keyword))
            logLineBuilder.append(",")
        }
        logLineBuilder.append(res.getString(R.string.title_send_type))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_status))
        logLineBuilder.append(UiConst.NEWLINE)
    }

    /**
     * Appends one CSV row for a single sent record to the builder. If the stored display name is
     * null or empty, the name is looked up by phone number through ContactNames.findName.
     */
    private fun appendSentLogRow(context: Context, sentLog: SendingMessagesData,
                                 logLineBuilder: java.lang.StringBuilder) {
        val sentStamp = sentLog.getSendingTime()
        val phone = sentLog.getPhoneNumber()
        val status = sentLog.getStatus()
        // The keyword column is filled from getStatusName(), not from a keyword field.
        val keyword = sentLog.getStatusName()
        var contactName: String? = sentLog.getDisplayName()
        if (TextUtils.isEmpty(contactName)) {
            contactName = ContactNames.findName(context, phone)
        }
        val sendingType = sentLog.getSendType()

        // Uses the shared companion formatter, so the date column has the form hour:minute day
        // abbreviated-month two-digit-year.
        logLineBuilder.append(dateFormat.format(sentStamp))
        logLineBuilder.append(",")

        // Only the contact name goes through csvField. When no name is found the field stays
        // empty, but the following comma is still appended so the columns stay aligned.
        if (!TextUtils.isEmpty(contactName)) {
            logLineBuilder.append(UiUtils.helpers.csvField(contactName!!))
        }
        logLineBuilder.append(",")
        logLineBuilder.append(phone)
        logLineBuilder.append(",")
        // This must match the keyword check in writeDetailsHeader so the row keeps the same column
        // count as the header.
        if(UiConst.hasKeywords(context)) {
            logLineBuilder.append(keyword)
            logLineBuilder.append(",")
        }
        // The send type is turned into a string resource id by ReportsDetailList.getTypeLabelRes
        // and then into localized text.
        logLineBuilder.append(context.getString(ReportsDetailList.getTypeLabelRes(sendingType)))
        logLineBuilder.append(",")
        logLineBuilder.append(UiUtils.helpers.getSentStatusText(context, status))
        logLineBuilder.append(UiConst.NEWLINE)
    }


    /**
     * Follows the same open, header, rows, finish and close sequence as exportDetailsLog. The
     * differences are that the data comes from getRunStatistics and each row comes from
     * appendGeneralRow.
     */
    private fun exportGeneralLog(fileName: String?) {
        Logger.debug("ExportLogsService", "exportGeneralLogProcess fileName:$fileName")
        val repo = (application as CallsAutoresponderApplication).sendingMessagesRepository
        var pfd: ParcelFileDescriptor? = null
        var fd: FileOutputStream? = null
        val logLineBuilder = java.lang.StringBuilder()
        scope.launch {
            try {
                broadcastStart()
                pfd = applicationContext.contentResolver.openFileDescriptor(Uri.parse(fileName), "w")
                fd = FileOutputStream(pfd?.fileDescriptor)
                writeGeneralHeader(applicationContext, logLineBuilder)
                broadcastProgress(1)
                delay(200)
                // Returns one statistics record per run, not per message, so progress here counts
                // runs.
                val sendingMessagesArr = repo.getRunStatistics()
                Logger.debug("ExportLogsService", "exportGeneralLogs to $fileName sendingMessagesArr ${sendingMessagesArr.size}")
                var count = 0
                sendingMessagesArr.forEach {
                    count++
                    Logger.debug("ExportLogsService", "export next $it")
                    appendGeneralRow(it, logLineBuilder)
                    fd?.write(logLineBuilder.toString().toByteArray(Charsets.UTF_8))
                    logLineBuilder.delete(0, logLineBuilder.length)
                    val progress = count * 100/ sendingMessagesArr.size
                    broadcastProgress(progress)
                }
                Logger.info("ExportLogsService", "exportSentLogs finished")
                broadcastFinished()
            } catch (e: Exception) {
                Logger.error("ExportLogsService", "exportSentLogs write log exception=${e.message}", e)
                broadcastError(e)
            } finally {
                try {
                    fd?.close()
                    pfd?.close()
                } catch (e: Throwable) {
                    // errors while closing are ignored
                }
                stopForeground(true)
                Logger.debug("ExportLogsService", "stop export")
            }
        }
    }

    /**
     * Builds the summary header: a name column, start and end dates, then one sent-count column
     * per channel. The channels are in a fixed order that appendGeneralRow repeats exactly.
     */
    private fun writeGeneralHeader(context: Context, logLineBuilder: java.lang.StringBuilder) {
        val res = context.resources
        logLineBuilder.append(res.getString(R.string.title_details_log_status))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_start_date))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_end_date))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_sms_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_whatsapp_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_whatsapp_business_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_facebook_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_google_voice_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_hangouts_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_instagram_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_telegram_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_linkedin_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_viber_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_skype_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_line_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_kakao_talk_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_signal_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_discord_sent))
        logLineBuilder.append(",")
        logLineBuilder.append(res.getString(R.string.title_ms_teams_sent))
        logLineBuilder.append(",")
        // The header ends with a comma before the line separator, as each row from
        // appendGeneralRow does, so both have the same number of fields.
        logLineBuilder.append(UiConst.NEWLINE)
    }

    /**
     * Appends one summary row for a single run. The start and end values are read as epoch
     * milliseconds by Date(long). Counts are appended through the builder's numeric append
     * overloads, so they appear as plain digits.
     */
    private fun appendGeneralRow(sentLog: SendingMessagesCounts,
                                 logLineBuilder: java.lang.StringBuilder) {
        // The first column is the profile name, although its header string is
        // title_details_log_status.
        logLineBuilder.append(sentLog.getProfileName())
        logLineBuilder.append(",")
        logLineBuilder.append(dateFormat.format(Date(sentLog.getStartSendingTime())))
        logLineBuilder.append(",")
        logLineBuilder.append(dateFormat.format(Date(sentLog.getEndSendingTime())))
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getSmsCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getWhatsCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getWhatsBusinessCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getFacebookCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getGoogleVoiceCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getHangoutsCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getInstagramCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getTelegramCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getLinkedInCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getViberCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getSkypeCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getLineCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getKakaoTalkCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getSignalCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getDiscordCount())
        logLineBuilder.append(",")
        logLineBuilder.append(sentLog.getMsTeamsCount())
        // This trailing comma matches the one at the end of writeGeneralHeader.
        logLineBuilder.append(",")
        logLineBuilder.append(UiConst.NEWLINE)
    }


    /**
     * When the exception has no message, a generic localized error text is sent instead, so
     * receivers always get a non-null ERROR_MESSAGE.
     */
    private fun broadcastError(e: Throwable) {
        val intent = Intent()
        intent.action = "EXPORT_ERROR"
        var msg = e.message
        if(msg == null) {
            msg = applicationContext.resources.getString(R.string.export_logs_general_error)
        }
        intent.putExtra("ERROR_MESSAGE", msg)
        // Like the other broadcasts, this intent carries only an action and extras, with no
        // package or component set.
        sendBroadcast(intent)
    }

    /**
     * Values sent are 1 after the header and then count * 100 / size after each row, ending at 100
     * when rows exist.
     */
    private fun broadcastProgress(percent:Int) {
        val intent = Intent()
        intent.action = "EXPORT_PROGRESS"
        intent.putExtra("PERCENT_PROGRESS", percent)
        sendBroadcast(intent)
    }
    private fun broadcastStart() {
        val intent = Intent()
        intent.action = "EXPORT_START"
        sendBroadcast(intent)
    }

    private fun broadcastFinished() {
        val intent = Intent()
        intent.action = "EXPORT_FINISHED"
        sendBroadcast(intent)
    }


    companion object {
        /**
         * This formatter is built from a pattern alone, so month abbreviations follow the device's
         * default locale at class load. Both row builders share it.
         */
        private val dateFormat = SimpleDateFormat("HH:mm dd MMM yy")

        /**
         * Builds an explicit intent by package and class name and carries the target Uri string,
         * profile id and run id. Because it uses startForegroundService, the service must call
         * startForeground soon, which onStartCommand does first.
         */
        fun startDetailExport(context: Context, fileName:String, profileId:Int, runId:Int) {
            Logger.info("ExportLogsService", "exportGeneralLogs")
            val intent = Intent()
            intent.setComponent(
                ComponentName(
                    context.packageName, "com.zalneren.callsautoresponder.service.ExportLogsService"
                )
            )
            intent.putExtra("fileName", fileName)
            intent.putExtra("profileId", profileId)
            intent.putExtra("runId", runId)
            intent.action = "export_detail_log"
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * Here the file name may be null; exportGeneralLog receives it unchanged and parses it
         * inside its coroutine.
         */
        fun startGeneralExport(context: Context, fileName:String?) {
            Logger.info("ExportLogsService", "exportGeneralLogs")
            val intent = Intent()
            intent.setComponent(
                ComponentName(
                    context.getPackageName(),
                    "com.zalneren.callsautoresponder.service.ExportLogsService"
                )
            )
            intent.putExtra("fileName", fileName)
            intent.action = "export_general_log"
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
