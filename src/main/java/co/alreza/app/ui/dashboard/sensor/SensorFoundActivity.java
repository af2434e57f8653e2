/*
 * Scans over Bluetooth for speed/cadence and heart-rate sensors that are not yet paired, lists
 * them with signal icons, and on a tap connects to the chosen sensor and saves it. The activity is
 * registered as a BTCore listener from onResume until onStop. Scan callbacks fill devices and
 * devicesByAddress, and the list is redrawn on the UI thread. A tap stops the scan, starts a
 * connection and records connectingAddress. Data or an error reported for that address then closes
 * the loading dialog and either finishes the activity or shows an error. Auto-connect is switched
 * off between onStart and onStop.
 */
package co.alreza.app.ui.dashboard.sensor;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.base.BaseToolbarActivity;
import co.alreza.app.model.dao.CadenceDetail;
import co.alreza.app.model.dao.Device;
import co.alreza.app.model.event.SensorActivityBackPressEvent;
import co.alreza.app.ui.custom.imageView.RecyclerImageView;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.bluetooth.AdvertisingData;
import co.alreza.bluetooth.BTCore;
import co.alreza.bluetooth.BTEventListener;
import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.cycling_speed_cadence.SpeedCadenceSensor;
import co.alreza.bluetooth.heart_rate.HeartRateSensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SensorFoundActivity extends BaseToolbarActivity implements BTEventListener {

    private RecyclerView deviceList;
    private AdvertisingDeviceAdapter adapter;
    private Button scanButton;
    private RecyclerImageView scanProgress;
    /**
     * Address of the row last tapped. Error and data callbacks for any other address are only
     * logged.
     */
    private String connectingAddress;
    private LoadingDialog loadingDialog;
    /**
     * MAC addresses of the devices already saved, read once in onCreate. Advertisements from these
     * addresses are dropped in onPeripheralFound.
     */
    private Set<String> pairedAddresses = new HashSet<>();
    /**
     * Holds the newest advertisement for each address, so the row icon shows the latest rssi,
     * while devices keeps the order in which devices were first found.
     */
    private Map<String, AdvertisingDevice> devicesByAddress = new HashMap<>();

    /**
     * The row list behind the adapter. Because equality is by address, each device appears once.
     */
    private List<AdvertisingDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_sensor_found);

        setUpToolbar();
        setTitleText(getString(R.string.setup));

        // Build a list of Addresses for all the devices we have paired
        for (Device device : VDDbHelper.getDeviceDao().loadAll()) {
            pairedAddresses.add(device.getMacAddress());
        }

        scanProgress = (RecyclerImageView) findViewById(R.id.scanProgress);
        scanButton = (Button) findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both collections are cleared and the adapter notified before rescanning, so the
                // old rows disappear at once.
                devicesByAddress.clear();
                devices.clear();
                adapter.notifyDataSetChanged();
                startScan();
            }
        });

        findViewById(R.id.helpLabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });

        TextView textView = (TextView) findViewById(R.id.helpLabel);
        textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        adapter = new AdvertisingDeviceAdapter();
        deviceList = (RecyclerView) findViewById(R.id.deviceList);
        deviceList.setAdapter(adapter);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-connect stays off while the activity is started and is turned back on in onStop.
        BTCore.getInstance().setAutoConnect(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        BTCore.getInstance().registerListener(this);
        // A new scan starts on every resume, after the listener is registered so that no results
        // are missed.
        startScan();
    }

    @Override
    public void onStop() {
        super.onStop();
        BTCore.getInstance().setAutoConnect(true);
        stopScan();
        BTCore.getInstance().unregisterListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit transition whenever the activity finishes, including after a successful
        // connection.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
    }

    @Override
    public void onBackPressed() {
        // Posts a SensorActivityBackPressEvent on the default EventBus, then finishes instead of
        // calling the default back handling.
        EventBus.getDefault().post(new SensorActivityBackPressEvent());
        finish();
    }

    private void startScan() {
        List<MGPeripheral> peripherals = new ArrayList<>();
        // One template peripheral is passed in for each supported sensor type.
        peripherals.add((MGPeripheral) SpeedCadenceSensor.scheduleDeviceReady());
        peripherals.add((MGPeripheral) HeartRateSensor.scheduleDeviceReady());
        BTCore.getInstance().startScan(peripherals, true, 10 * 1000);

        scanProgress.setVisibility(View.VISIBLE);
        scanButton.setVisibility(View.INVISIBLE);

        // animate the progress wheel
        Drawable d = ContextCompat.getDrawable(this, R.drawable.ic_refresh_locate_24dp);
        // The rotation pivot is given in absolute pixels at the drawable's intrinsic centre, for
        // example 48×48 gives a pivot of (24, 24). The wheel turns 0° to 350° every 1000 ms,
        // linearly and without end.
        int cx = d.getIntrinsicWidth();
        int cy = d.getIntrinsicHeight();
        RotateAnimation anim = new RotateAnimation(0f, 350f, cx / 2, cy / 2);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        scanProgress.startAnimation(anim);
    }

    private void stopScan() {
        VDLog.logDebug("SensorFoundActivity", "stopScan");
        scanProgress.setVisibility(View.INVISIBLE);
        scanButton.setVisibility(View.VISIBLE);
        // Clears the view's animation reference once the progress wheel is hidden.
        scanProgress.setAnimation(null);

        BTCore.getInstance().stopScan();
    }

    private void showHelpDialog() {

        VDAlertDialog dlg = new VDAlertDialog(this);
        dlg.setTitle(getString(R.string.help));
        dlg.setMessage(String.format(getString(R.string.help_msg)));
        dlg.setIcon(R.drawable.ic_info_white_24dp);
        dlg.setPositiveButton(getString(R.string.str_ok), null);
        dlg.show();
    }

    @Override
    public void onPeripheralConnected(MGPeripheral peripheral) {

    }

    @Override
    public void onPeripheralStateChanged(MGPeripheral peripheral, int oldState) {

    }

    @Override
    public void onPeripheralFound(MGPeripheral peripheral, AdvertisingData advertisingData, int rssi) {
        // Devices that are already paired never reach the list.
        if (pairedAddresses.contains(advertisingData.address)) {
            // filter out devices we have already paired
            return;
        }

        VDLog.logDebug("SensorFoundActivity", "device found: " + advertisingData.name + " address: " + advertisingData.address);


        AdvertisingDevice advertisingDevice = new AdvertisingDevice(peripheral, advertisingData, rssi);
        // contains uses the address-based equals, so repeated advertisements add no new row, while
        // the map entry is replaced with the newest rssi.
        if (!devices.contains(advertisingDevice)) {
            devices.add(advertisingDevice);
        }
        devicesByAddress.put(advertisingData.address, advertisingDevice);

        // Changes to the views are posted through runOnUiThread, and the empty-list placeholder is
        // hidden once any device is found.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.empty_device_list).setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPeripheralError(MGPeripheral peripheral, final String macAddress) {
        VDLog.logDebug("SensorFoundActivity", "onConnectTimeOut: " + peripheral + " address: " + macAddress);
        // Only an error for the device being connected shows the dialog and closes the loading
        // indicator.
        if (macAddress.equals(connectingAddress)) {
            ActivityUtils.showMessageDialog(this, getString(R.string.error_device_problem), getString(R.string.error_title));
            showLoading(false);
        } else {
            VDLog.logDebug("SensorFoundActivity", "not connectingAddress, don't show dialog");
        }
    }

    @Override
    public void onPeripheralDataReceived(MGPeripheral peripheral, String macAddress) {
        VDLog.logDebug("SensorFoundActivity", " SensorFoundFrag: onDeviceConnect: " + peripheral);
        // The first data received from the device being connected counts as success, which closes
        // the dialog and the activity.
        if (macAddress.equals(connectingAddress)) {
            showLoading(false);
            finish();
        }
    }

    @Override
    public void onScanStopped() {
        stopScan();
    }

    @Override
    public void onAdapterStateChanged(int state) {

    }

    @Override
    public void onPeripheralDataWritten(MGPeripheral mgPeripheral, String address, int state) {
        VDLog.logDebug("SensorFoundActivity", "onDeviceDisconnect - oldstate: " + state);
    }

    /**
     * Builds a Device row for the sensor. A speed/cadence sensor also gets a CadenceDetail with a
     * wheel size of 2096. Peripherals of any other type are not saved.
     */
    protected void saveDevice(String address, String sensorName, MGPeripheral peripheral) {
        Device sensor = new Device();
        sensor.setName(sensorName);
        sensor.setMacAddress(address);

        if (peripheral instanceof SpeedCadenceSensor) {
            sensor.setType(MGPeripheral.DeviceType.CYCLE_SPEED_CADENCE.getValue());
            CadenceDetail detail = new CadenceDetail();
            detail.setMacAddress(address);
            detail.setWheelSize(2096);
            VDDbHelper.getCadenceDetailDao().insertOrReplace(detail);
            VDDbHelper.getDeviceDao().insertOrReplace(sensor);

        } else if (peripheral instanceof HeartRateSensor) {
            sensor.setType(MGPeripheral.DeviceType.HEART_RATE.getValue());
            VDDbHelper.getDeviceDao().insertOrReplace(sensor);
        }
    }

    /**
     * The dialog is created lazily and only shown or dismissed when its state differs, so repeated
     * calls with the same flag do nothing.
     */
    private void showLoading(boolean isShow) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        if (!isShow && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else if (isShow && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private class AdvertisingDeviceAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Rows come from devices, but getItemCount uses devicesByAddress. Both gain one entry
            // per new address, and the scan button clears them together.
            final AdvertisingDevice device = devices.get(position);
            DeviceViewHolder uiHolder = (DeviceViewHolder) holder;
            // The debounced listener keeps a double tap from starting two connections.
            uiHolder.row.setOnClickListener(new OnDebounceClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    stopScan();
                    scanProgress.setVisibility(View.INVISIBLE);
                    scanButton.setVisibility(View.VISIBLE);

                    List<String> developerUids = new ArrayList<>();
                    developerUids.add(device.data.address);
                    // Connects using a list that holds only this device's address, with 15000 as
                    // the second argument.
                    device.peripheral.connect(developerUids, 15000);
                    connectingAddress = device.data.address;

                    showLoading(true);

                    // The device is saved right away on the tap, before any connection result
                    // arrives.
                    saveDevice(connectingAddress, device.data.name, device.peripheral);
                }
            });

            // The peripheral's own rssi drives the second signal icon, and a value of 0 hides it.
            int streamingMode = device.peripheral.getRssi();
            if(streamingMode != 0){
                uiHolder.signalIcon.setVisibility(View.VISIBLE);
                uiHolder.signalIcon.setImageResource(signalIconFor(streamingMode));
            }else{
                uiHolder.signalIcon.setVisibility(View.GONE);
            }

            uiHolder.nameText.setText(device.data.name);
            // The main icon uses the latest rssi stored for this address, not the value from the
            // device's first advertisement.
            AdvertisingDevice newDeviceInfo = devicesByAddress.get(device.data.address);
            uiHolder.icon.setImageResource(signalIconFor(newDeviceInfo.rssi));
        }

        @Override
        public int getItemCount() {
            return devicesByAddress.size();
        }


        @Override
        public long getItemId(int position) {
            // Item ids are simply positions.
            return position;
        }

        private int signalIconFor(int rssi) {
            // Values above -70 show strong, above -90 show ok, and anything else shows weak. For
            // example -65 is strong, -70 or -80 is ok, and -95 is weak.
            return rssi > -70 ? R.drawable.ic_signal_strong :
                    rssi > -90 ? R.drawable.ic_signal_ok : R.drawable.ic_signal_weak;
        }
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        View row;
        ImageView icon;
        TextView nameText;
        ImageView signalIcon;

        public DeviceViewHolder(ViewGroup parent) {
            // Inflates the row without attaching it, because the RecyclerView attaches the view
            // itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_device_found, parent, false));
            row=itemView.findViewById(R.id.row);
            icon=(RecyclerImageView)itemView.findViewById(R.id.icon);
            nameText=(TextView)itemView.findViewById(R.id.name);
            signalIcon=(ImageView)itemView.findViewById(R.id.signal);
        }
    }

    /**
     * Pairs a peripheral with its advertisement and the rssi from when it was found.
     */
    private class AdvertisingDevice implements Cloneable {
        public MGPeripheral peripheral;
        public AdvertisingData data;
        public int rssi;

        public AdvertisingDevice(MGPeripheral peripheral, AdvertisingData data, int rssi) {
            this.peripheral = peripheral;
            this.data = data;
            this.rssi = rssi;
        }

        @Override
        public boolean equals(Object obj) {

            if (obj != null && obj instanceof AdvertisingDevice) {
                AdvertisingDevice other = (AdvertisingDevice) obj;
                // Two entries are equal when their advertised addresses match, and
                // devices.contains relies on this.
                return data.address.equals(other.data.address);
            }

            return false;
        }
    }
}
