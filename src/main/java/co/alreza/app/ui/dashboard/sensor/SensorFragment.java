/*
 * Shows the saved Bluetooth sensors as a list with live readings, and lets the user remove
 * sensors, add new ones and open wheel size settings. The fragment is the view side of
 * SensorContract. The SensorPresenter created in onActivityCreated owns the device list that the
 * inner adapter reads. The presenter calls back onScanStarted, onStateChanged, onDeviceFound and
 * onDeviceUpdated to redraw the whole list or patch single visible rows. The lifecycle drives the
 * presenter: onStart registers its listeners, onResume requests battery levels and reloads devices
 * from the database, and onStop unregisters them. The editMode flag switches every row's status
 * icon between a connection indicator and a remove button.
 */
package co.alreza.app.ui.dashboard.sensor;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.common.utils.PermissionUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.container.SensorDevice;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.bluetooth.BTCore;
import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.MGPeripheralApi;

public class SensorFragment extends Fragment implements SensorContract.View {
    private final String tag = "SensorFragment";

    private HeadingView headingView;
    private View emptyView;
    private DeviceAdapter adapter;
    private RecyclerView recyclerView;

    private SensorContract.Presenter presenter;
    /**
     * Set in onAttach and cleared in onDetach. The layout manager, the blink animation and the
     * Bluetooth dialog read it, so they only work while the fragment is attached.
     */
    private Context context;
    /**
     * While true, every row shows a remove icon instead of its connection status. It is reset to
     * false on each view creation and when the last device is removed.
     */
    private boolean editMode = false;

    public static SensorFragment newInstance() {
        return new SensorFragment();
    }

    public SensorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View llroot = inflater.inflate(R.layout.fragment_sensor, container, false);
        headingView = (HeadingView) llroot.findViewById(R.id.headingView);
        // All three heading buttons flip editMode. The round one sets heading type 1, while the
        // edit and add buttons set type 2, and the add button then goes on to the add flow.
        // onScanStarted later sets the type from editMode again.
        headingView.setRoundButtonClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                toggleEditMode();
                headingView.setType(1);
            }
        });
        headingView.getHeadingRightButton().setImageResource(R.drawable.ic_edit_sensors);
        headingView.getHeadingRightButton().setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                headingView.setType(2);
                toggleEditMode();
            }
        });
        headingView.getHeadingLeftButton().setImageResource(R.drawable.ic_add_sensor);
        headingView.getHeadingLeftButton().setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                headingView.setType(2);
                toggleEditMode();
                onAddDevice();
            }
        });
        headingView.setHeading("");
        emptyView = llroot.findViewById(R.id.llEmptyView);
        View vAddSensor = llroot.findViewById(R.id.btnAddDevice);
        vAddSensor.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onAddDevice();
            }
        });
        // The adapter asks the presenter for rows only when the list lays out or is notified, so
        // it can exist before the presenter is created in onActivityCreated.
        adapter = new DeviceAdapter();
        recyclerView = (RecyclerView) llroot.findViewById(R.id.rv_devices);
        // context is already set here, because onAttach runs before onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A recreated view always starts outside edit mode, whatever the previous view left
        // behind.
        editMode = false;
        return llroot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // create presenter and start
        presenter = new SensorPresenter(this);
        // start creates the two sensor handles that the onStart and onResume calls dereference, so
        // it has to run here, before onStart.
        presenter.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // startScan asks each ready sensor for its battery level. refreshDevices loads saved
        // devices from the database and ends with onScanStarted, which redraws the list.
        presenter.startScan();
        presenter.refreshDevices();
    }

    @Override
    public void onStart() {
        super.onStart();
        // stopScan registers the presenter for Bluetooth adapter events, and connectSelected adds
        // it as attribute listener on both sensors. onStop undoes both in the same pairing.
        presenter.stopScan();
        presenter.connectSelected();
    }

    @Override
    public void onStop() {
        super.onStop();
        // clearDevices only unregisters the adapter listener and disconnect only removes the
        // attribute listeners, so the device list survives until the next refresh.
        presenter.clearDevices();
        presenter.disconnect();
    }

    @Override
    public void onScanStarted() {
        // The heading type mirrors editMode: 1 while editing, 2 otherwise.
        if (editMode) {
            headingView.setType(1);
        } else {
            headingView.setType(2);
        }
        // With at least one device, the list is redrawn and the heading shown. With a null or
        // empty list, the empty view replaces them and the heading buttons are hidden too.
        if (presenter.getDevices() != null && presenter.getDevices().size() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            headingView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            headingView.setVisibility(View.GONE);
            headingView.hideAllButtons();
        }
    }

    @Override
    public void onStateChanged(int index) {
        // The second call passes the item count as a payload. This adapter has no payload-aware
        // bind, so the row is fully rebound, which reruns updateSignal with the new battery level.
        adapter.notifyItemChanged(index);
        adapter.notifyItemChanged(index, adapter.getItemCount());
    }

    @Override
    public void onDeviceFound(SensorDevice sensorDevice, int index) {
        // Only a row currently laid out is patched. An off-screen row shows the same values at its
        // next bind, because the presenter mutated the very SensorDevice held in the list.
        View itemView = recyclerView.getLayoutManager().findViewByPosition(index);
        if (itemView == null) {
            return;
        }
        // cadence
        ((TextView) itemView.findViewById(R.id.item_speedcandence_tv_cadence)).setText(sensorDevice.getOffset() == null ? getString(R.string.dash_placeholder) : Utils.formatOneDecimal(sensorDevice.getOffset()));
        ((TextView) itemView.findViewById(R.id.item_speedcandence_tv_signal)).setText(sensorDevice.getSignalStrength() == null ? getString(R.string.dash_placeholder) : String.valueOf(sensorDevice.getSignalStrength()));
    }

    @Override
    public void onDeviceUpdated(SensorDevice sensorDevice, int index) {
        // Same visible-row patch as onDeviceFound, for the heart rate value the presenter stores
        // in firmwareVersion.
        View itemView = recyclerView.getLayoutManager().findViewByPosition(index);
        if (itemView == null) {
            return;
        }
        ((TextView) itemView.findViewById(R.id.item_heartrate_offset)).setText(sensorDevice.getFirmwareVersion() == null ? getString(R.string.dash_placeholder) : String.valueOf(sensorDevice.getFirmwareVersion()));
    }

    /**
     * The marker shows only when the device is connected and a battery level has been received for
     * its address. Levels above 30 hide it. For example, 25 shows it, 31 hides it, and any level
     * while disconnected hides it. itemView is the row being bound, which is not yet attached to the list.
     */
    public void updateSignal(SensorDevice sensorDevice, View itemView) {
        if (itemView == null) {
            return;
        }

        int result = BTCore.getInstance().getConnectionState(sensorDevice.getMacAddress());
        // The presenter looks this up in its battery level map keyed by address, so it stays null
        // until a BATTERY_LEVEL attribute has arrived for this device.
        Integer offset = presenter.getDeviceIndex(sensorDevice.getMacAddress());

        if ((offset != null && offset > 30) && result == BluetoothProfile.STATE_CONNECTED) {
            itemView.findViewById(R.id.item_speedcandence_imv_batterylow).setVisibility(View.GONE);
        } else if (result == BluetoothProfile.STATE_CONNECTED && offset != null) {
            itemView.findViewById(R.id.item_speedcandence_imv_batterylow).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.item_speedcandence_imv_batterylow).setVisibility(View.GONE);
        }
    }

    private void toggleEditMode() {
        this.editMode = !this.editMode;

        // A full rebind is needed because every row's status icon and click listener depend on
        // editMode.
        adapter.notifyDataSetChanged();
    }

    /**
     * The field initializers run after the super constructor has stored the inflated row in
     * itemView, so their lookups find the row's children.
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder {

        // item_cadence
        View cscLayout = itemView.findViewById(R.id.item_speedcandence_ll_csc);
        // item_bpm
        View heartRateLayout = itemView.findViewById(R.id.item_speedcandence_ll_bpm);
        // item_wheel_size
        View wheelSizeButton = itemView.findViewById(R.id.item_add_wheel_size_layout);

        TextView nameText = (TextView) itemView.findViewById(R.id.item_speedcandence_name);
        ImageView statusIcon = (ImageView) itemView.findViewById(R.id.item_speedcandence_imv_status);
        TextView detailText = (TextView) itemView.findViewById(R.id.item_tv_tv_bpm);

        DeviceViewHolder(ViewGroup view) {
            // Inflating against the parent with attach false gives the row the list's layout
            // params without adding it twice.
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.list_item_sensor_device, view, false));
        }
    }

    private class DeviceAdapter extends RecyclerView.Adapter {

        public DeviceAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever creates DeviceViewHolder.
            final DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;

            final SensorDevice sensorDevice = presenter.getDevices().get(position);
            // The device type must be one of the two put into the map by the presenter's start, or
            // the debug log below dereferences a null handle.
            MGPeripheralApi mgPeripheral = presenter.getPeripheral(sensorDevice.getType());
            VDLog.logDebug(tag, "mgPeripheral: " + mgPeripheral + " connectedAddress: " + mgPeripheral.getConnectedAddress());

            deviceViewHolder.nameText.setText(sensorDevice.getName());

            updateSignal(sensorDevice, deviceViewHolder.itemView);

            // Speed/cadence rows show the cadence block and heart rate rows the bpm block. For
            // speed/cadence devices, getBatteryLevel carries the wheel size that refreshDevices
            // copied from the cadence detail record, which detailText shows grouped.
            if (sensorDevice.getType() == MGPeripheral.DeviceType.CYCLE_SPEED_CADENCE.getValue()) {
                deviceViewHolder.cscLayout.setVisibility(View.VISIBLE);
                deviceViewHolder.heartRateLayout.setVisibility(View.GONE);
                deviceViewHolder.detailText.setText(Utils.formatGroupedInteger(sensorDevice.getBatteryLevel()));
                ((TextView) deviceViewHolder.itemView.findViewById(R.id.item_speedcandence_tv_cadence)).setText(sensorDevice.getOffset() == null ? getString(R.string.dash_placeholder) : Utils.formatOneDecimal(sensorDevice.getOffset()));
                ((TextView) deviceViewHolder.itemView.findViewById(R.id.item_speedcandence_tv_signal)).setText(sensorDevice.getSignalStrength() == null ? getString(R.string.dash_placeholder) : String.valueOf(sensorDevice.getSignalStrength()));
            } else {
                deviceViewHolder.heartRateLayout.setVisibility(View.VISIBLE);
                deviceViewHolder.cscLayout.setVisibility(View.GONE);
                ((TextView) deviceViewHolder.itemView.findViewById(R.id.item_heartrate_offset)).setText(sensorDevice.getFirmwareVersion() == null ? getString(R.string.dash_placeholder) : String.valueOf(sensorDevice.getFirmwareVersion()));
            }

            // The remove icon replaces any blinking animation. The click removes whatever row
            // holds this bound position, which stays correct because removal rebinds all remaining
            // rows.
            if (editMode) {
                deviceViewHolder.statusIcon.setAnimation(null);
                deviceViewHolder.statusIcon.setImageResource(R.drawable.ic_sensor_remove);
                deviceViewHolder.statusIcon.setOnClickListener(new OnDebounceClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        removeDevice(position);
                    }
                });
            } else {
                // Rows are recycled, so the remove listener and any blinking left by an earlier
                // bind must be cleared first.
                deviceViewHolder.statusIcon.setOnClickListener(null);
                if (deviceViewHolder.statusIcon.getAnimation() != null) {
                    deviceViewHolder.statusIcon.setAnimation(null);
                }
                // result is used only by the debug log below.
                int result = BTCore.getInstance().getConnectionState(sensorDevice.getMacAddress());
                if (BTCore.getInstance().isBluetoothEnabled()) {
                    // Status_a is steady when this device holds its type's connection, and blinks
                    // when that type's peripheral has no connection at all. Status_b shows when
                    // another device of the same type is connected, or when Bluetooth is off.
                    if (sensorDevice.getMacAddress().equals(presenter.getPeripheral(sensorDevice.getType()).getConnectedAddress())) {
                        deviceViewHolder.statusIcon.setImageResource(R.drawable.ic_sensor_status_a);
                    } else {
                        if (mgPeripheral.isConnected()) {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.ic_sensor_status_b);
                        } else {
                            deviceViewHolder.statusIcon.setImageResource(R.drawable.ic_sensor_status_a);
                            ActivityUtils.startBlinking(deviceViewHolder.statusIcon, context);
                        }
                    }
                } else {
                    deviceViewHolder.statusIcon.setImageResource(R.drawable.ic_sensor_status_b);
                }
                VDLog.logDebug(tag, String.format("bt device %s, status: %d", sensorDevice.getName(), result));
            }
            // Passes the wheel size held in batteryLevel, which WheelSizeActivity reads as its
            // starting selection.
            deviceViewHolder.wheelSizeButton.setOnClickListener(new OnDebounceClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    openWheelSizeActivity(sensorDevice.getMacAddress(), sensorDevice.getBatteryLevel());
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // The count always comes from the presenter's live list, so every change to that list
            // must be followed by a notify call.
            return presenter.getDevices().size();
        }

        public void removeDevice(int position) {
            // selectDevice removes the entry from the list, disconnects it and deletes its
            // database rows before the removal is announced, so the adapter's count already
            // matches.
            presenter.selectDevice(position);
            notifyItemRemoved(position);
            // Rebinding every remaining row refreshes the positions captured by the remove
            // listeners. Without it, after removing row 0 the old row 1 would still try to remove
            // position 1.
            notifyItemRangeChanged(0, presenter.getDevices().size());
            // The last removal leaves edit mode and calls onScanStarted directly, which swaps in
            // the empty view and hides the heading.
            if (presenter.getDevices().size() == 0) {
                editMode = false;
                onScanStarted();
            }
        }
    }

    private void onAddDevice() {
        // The checks run in order: Bluetooth must be on, then location permission must be granted,
        // and only then does the scan screen open. A granted permission arrives later through
        // onActivityResult.
        if (!BTCore.getInstance().isBluetoothEnabled()) {
            showBluetoothDisabledDialog();
        } else if (!PermissionUtils.hasLocationPermission()) {
            PermissionUtils.requestLocationPermission(SensorFragment.this, true);
        } else {
            openSensorFoundActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PermissionUtils.REQUEST_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    openSensorFoundActivity();
                }
                break;
            // Request 226 comes back from WheelSizeActivity. Clearing the list lets the
            // refreshDevices in onResume rebuild each entry with the wheel size just saved.
            case 226:
                presenter.saveDevices();
                break;
        }
    }

    private void openSensorFoundActivity() {
        Intent intent = new Intent(getContext(), SensorFoundActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing scan screen instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    private void showBluetoothDisabledDialog() {
        new VDAlertDialog(context).setTitle(getString(R.string.sensor_dialog_title))
                .setMessage(getString(R.string.sensor_dialog_message))
                .setIcon(R.drawable.ic_dialog_sensor)
                .setPositiveButton(getString(R.string.ok), null)
                .setCancelable(false)
                .show();
    }

    /**
     * Started from the fragment, so the result reaches this fragment's onActivityResult under
     * request 226. The extra keys must match the ones WheelSizeActivity reads.
     */
    public void openWheelSizeActivity(String macAddress, int wheelSize) {
        Intent intent = new Intent(getActivity(), WheelSizeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("co.alreza.app.EXTRA_DEVICE_MACADDRESS", macAddress);
        intent.putExtra("co.alreza.app.EXTRA_WHEEL_SIZE", wheelSize);
        startActivityForResult(intent, 226);
        getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }
}
