/*
 * Shows a multi-choice list of device names with some entries pre-checked and reports the final
 * choice to the host context. The factory stores the names and a comma-separated string of earlier
 * chosen names. onCreateDialog matches the two to build the initial checked array and a list of
 * selected indices. Toggling updates that index list; OK passes it with the names to the listener,
 * Cancel notifies the listener, and both then dismiss.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalneren.smsautoreplytextmessagefree.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class BluetoothDevicesDialogFragment extends DialogFragment {

    public static final Factory factory = new Factory();
    /**
     * Taken from the host context in onAttach, so the host itself must implement
     * DeviceSelectionListener.
     */
    private DeviceSelectionListener listener;

    /**
     * Integer.valueOf selects the remove(Object) overload, deleting the index value rather than
     * the element at that position; e.g. with [2, 0], unchecking item 0 removes the 0, whereas
     * remove(int 0) would drop the 2.
     */
    private static final void onDeviceToggled(ArrayList $selectedItems, DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            $selectedItems.add(Integer.valueOf(which));
        } else if ($selectedItems.contains(Integer.valueOf(which))) {
            $selectedItems.remove(Integer.valueOf(which));
        }
    }

    private static final void onOkClicked(CharSequence[] deviceList, BluetoothDevicesDialogFragment this$0, ArrayList $selectedItems, DialogInterface dialog, int which) {
        DeviceSelectionListener deviceSelectionListener;
        // Without a device list the listener is not called, though the dialog is still dismissed.
        if (deviceList != null && (deviceSelectionListener = this$0.listener) != null) {
            deviceSelectionListener.onDevicesSelected(deviceList, $selectedItems);
        }
        this$0.dismiss();
    }

    private static final void onCancelClicked(BluetoothDevicesDialogFragment this$0, DialogInterface dialog, int which) {
        DeviceSelectionListener deviceSelectionListener = this$0.listener;
        if (deviceSelectionListener != null) {
            deviceSelectionListener.onSelectionCancelled();
        }
        this$0.dismiss();
    }

    /**
     * A host that does not implement the interface fails here at attach time with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (DeviceSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Indices of checked items; seeded from the pre-selection below and then changed by
        // onDeviceToggled, so OK reports the live state.
        ArrayList selectedItems = new ArrayList();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog);
        Bundle arguments = getArguments();
        CharSequence[] deviceList = arguments != null ? arguments.getCharSequenceArray("deviceList") : null;
        Bundle arguments2 = getArguments();
        String choosedDevices = arguments2 != null ? arguments2.getString("choosedDevices") : null;
        // Split on commas without trimming, so a name is pre-checked only on an exact match; "B,C"
        // matches "B" and "C", but "B, C" looks for " C".
        List chosenDevices = choosedDevices != null ? StringsKt.split(choosedDevices, new String[]{","}, false, 0) : null;
        boolean[] checkedItems = deviceList != null ? new boolean[deviceList.length] : null;
        // Example: for devices ["A","B","C"] and "B,C", checkedItems becomes [false,true,true] and
        // selectedItems [1,2].
        if (deviceList != null) {
            int i = 0;
            for (CharSequence charSequence : deviceList) {
                boolean isChosen = chosenDevices != null ? CollectionsKt.contains(chosenDevices, charSequence) : false;
                if (checkedItems != null) {
                    checkedItems[i] = isChosen;
                }
                if (isChosen) {
                    selectedItems.add(Integer.valueOf(i));
                }
                i++;
            }
        }
        builder.setTitle(R.string.pick_bluetooth_devices)
                .setMultiChoiceItems(deviceList, checkedItems, (dialogInterface, which, isChecked) -> onDeviceToggled(selectedItems, dialogInterface, which, isChecked))
                .setPositiveButton(R.string.btn_ok, (dialogInterface, which) -> onOkClicked(deviceList, this, selectedItems, dialogInterface, which))
                .setNegativeButton(R.string.btn_cancel, (dialogInterface, which) -> onCancelClicked(this, dialogInterface, which));
        Dialog dialog = builder.create();
        // The animation style is set on the created dialog's window attributes; the null checks
        // cover a dialog without a window.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window != null ? window.getAttributes() : null;
        if (attributes != null) {
            attributes.windowAnimations = R.style.DialogAnimationTheme;
        }
        return dialog;
    }

    public interface DeviceSelectionListener {

        /**
         * selectedDevices holds positions into deviceList, not names.
         */
        void onDevicesSelected(CharSequence[] deviceList, ArrayList<Integer> selectedDevices);

        void onSelectionCancelled();
    }

    public static final class Factory {

        private Factory() {
        }

        public final BluetoothDevicesDialogFragment newInstance(CharSequence[] bluetoothDeviceList, String choosedDevices) {
            BluetoothDevicesDialogFragment bluetoothDevicesDialogFragment = new BluetoothDevicesDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putCharSequenceArray("deviceList", bluetoothDeviceList);
            bundle.putString("choosedDevices", choosedDevices);
            bluetoothDevicesDialogFragment.setArguments(bundle);
            return bluetoothDevicesDialogFragment;
        }
    }
}
