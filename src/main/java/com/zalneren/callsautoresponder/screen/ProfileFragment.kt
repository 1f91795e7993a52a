/*
 * Binds one status type's profiles into a RecyclerView and turns switch changes into profile
 * actions. Switching on walks a chain that shares profileToActivate and dropAlarm: switchProfile
 * stores the profile, activateProfileAlarm decides whether the unpaid end alarm is dropped,
 * activateProfileBluetooth waits for the permission check when needed, and activateProfileEnd
 * saves or activates the profile through the view model. That view model's action result is what
 * reaches ProfileController. Purchase state arrives through the activity-scoped PurchaseViewModel
 * and through setHasDefault and setHasAlarm.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.ScheduleUtils
import app.binding.ProfileListBinding
import app.contacts.model.ProfileDetails
import app.viewmodel2.ProfileListViewModel
import app.viewmodel2.PurchaseViewModel
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.ProfileController
import com.zalneren.smsautoreplytextmessagefree.R
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The profiles of one status type (argument "type"): a row per profile with its reply status,
 * when it runs and whether it runs now. The switch turns a profile on or off through
 * ProfileController; the gear opens its settings, a tap opens it for editing, a long press shows
 * the delete buttons. The default profile and the end alarm are paid features (purchase state).
 */
open class ProfileFragment : Fragment() {

    /**
     * When true, the product-details observer shows the unlock dialog as soon as the prices
     * arrive.
     */
    @JvmField
    protected var showUnlockFunctionalityDialog = false

    /**
     * Both prices are null until the first non-empty details map, and an empty string when that
     * map has no entry for the product.
     */
    @JvmField
    protected var unlockDefaultProfilePrice: String? = null

    @JvmField
    protected var unlockAllPrice: String? = null

    /**
     * Created with the fragment, so it outlives the view; onCreateView attaches it to each new
     * RecyclerView.
     */
    @JvmField
    protected val profilesAdapter = ProfilesAdapter()

    var sharedPreferences: SharedPreferences? = null
    var parentActivity: Activity? = null

    private var binding: ProfileListBinding? = null
    /**
     * The status type to list; 1 when the argument is absent.
     */
    private var type = 1
    /**
     * Purchase flags, written only through setHasDefault and setHasAlarm; both start false, so the
     * default profile and the alarm start locked.
     */
    private var hasDefault = false
    private var hasAlarm = false
    /**
     * While true, rows show delete buttons instead of switches, and a row tap only leaves this
     * mode.
     */
    private var deleteMode = false

    // The profile being switched on while its checks run, and whether its locked alarm is dropped
    private var profileToActivate: ProfileDetails? = null
    private var dropAlarm = false

    private val viewModel: ProfileListViewModel by viewModels(factoryProducer = DefaultFactoryProvider)

    /**
     * Activity-scoped, so this fragment shares purchase state with the activity and its other
     * fragments.
     */
    private val purchaseViewModel: PurchaseViewModel by activityViewModels {
        PurchaseViewModel.newCreator(requireActivity().application as CallsAutoresponderApplication)
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created; the callback runs ActivateEndAction whatever the answer is.
     */
    private val bluetoothPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { ActivateEndAction(this)() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = activity
        sharedPreferences = CallsAutoresponderApplication.getAppPreferences(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        type = arguments?.getInt("type", 1) ?: 1
        val profilesBinding = ProfileListBinding.inflate(inflater, container, false)
        binding = profilesBinding
        profilesBinding.profilesList.layoutManager = LinearLayoutManager(requireContext())
        profilesBinding.profilesList.adapter = profilesAdapter
        return profilesBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model holds the profiles of every type; only this fragment's type reaches the
        // adapter.
        viewModel.getProfiles().observe(viewLifecycleOwner) { profiles ->
            profilesAdapter.setProfiles(profiles.filter { it.profilesData.statusType == type })
        }
        // The profile is marked active first (actionOn refuses inactive profiles), then started
        viewModel.getActionResult().observe(viewLifecycleOwner) { event ->
            event.profileId?.let { ProfileController.activateProfile(false, requireContext(), it) }
        }
        // An empty map is ignored, so prices already read are kept.
        purchaseViewModel.getProductDetailsLiveData().observe(viewLifecycleOwner) { details ->
            if (details.isNotEmpty()) {
                unlockDefaultProfilePrice = details["smsautoreply.add.one.touch.activated.status"]?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                unlockAllPrice = details["smsautoreply.all.inone"]?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                // an offer asked for before the prices came
                if (showUnlockFunctionalityDialog) {
                    showUnlockFunctionalityDialog(unlockDefaultProfilePrice, unlockAllPrice)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // PurchaseStateCollector runs each time the view reaches STARTED and is cancelled when
            // the view stops.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, PurchaseStateCollector(this@ProfileFragment))
        }
    }

    override fun onDestroyView() {
        // Dropped so the destroyed view isn't held while the fragment lives on, for example on the
        // back stack; getBinding fails after this.
        binding = null
        super.onDestroyView()
    }

    /**
     * Valid only between onCreateView and onDestroyView; outside that span the !! throws.
     */
    fun getBinding(): ProfileListBinding = binding!!

    fun getPurchasesViewModel(): PurchaseViewModel = purchaseViewModel

    fun setHasDefault(hasDefault: Boolean) {
        this.hasDefault = hasDefault
    }

    fun setHasAlarm(hasAlarm: Boolean) {
        this.hasAlarm = hasAlarm
    }

    /** The offer to unlock the default profile; the flavour's fragment shows it. */
    protected open fun showBuyDefaultProfileDialog() {}

    protected open fun showUnlockFunctionalityDialog(priceDefault: String?, priceAll: String?) {}

    /**
     * Off stops the profile at once. On: an unpaid default profile gets the offer plus a rebind,
     * which sets the switch back to the stored active state; any other profile enters the
     * activation chain.
     */
    private fun switchProfile(details: ProfileDetails, on: Boolean) {
        // A profile without an id is ignored.
        val profileId = details.profilesData.profileId ?: return
        Logger.log(TAG, "switchProfile profileId=$profileId on=$on")
        if (!on) {
            ProfileController.removeProfile(false, requireContext(), profileId)
        } else if (details.profilesData.isDefault() && !hasDefault) {
            showBuyDefaultProfileDialog()
            profilesAdapter.notifyDataSetChanged()
        } else {
            profileToActivate = details
            activateProfileAlarm()
        }
    }

    /** The end alarm is a paid feature: while it is locked the profile runs without it. */
    fun activateProfileAlarm() {
        // Each step of the chain returns early when no profile is pending.
        val profile = profileToActivate?.profilesData ?: return
        // Example: alarm flag 1 with hasAlarm false gives dropAlarm true; flag 0, or a paid alarm,
        // gives false.
        dropAlarm = profile.getHasAlarm() == 1 && !hasAlarm
        activateProfileBluetooth()
    }

    /** A Bluetooth profile reads the connected devices, which needs BLUETOOTH_CONNECT from Android 12. */
    fun activateProfileBluetooth() {
        val profile = profileToActivate?.profilesData ?: return
        if (!profile.isBluetoothRun()) {
            activateProfileEnd()
        } else {
            // The job runs in the fragment's lifecycle scope; only a true result continues, and a
            // false one leaves profileToActivate set.
            lifecycleScope.launch { if (BluetoothPermissionJob(this@ProfileFragment)(this)) activateProfileEnd() }
        }
    }

    fun askBluetoothPermissions() {
        // Asks only for BLUETOOTH_CONNECT.
        bluetoothPermissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT))
    }

    fun activateProfileEnd() {
        val profile = profileToActivate?.profilesData ?: return
        // Cleared before saving, so any later call of a chain step finds nothing pending.
        profileToActivate = null
        if (dropAlarm) {
            // The alarm is turned off in the saved profile itself, not just for this run.
            profile.setHasAlarm(0)
            viewModel.saveAndActivateProfile(profile)
        } else {
            viewModel.setActive(profile.profileId!!, true, true)
        }
    }

    fun turnDeleteMode(on: Boolean) {
        deleteMode = on
        // A full rebind, because every row swaps its switch for a delete button or back.
        profilesAdapter.notifyDataSetChanged()
    }

    private fun deleteProfile(details: ProfileDetails) {
        val profileId = details.profilesData.profileId ?: return
        // An active profile is stopped in ProfileController before its record is removed.
        if (details.profilesData.isActive()) {
            ProfileController.removeProfile(false, requireContext(), profileId)
        }
        viewModel.removeProfileById(profileId)
        // Delete mode is ended by a coroutine job in the fragment's lifecycle scope.
        lifecycleScope.launch(block = TurnOffDeleteModeJob(this))
    }

    /** A row opens its profile in SetStatus for editing. */
    private fun openProfile(details: ProfileDetails) {
        if (deleteMode) {
            turnDeleteMode(false)
            return
        }
        // profile_id is -1 when the profile has no id; getAddProfileClass picks the editing
        // activity for this context.
        startActivity(Intent(requireContext(), CallsAutoresponderApplication.getAddProfileClass(requireContext()))
            .putExtra("profile_id", details.profilesData.profileId ?: -1)
            .putExtra("status_id", details.profilesData.statusId)
            .putExtra("FromSetProfile", true))
    }

    inner class ProfilesAdapter : RecyclerView.Adapter<ResponderViewHolder>() {
        private var profiles: List<ProfileDetails> = emptyList()

        /**
         * Replaces the whole list and rebinds every row, with no diffing.
         */
        fun setProfiles(profiles: List<ProfileDetails>) {
            this.profiles = profiles
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = profiles.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResponderViewHolder =
            ResponderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.profile_list_item, parent, false))

        override fun onBindViewHolder(holder: ResponderViewHolder, position: Int) {
            holder.bind(profiles[position])
        }
    }

    inner class ResponderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val statusName: TextView = view.findViewById(R.id.status_name)
        private val time: TextView = view.findViewById(R.id.time)
        private val fromDate: TextView = view.findViewById(R.id.from_date)
        private val toDate: TextView = view.findViewById(R.id.to_date)
        private val running: TextView = view.findViewById(R.id.profile_state)
        private val alarm: ImageView = view.findViewById(R.id.alarm_icon)
        private val settings: ImageButton = view.findViewById(R.id.profile_settings)
        private val onOff: SwitchCompat = view.findViewById(R.id.profile_switch)
        private val delete: ImageButton = view.findViewById(R.id.delete_btn)

        fun getTime(): TextView = time

        fun getFromDate(): TextView = fromDate

        fun getToDate(): TextView = toDate

        fun bind(details: ProfileDetails) {
            val profile = details.profilesData
            // Read on every bind, so a change of the system's 12/24-hour setting shows on the next
            // bind.
            val is24 = DateFormat.is24HourFormat(itemView.context)
            // With senderType 1 the row shows the from and to date lines and hides the time line;
            // any other value does the reverse.
            val byDate = profile.senderType == 1
            statusName.text = details.statusesDetails.statusesData.name
            time.text = when {
                // Default and manual profiles are checked first, so a default profile that also
                // uses Bluetooth still shows the manual text.
                profile.isDefault() || profile.isManualRun() -> getString(R.string.run_manual)
                profile.isBluetoothRun() -> getString(R.string.profile_settings_bluetooth) + " " + profile.bluetoothDevices
                else -> ScheduleUtils.formatTimeOfDay(profile.startTimeValue[0], profile.startTimeValue[1], is24) + " - " +
                        ScheduleUtils.formatTimeOfDay(profile.endTimeValue[0], profile.endTimeValue[1], is24)
            }
            fromDate.text = ScheduleUtils.formatTimeAndDate(profile.startTimeValue, profile.startDateValue, is24)
            toDate.text = ScheduleUtils.formatTimeAndDate(profile.endTimeValue, profile.endDateValue, is24)
            time.visibility = if (byDate) View.GONE else View.VISIBLE
            fromDate.visibility = if (byDate) View.VISIBLE else View.GONE
            toDate.visibility = fromDate.visibility
            running.visibility = if (profile.isWorking()) View.VISIBLE else View.GONE
            // The icon shows only when the profile has the alarm and the alarm is paid for.
            alarm.visibility = if (profile.getHasAlarm() == 1 && hasAlarm) View.VISIBLE else View.GONE
            settings.setOnClickListener(ProfileSettingsClickListener(details, this@ProfileFragment, this))
            // Cleared before isChecked is set: otherwise a recycled row's old listener would call
            // switchProfile for the previous profile when the state is restored.
            onOff.setOnCheckedChangeListener(null)
            onOff.isChecked = profile.isActive()
            onOff.setOnCheckedChangeListener { _, checked -> switchProfile(details, checked) }
            onOff.visibility = if (deleteMode) View.GONE else View.VISIBLE
            delete.visibility = if (deleteMode) View.VISIBLE else View.GONE
            delete.setOnClickListener { deleteProfile(details) }
            itemView.setOnClickListener { openProfile(details) }
            // A long press always enters delete mode and consumes the event, so no click follows.
            itemView.setOnLongClickListener {
                turnDeleteMode(true)
                true
            }
        }
    }

    companion object {
        private const val TAG = "ProfileFragment"

        @JvmStatic
        fun newInstance(type: Int, resId: Int): ProfileFragment {
            val fragment = ProfileFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("resId", resId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
