/*
 * Starts or stops profiles when Bluetooth devices connect or disconnect, and offers a blocking
 * check of whether any named device is connected. On connect, a background coroutine looks up a
 * profile id by device name. On disconnect, the currently active profile id is used together with
 * the device name. isAnyDeviceConnected first checks that a headset is connected. It then binds
 * the A2DP proxy and waits on a latch until the asynchronous listener has reported the connected
 * devices.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import java.util.concurrent.CountDownLatch

/**
 * This class receives broadcast intents for Bluetooth device connection/disconnection events
 */
class BluetoothBroadcastReceiver : BroadcastReceiver() {

    /**
     * The IO dispatcher keeps the lookups off the broadcast thread. SupervisorJob keeps one failed
     * launch from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private fun startBluetoothActivation(context: Context, deviceName: String) {
            scope.launch{
                var application = CallsAutoresponderApplication.getInstance()
                // If the application instance or the lookup yields null, no profile is started.
                var profileId :Int? = application?.deviceProfileLookup?.getProfileIdByDevice(deviceName)
                Logger.log(TAG, "startByBluetoothActivation deviceName:$deviceName profileId:$profileId")
                if (profileId!=null) {
                    ProfileController.startByBluetoothActivation(context, profileId)
                }
            }
        }

    private fun startBluetoothDeactivation(context: Context, deviceName: String) {
        scope.launch{
            var application = CallsAutoresponderApplication.getInstance()
            // The profile to stop is the currently active one, not one looked up by device. The
            // device name is only passed along.
            var profileId :Int? = application?.activeProfileHolder?.getCurrentProfileId()
            if (profileId != null) {
                ProfileController.stopWorkingByDevice(context, profileId, deviceName)
            }
        }
    }

    /**
     * Process intents with Bluetooth connect/disconnect action types.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null)
            return
        val action = intent.action
        // A null or empty action, or a null context, ends processing without any action.
        if (action != null && action.isNotEmpty() && context != null) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            Logger.log(TAG, "onReceive BluetoothBroadcast action=$action DEVICE name " + device?.name)
            if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
                // A missing device extra or a device with no name is ignored, on both the connect
                // and the disconnect path.
                device?.name?.let { deviceName ->
                     startBluetoothActivation(context, deviceName)
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
                device?.let{
                    device.name?.let {deviceName ->
                        startBluetoothDeactivation(context, deviceName)
                    }
                }
            }
        }
    }

    companion object checker {
        private const val TAG = "BluetoothBroadcastReceiver"

        private fun queryConnectedDevices(context: Context, deviceNames: Array<String>): Boolean {
            // found is set inside the listener callback and read after latch.await(), and the
            // latch orders that write before the read.
            var found = false
            // Count 1 is released by whichever comes first: the A2DP connect callback or a
            // disconnect callback.
            var latch = CountDownLatch(1)
            var bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            var serviceListener = object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    // Only the A2DP proxy counts the latch down here; callbacks for other profiles
                    // leave the wait running.
                    if (profile == BluetoothProfile.A2DP) {
                        val a2dp = proxy as BluetoothA2dp
                        try {
                            var devicesList: List<BluetoothDevice>? = a2dp.connectedDevices
                            if ((!devicesList.isNullOrEmpty())) {
                                for (device in devicesList!!) {
                                    Logger.log(TAG, "DEVICE ${device.name} CONNECTED")
                                    // Matching is by exact device name, so a device whose name is
                                    // null never matches.
                                    if (deviceNames.contains(device.name)){
                                        found = true
                                        Logger.log(TAG, "DEVICE CONNECTED")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(TAG, "onServiceConnected exception:${e.message}")
                        }
                        if (!found)
                            Logger.log(TAG, "DEVICE NOT CONNECTED")
                        // The proxy is closed before the latch is released, so it is closed by the
                        // time the caller resumes.
                        bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, proxy)
                        latch.countDown()
                    }
                }

                override fun onServiceDisconnected(profile: Int) {
                    latch.countDown()
                }
            }
            // If the proxy request is refused, no callback will come, so the method returns false
            // without waiting.
            if (!bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP))
                return false
            // Wait until the A2DP proxy has reported its connected devices
            try {
                // There is no timeout, so the calling thread blocks until a listener callback
                // counts down.
                latch.await()
            } catch (e: InterruptedException) {
                // On interrupt, the method still returns found as it stands at that moment.
                Logger.error(
                    TAG, "sendGetByteArrayRequestSynchrony InterruptedException: ${e.message}"
                )
            }
            return found
        }

        /**
         * Returns true only if all of these hold: the adapter exists and is enabled, the HEADSET
         * profile is connected, the names are non-empty, and A2DP lists a device with one of those
         * names. For example, a connected headset with null names gives false.
         */
        fun isAnyDeviceConnected(context: Context, deviceNames: Array<String>?): Boolean {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled && bluetoothAdapter.getProfileConnectionState(
                    BluetoothProfile.HEADSET
                ) == BluetoothProfile.STATE_CONNECTED) {
                if (!deviceNames.isNullOrEmpty()) {
                    return queryConnectedDevices(context, deviceNames)
                }
            }
            return false
        }
    }
}
