/*
 * Writes log strings to LogsRepository from a foreground service. enqueue or enqueueLog puts the
 * string into an Intent and starts the service, as a foreground service on Android O and later.
 * onCreate takes the repository from the application and posts a notification so the service can
 * run in the foreground. onStartCommand then writes each string on a background IO coroutine.
 */
package com.zalneren.callsautoresponder.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import app.repository.LogsRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import logging.Logger

class WriteLogService : Service() {
    /**
     * SupervisorJob keeps one failing write from cancelling the scope and the writes launched
     * after it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var notificationHandler: NotificationHandler? = null
    private var logStore: LogsRepository? = null

    companion object Launcher {
        @JvmStatic
        fun enqueueLog(context: Context?, logString: String?) {
            enqueue(context, logString)
        }

        fun stop(context: Context) {
            Logger.info("WriteLogService", "stopService")
            context.stopService(Intent(context, WriteLogService::class.java))
        }

        internal fun getLogStore(service: WriteLogService): LogsRepository? {
            return service.logStore
        }

        private fun startCompat(context: Context, intent: Intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun enqueue(context: Context?, logString: String?) {
            // A null context drops the log string silently.
            if (context != null) {
                val intent = Intent(context, WriteLogService::class.java)
                intent.putExtra("log_string", logString);
                startCompat(context, intent)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        logStore = CallsAutoresponderApplication.getInstance()!!.logsRepository
        notificationHandler = NotificationHandler.companion.getInstance(applicationContext)
        val event = notificationHandler?.showDebugNotification()
        if (event != null) {
            // From Android 14, startForeground needs a foreground service type, and data sync is
            // given here. If no notification event comes back, startForeground is not called at
            // all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(
                    event.id,
                    event.notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                startForeground(event.id, event.notification)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val logString = intent.getStringExtra("log_string")
            scope.launch {
                // Each write runs in its own coroutine on the IO dispatcher. Strings from calls
                // made close together may therefore be added in a different order from the one
                // they were enqueued in.
                getLogStore(this@WriteLogService)?.addLog(logString!!)
            }
        }
        // If the process is killed, the service is not restarted, so pending strings are not
        // redelivered.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
    }
}
