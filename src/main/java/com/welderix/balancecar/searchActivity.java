/*
 * Runs the Bluetooth LE search screen. After a 500 ms delay it scans for five seconds and keeps
 * advertisements that UnpackBroadData accepts and whose type is "00e0". It lists them and connects
 * through connectGatt, either when the user taps a row or on its own when reconnect mode finds the
 * address saved as "BlueAddress". All connections share mGattCallback, which waits 100 ms,
 * discovers services, keeps the fd66 service's fddd characteristic in a static field, saves the
 * device name and version, and opens MainActivity. The parallel metadata lists and the adapter are
 * filled during the scan and read by list position in onItemClick and getView.
 */
package com.welderix.balancecar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.BuleTooth.command.BroadData;
import com.welderix.balancecar.BuleTooth.command.UnpackBroadData;
import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.service.BluetoothLeService;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.widget.ActionSheetDialog;
import com.welderix.balancecar.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.welderix.balancecar.widget.ActionSheetDialog.SheetItemColor;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.MyDialog_single.onYesOnclickListener;
import com.welderix.balancecar.widget.ZProgressHUD;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The M-level annotations let checkSelfPermission and requestPermissions compile without lint
 * errors; initViews still checks the SDK level before it requests location permissions.
 */
@TargetApi(Build.VERSION_CODES.M)
@SuppressLint("NewApi")
public class searchActivity extends Activity implements OnClickListener, OnItemClickListener {
    public static BluetoothGattCharacteristic characteristic;
    public static final String TAG = "searchActivity";
    private ZProgressHUD progressHUD;
    /**
     * Type code of the device being connected; onConnectionStateChange compares it with "00e0",
     * and both connect paths set it before calling connectGatt.
     */
    private String carTypeString;
    private String BlueConnectAddress;
    /**
     * Saved as "BlueName" and passed as the "name" extra; a tapped row gives device.getName(),
     * while auto-reconnect gives the advertised bianhao string instead.
     */
    private String BlueName;
    private String ble_version;
    private Animation rotate;
    /**
     * Gets one entry for every accepted advertisement, repeats included, so only whether it is
     * empty matters when the scan timer fires.
     */
    private List list;
    /**
     * Keeps a second "not found" action sheet from opening while one is shown; the sheet's retry
     * item clears it.
     */
    private boolean ishow = false;
    /**
     * getIntent's default of true means auto-reconnect is on unless the caller passes "reconnect"
     * as false.
     */
    private boolean isReconnect = false;// 是否进入APP自动连接
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;
    private static final long SCAN_PERIOD = 5000; // 5秒钟
    private ArrayList<Integer> rssis;
    LeDeviceListAdapter mleDeviceListAdapter;
    private ImageView iv_iris;// 搜索图片
    private ImageView but_search_personsetting;
    private ImageView iv_search_bluetooth;
    private TextView tv_search_state;
    private ListView lv_search_list;
    /**
     * Client handed back on connection; delayHandler reads it to start service discovery.
     */
    BluetoothGatt Gatt;
    BluetoothGattService blueservice;
    private String deviceName = "FSKJ";
    /**
     * carTypeList, maclist, ble_version_list, bianhao_list and nameList gain one entry together
     * per new MAC address, in first-seen order, and are indexed by list position.
     */
    private ArrayList<String> carTypeList;
    private ArrayList<String> maclist;
    private ArrayList<String> ble_version_list;
    private ArrayList<String> bianhao_list;
    private ArrayList<String> nameList;
    private String Mac;
    private RelativeLayout rl_search_rl;
    private ActionSheetDialog actionsheet;
    private HttpUtils http;
    private String updateinfo;
    private MyDialog_single mydialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_activity);
        but_search_personsetting = (ImageView) findViewById(R.id.but_search_personsetting);
        iv_iris = (ImageView) findViewById(R.id.iv_iris);
        tv_search_state = (TextView) findViewById(R.id.tv_search_state);
        lv_search_list = (ListView) findViewById(R.id.lv_search_list);
        rl_search_rl = (RelativeLayout) findViewById(R.id.rl_search_rl);
        iv_search_bluetooth = (ImageView) findViewById(R.id.iv_search_bluetooth);
        but_search_personsetting.setOnClickListener(this);
        iv_search_bluetooth.setOnClickListener(this);
        lv_search_list.setOnItemClickListener(this);
        AppManager.getAppManager().addActivity(this);
        iv_search_bluetooth.setClickable(false);
        isReconnect = getIntent().getBooleanExtra("reconnect", true);
        Log.i(TAG, "是否需要重连:" + isReconnect);
        initViews();
    }
    /**
     * BLE scan callbacks may arrive off the main thread, so each result is moved to the UI thread
     * before lists, adapter or views are touched.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                private BroadData broadData;

                @Override
                public void run() {
                    if (device.getName() != null) {
                        // Only advertisements that UnpackBroadData.Unpack accepts go further; each
                        // accepted one also re-enables the search button.
                        if (UnpackBroadData.Unpack(scanRecord)) {
                            Log.i(TAG, "本公司设备");
                            iv_search_bluetooth.setClickable(true);
                            BroadData broadData = new BroadData();
                            broadData.setCarTypeString(UnpackBroadData.setType(scanRecord));
                            broadData.setMac(UnpackBroadData.setMac(scanRecord));
                            broadData.setVersion(UnpackBroadData.setVersion(scanRecord));
                            broadData.setBianhaoString(UnpackBroadData.getDeviceBianhao(scanRecord));
                            broadData.setNameString(UnpackBroadData.getDeviceName(scanRecord));
                            Log.i(TAG, "设备类型:" + broadData.getCarTypeString()
                                    + "---mac地址:" + broadData.getMac());

                            // The advertised MAC must match the device address with colons removed
                            // and lowercased, e.g. "A4:C1:38:0B:22:F1" becomes "a4c1380b22f1", and
                            // the type must be "00e0".
                            if (device.getAddress().replace(":", "").toLowerCase()
                                    .equals(broadData.getMac())
                                    && broadData.getCarTypeString().equals("00e0")) {
                                list.add(device);
                                // Repeated advertisements from one address add metadata only once,
                                // so the parallel lists keep one row per device.
                                if (!maclist.contains(device.getAddress())) {
                                    maclist.add(device.getAddress());
                                    carTypeList.add(broadData.getCarTypeString());
                                    ble_version_list.add(broadData.getVersion());
                                    bianhao_list.add(broadData.getBianhaoString());
                                    nameList.add(broadData.getNameString());
                                }
                                mleDeviceListAdapter.addBoard(broadData);
                                // addDevice skips duplicates, and BluetoothDevice equality
                                // compares addresses, so a device appears once in the list.
                                mleDeviceListAdapter.addDevice(device);// 添加设备
                                if (isReconnect) {
                                    if (device
                                            .getAddress()
                                            .equals(SharePrefUtil
                                                    .getString(
                                                            getApplicationContext(),
                                                            "BlueAddress",
                                                            ""))) {
                                        Log.i(TAG,
                                                "已找到连接过的设备:"
                                                        + device.getAddress());
                                        // isLianjie starts at 1 and becomes 2 on the first match,
                                        // so later advertisements from the saved device during
                                        // this session do not start a second connection.
                                        if (isLianjie == 1) {
                                            isLianjie = isLianjie + 1;
                                            carTypeString=broadData.getCarTypeString();
                                            ble_version = broadData
                                                    .getVersion();
                                            Mac = broadData.getMac();
                                            BlueName = broadData
                                                    .getBianhaoString();
                                            BlueConnectAddress = device.getAddress();
                                            // Version is stored before connecting, the same as the
                                            // tap path does in onItemClick.
                                            SharePrefUtil
                                                    .saveString(
                                                            getApplicationContext(),
                                                            "BLE_VERSION_STRING",
                                                            ble_version);
                                            device.connectGatt(searchActivity.this,
                                                    false, mGattCallback);
                                        }
                                    }
                                }
                            }
                            // Any advertisement accepted by Unpack stops the spinner and shows the
                            // "searched" text, even when the filter above rejected it.
                            iv_iris.clearAnimation();
                            tv_search_state
                                    .setText(getResources().getString(R.string.searched));
                        }
                    }
                }
            });

        }
    };
    /**
     * Auto-connect guard; onClick resets it to 1 for a fresh search.
     */
    private int isLianjie = 1;
    /**
     * Static, so it is shared by all instances; set when a bind through mServiceConnection
     * completes and cleared on disconnect.
     */
    private static BluetoothLeService mBluetoothLeService;
    private MyDialog_single single_dialog;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // The binder is cast to BluetoothLeService.LocalBinder to reach the service in the
            // same process; if initialize fails, the activity closes.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };
    /**
     * Created on the main thread, so discoverServices is called from the main looper; the null
     * check covers a message arriving with no client stored.
     */
    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Gatt != null)
                Gatt.discoverServices(); // 发现服务

        }
    };

    /**
     * Shared by the tap and auto-reconnect paths, so it reads carTypeString, BlueName, ble_version
     * and BlueConnectAddress from whichever path ran last.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // 响应连接状态调用
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothGatt.STATE_CONNECTED) {

                // A matching type stores "cartype" as 0; any other type only shows a toast, and
                // the connection and discovery carry on.
                if (carTypeString.equals("00e0")) {
                    SharePrefUtil.saveInt(getApplicationContext(),
                            "cartype", 0);
                } else{
                    Toast.makeText(getApplicationContext(), "非速控平衡车,请尝试更换设备连接!",
                            Toast.LENGTH_SHORT).show();
                }
                Log.i(TAG, "蓝牙连接成功");
                // Instead of calling discoverServices here, a helper thread waits 100 ms and then
                // posts to delayHandler, so discovery starts on the main looper after the delay.
                Gatt = gatt;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        delayHandler.sendMessage(Message.obtain());
                    }
                }.start();

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // A disconnect dismisses the progress dialog and closes this client. No retry is
                // started here.
                if (progressHUD != null)
                    progressHUD.dismiss();
                gatt.close();
                Log.i(TAG, "蓝牙断开");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only GATT_SUCCESS goes on; GATT_FAILURE is logged, and any other status is ignored.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "蓝牙服务搜索成功");
                // The connecting spinner closes once discovery succeeds, whether or not the wanted
                // service is found later.
                if (progressHUD != null)
                    progressHUD.dismiss();
                List<BluetoothGattService> listBluetoothGattService = gatt.getServices();
                if (listBluetoothGattService != null
                        && listBluetoothGattService.size() >= 1) {
                    for (int i = 0; i < listBluetoothGattService.size(); i++) {

                        Log.i(TAG,
                                "蓝牙服务值:"
                                        + listBluetoothGattService.get(i)
                                        .getUuid().toString());
                    }
                    // Cleared before the search so a service from an earlier connection cannot be
                    // reused.
                    blueservice = null;
                    for (int i = 0; i < listBluetoothGattService.size(); i++) {

                        // Picks the service with the fd66 UUID. If several match, the last one
                        // wins. A device without it is no scooter: nothing more happens.
                        if (listBluetoothGattService.get(i).getUuid().toString()
                                .equals("0000fd66-0000-1000-8000-00805f9b34fb")) {
                            Log.i(TAG, "UUID相同");
                                blueservice = listBluetoothGattService.get(i);
                        }
                    }
                    Log.i(TAG,
                            "服务列表长度:" + listBluetoothGattService.size());
                    if (blueservice == null) {
                        Log.i(TAG, "无蓝牙服务");
                        return;
                    }
                    Log.i(TAG, "服务UUID:" + blueservice.getUuid());
                    List<BluetoothGattCharacteristic> listCharacter = blueservice.getCharacteristics();
                    Log.i(TAG, "特征值列表长度:" + listCharacter.size());
                    characteristic = null;
                    // A matching service with no characteristics ends here: nothing is saved and
                    // no screen opens.
                    if (listCharacter.size() >= 1) {
                        for (int i = 0; i < listCharacter.size(); i++) {
                            // characteristic is public static, so it outlives this instance and is
                            // read as searchActivity.characteristic. It is set to the last fddd
                            // characteristic found, and stays null when there is none.
                            if (listCharacter.get(i).getUuid().toString()
                                    .equals("0000fddd-0000-1000-8000-00805f9b34fb")) {
                                characteristic = listCharacter.get(i);
                            }
                        }
                        if (characteristic == null) {
                            Log.i(TAG, "无蓝牙服务");
                            return;
                        }
                        // Name and version are persisted before MainActivity starts so that it can
                        // read them from preferences.
                        SharePrefUtil.saveString(getApplicationContext(),
                                "BlueName", BlueName);
                        SharePrefUtil.saveString(getApplicationContext(),
                                "blueVersion", ble_version);
                        Log.i(TAG,
                                "特征值:" + characteristic.getUuid());

                        // MainActivity receives the address and name as extras; this activity is
                        // not finished and stays on the back stack.
                        Intent Mainintent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("address", BlueConnectAddress);
                        b.putString("name", BlueName);
                        Mainintent.putExtras(b);
                        Mainintent.setClass(searchActivity.this, MainActivity.class);
                        startActivity(Mainintent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_right_out);
                        // Resets "isupdating" to false on each successful connection.
                        SharePrefUtil.saveBoolean(getApplicationContext(),
                                "isupdating", false);
                    }
                } else {
                    Log.i(TAG, "无蓝牙服务");
                }
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                Log.i(TAG, "蓝牙服务搜索失败");
            }
        }
    };

    // 连接失败处理UI
    Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.blueconnect_error),
                    Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Request code and permission list used by verifyStoragePermissions.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Order matters: list and mHandler exist before any scan, and the adapter and parallel lists
     * are created before start(), whose 500 ms delay starts the scan.
     */
    private void initViews() {

        /*
         * 初始化list表
         */
        list = new ArrayList<BluetoothDevice>();
        /*
         * 检查设备是否支持BLE
         */
        mHandler = new Handler();
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
        }
        /*
         * 初始化蓝牙适配器
         */

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter or disabled radio shows the system prompt to turn Bluetooth on; the
        // search is scheduled either way.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        /*
         * 检查设备是否支持蓝牙
         */
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

        // On Android 6 and later, BLE scan results need location permission, so four permissions
        // are requested together, but only when coarse location is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.SYSTEM_ALERT_WINDOW",
                                "android.permission.WRITE_EXTERNAL_STORAGE"},
                        1);

            }
        }

        /*
         * 初始化adapter
         */
        mleDeviceListAdapter = new LeDeviceListAdapter();
        lv_search_list.setAdapter(mleDeviceListAdapter);
        carTypeList = new ArrayList<String>();
        maclist = new ArrayList<String>();
        ble_version_list = new ArrayList<String>();
        bianhao_list = new ArrayList<String>();
        nameList = new ArrayList<String>();
        startAnimation();
        start(); // 执行搜索
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A helper thread sleeps 500 ms and then posts to mmHandler, so scanLeDevice runs on the main
     * thread, where its timer and callbacks are created.
     */
    private void start() {
        /* 500毫秒后开始搜索 */
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mmHandler.sendMessage(Message.obtain());
            }
        }.start();
    }

    /*
     * 用于搜索蓝牙设备的handler
     */
    Handler mmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message starts a new five-second scan; a retry or the search button both reach
            // here through start().
            scanLeDevice(true);
        }
    };

    /**
     * With enable true it schedules a stop SCAN_PERIOD (5000 ms) later and then starts scanning.
     * When the timer fires, an empty list shows the failure UI, and otherwise the list view is
     * told of its new rows. With false it stops at once and shows the failure UI.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (list.size() == 0) {
                        ShowNoFindDevice();
                    } else{
                        mleDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            ShowNoFindDevice();
        }
    }

    /**
     * Re-enables the search button, swaps the spinner for the failure image and, unless a sheet is
     * already open, offers a non-cancelable sheet whose only item restarts the animation and the
     * search.
     */
    private void ShowNoFindDevice() {
        iv_search_bluetooth.setClickable(true);
        tv_search_state.setText(getResources().getString(R.string.weizhaodaoshebei));
        iv_iris.clearAnimation();
        iv_iris.setBackgroundResource(R.drawable.sousuo_fail);
        if (ishow == false) {
            actionsheet = new ActionSheetDialog(searchActivity.this);
            actionsheet
                    .builder()
                    .setTitle(getResources().getString(R.string.search_error_tishi))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem(getResources().getString(R.string.chongxin_search),
                            SheetItemColor.Blue,new OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    tv_search_state.setText(getResources()
                                            .getString(R.string.searching));
                                    iv_iris.setBackgroundResource(R.drawable.sousuo_success_big1);
                                    rl_search_rl.setVisibility(View.VISIBLE);
                                    iv_iris.setImageResource(R.drawable.sousuo_success_big1);
                                    startAnimation();
                                    start();
                                    ishow = false;
                                }
                            }).show();
            ishow = true;
        }

    }

    /**
     * Keeps devices and their advertisement data by position; row names come from the activity's
     * nameList, so that list must be at least as long as mLeDevices.
     */
    class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> mLeDevices;
        private ArrayList<BroadData> BroadDataArrayList;
        private LayoutInflater mInflator;

        public LeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<BluetoothDevice>();
            BroadDataArrayList = new ArrayList<BroadData>();
            mInflator = searchActivity.this.getLayoutInflater();
        }

        /**
         * contains uses BluetoothDevice equality, which compares addresses, so each address is
         * listed once.
         */
        public void addDevice(BluetoothDevice device) {
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
            }
        }

        public void addBoard(BroadData bro) {
            // Duplicate detection here depends on how BroadData defines equality.
            if (!BroadDataArrayList.contains(bro)) {
                BroadDataArrayList.add(bro);
            }
        }

        public BroadData getBoard(int position) {
            return BroadDataArrayList.get(position);
        }

        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
            rssis.clear();
            BroadDataArrayList.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated for every call and the recycled view is not reused; only the
            // name text is filled, from nameList at the same position.
            view = mInflator.inflate(R.layout.item_blelist, null);
            TextView viewHolderdeviceName = (TextView) view
                    .findViewById(R.id.tv_ble_name);
            BluetoothDevice device = mLeDevices.get(i);
            TextView viewHolderdeviceAddress = (TextView) view
                    .findViewById(R.id.tv_bluetooth_mac);


            viewHolderdeviceName.setText(nameList.get(i));

            return view;
        }

    }

    /**
     * Dismissing the sheet first keeps its window from leaking when the activity goes away;
     * AppExit is then called.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionsheet != null) {
            actionsheet.dismiss();
        }
        AppManager.getAppManager().AppExit(getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a filter with the four GATT action strings listed here.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Clears any failure background, sets the spinner image and starts a constant-speed rotation,
     * using a linear interpolator, along with the "searching" text.
     */
    private void startAnimation() {
        rotate = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotateanim);
        rotate.setInterpolator(new LinearInterpolator());
        tv_search_state.setText(getResources().getString(R.string.searching));
        rl_search_rl.setVisibility(View.VISIBLE);
        iv_iris.setBackground(null);
        iv_iris.setImageResource(R.drawable.sousuo_success_big1);
        iv_iris.setAnimation(rotate);
        rotate.startNow();
    }

    @Override
    public void onClick(View v) {
        // The settings icon opens PersonSettingActivity; the search icon starts a fresh search.
        if (v.getId() == R.id.but_search_personsetting) {
            startActivity(new Intent().setClass(getApplicationContext(),
                    PersonSettingActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.iv_search_bluetooth) {
            // The button stays disabled until an accepted advertisement or the failure UI turns it
            // back on. New lists, adapter, handler and isLianjie reset replace all state from the
            // previous search.
            iv_search_bluetooth.setClickable(false);
            // 清空数据
            list = new ArrayList<BluetoothDevice>();
            mHandler = new Handler();
            mleDeviceListAdapter = new LeDeviceListAdapter();
            carTypeList = new ArrayList<String>();
            maclist = new ArrayList<String>();
            ble_version_list = new ArrayList<String>();
            bianhao_list = new ArrayList<String>();
            nameList = new ArrayList<String>();
            isLianjie = 1;
            lv_search_list.setAdapter(mleDeviceListAdapter);
            startAnimation();
            start(); // 执行搜索
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to exit(); because flag is false, super.onKeyDown is
        // never called for it.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            flag = false;
        }
        return flag && super.onKeyDown(keyCode, event); // other keys (volume) keep their usual use
    }

    /**
     * Static, so the two-second window is shared by every instance of this activity.
     */
    private static boolean isExit = false;

    /**
     * 退出程序
     */
    private void exit() {
        // Two Back presses within two seconds close the screen. A press at 0 s shows the toast, a
        // press at 1.5 s finishes, and a press at 2.5 s would show the toast again because the
        // Timer thread has reset the flag.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this,
                    getResources().getString(R.string.zaianyici),
                    Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                public void run() {
                    isExit = false;// 计时两秒后重置退出标识
                }
            }, 2000);
        } else {
            AppManager.getAppManager().finishActivity(this);
        }
    }

    /**
     * Shows a connecting spinner, then takes metadata for the tapped row: type and version from
     * the parallel lists, Mac from the adapter's BroadData. It stores the version and connects
     * directly (autoConnect false). The spinner closes on disconnect or on successful discovery.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        progressHUD = new ZProgressHUD(searchActivity.this);
        progressHUD.setMessage(getResources().getString(R.string.connecting));
        progressHUD.setSpinnerType(2);
        progressHUD.show();
        BluetoothDevice device = mleDeviceListAdapter.getDevice(position);
         Log.i(TAG, "地址:" + device.getAddress() + "---名称:" + device.getName()
                 + "---描述:" + device.describeContents() + "----类型:"
                 + device.getType() + "----string:" + device.toString());
        if (device != null) { // 下一步：连接该设备
            BlueConnectAddress = mleDeviceListAdapter.getDevice(position)
                    .getAddress();
            // Unlike auto-reconnect, the name here comes from the device itself rather than the
            // advertised bianhao string.
            BlueName = mleDeviceListAdapter.getDevice(position).getName();
            Log.i(TAG, "蓝牙名称:" + BlueName);
            carTypeString = carTypeList.get(position);
            Log.i(TAG, "车辆类型:" + carTypeString);
            Mac = mleDeviceListAdapter.getBoard(position).getMac();
            Log.i(TAG, "Mac地址:" + Mac);
            ble_version = ble_version_list.get(position);
            Log.i(TAG, "Mac版本:" + ble_version);
            SharePrefUtil.saveString(getApplicationContext(),
                    "BLE_VERSION_STRING", ble_version);
            device.connectGatt(searchActivity.this, false, mGattCallback);
        }

    }

    /**
     * Sets the failure message and an OK button that only dismisses; the dialog is made
     * non-cancelable after it is shown.
     */
    public void ShowDialog() {
        single_dialog.setMessage(getResources().getString(R.string.lanyasousuoshibai));
        single_dialog.setYesOnclickListener(getResources().getString(R.string.ok),
                new onYesOnclickListener() {

                    @Override
                    public void onYesClick() {
                        single_dialog.dismiss();
                    }
                });
        single_dialog.show();
        single_dialog.setCancelable(false);
    }

    /**
     * Requests both storage permissions with REQUEST_EXTERNAL_STORAGE when write access is not
     * granted; any exception is only printed.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        try {
            int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
