/*
 * Profile-editing screen that loads the stored user fields from SharePrefUtil into labels and lets
 * each row change one of them. Head image, nickname, signature and address text go to separate
 * screens, and their results come back through onActivityResult. Gender, birthday and the
 * city-picker address are sent straight from here with UdpParamsUtil.UdpRequest, and the label and
 * preference change only in the success callback. The three in-place edits share one lazily built
 * progressHUD and one udp instance. Receivers registered in onStart and unregistered in onStop
 * show or clear a reconnect HUD and a disconnect dialog.
 */
package com.welderix.balancecar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.balancecar.manager.AppManager;
import com.welderix.balancecar.util.KDparams;
import com.welderix.balancecar.util.KDunpack;
import com.welderix.balancecar.util.SharePrefUtil;
import com.welderix.balancecar.util.UdpParamsUtil;
import com.welderix.balancecar.widget.MyDialog;
import com.welderix.balancecar.widget.MyDialog_single;
import com.welderix.balancecar.widget.ZProgressHUD;
import com.welderix.balancecar.widget.copyios.CityPicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 功能：个人资料修改--主界面
 */
public class UpdateDataActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "UpdateDataActivity";
    //UI组件
    private RelativeLayout rl_updatedata_head, rl_updatedata_nickname, rl_updatedata_address, rl_updatedata_gender, rl_updatedata_birthday, rl_updatedata_signature;
    private ImageView iv_updatedata_head, iv_updateData_back;
    private TextView tv_updatedata_nickname, tv_updatedata_address, tv_updatedata_birthday, tv_updatedata_signature, tv_updatedata_gender;
    private Button but_zhuxiao;
    private ProgressDialog UpdatePro;

    //对话框组件
    private CityPicker cityPicker;//城市选择器
    private View cityPopView, mDatePopView;//城市选择PopupWindow的弹出框布局,选择日期PopupWindow的弹出框布局
    /**
     * mCityPop is built once in selectionCityPOP during onCreate and reused, so its buttons and
     * picker keep the listeners attached there.
     */
    private PopupWindow mCityPop, mDatePop;//选择城市的PopupWindow，选择日期的PopupWindow
    /**
     * progressHUD is created on first use by whichever edit runs first (gender, birthday or city
     * address) and then shared by all three. reconnect_progressHUD belongs to the connection
     * receivers only.
     */
    private ZProgressHUD progressHUD, reconnect_progressHUD;
    private MyDialog re_mydialog;
    /**
     * A new single_mydialog is created on every re_disconnect broadcast. connectReceiver dismisses
     * whichever one the field holds if it is showing.
     */
    private MyDialog_single single_mydialog;

    /**
     * These are static so the static handler can reach them. They point at the views of the popup
     * built most recently by selectionCityPOP.
     */
    private static TextView sheng_Text, shi_Text;
    private TextView Select_Ok, Select_Cancel;

    //数据参数
    private int return_headname;
    /**
     * birthday holds eight digits, year then two-digit month then two-digit day, as sent in the
     * request and saved under "birthday". birthday_text is the dashed form shown in the label.
     */
    private String nickname, address, gender, birthday, signature, birthday_text, DrawableName;
    /**
     * city_all is set to mSheng and mShi joined by one space when OK is pressed, and reset to ""
     * on cancel.
     */
    public static String city_all = "";
    /**
     * The order of sex matters: index 0 maps to genderInt "1" and index 1 to "2" when the request
     * is built.
     */
    private String[] sex = new String[]{"男", "女"};//定义性别数组
    private String genderInt, user_id;
    /**
     * These are static because the CityPicker callback writes them and both the static handler and
     * the OK button read them.
     */
    private static String mSheng, mShi, mquxian;
    private int sexIndex;

    //系统参数
    private ArrayList<String> dataList;
    private disconnectReceiver disconnect;
    private connectReceiver conReceiver;
    private re_disconnectReceiver re_dDisconnectReceiver;

    //网络访问相关参数
    private KDunpack unpack;
    private UdpParamsUtil udp;

    @Override
    public void onClick(View v) {
        // Rows that open another screen pass the current value as an extra and use
        // startActivityForResult. The reply is handled in onActivityResult, which branches on the
        // result code the child sets, not on the request code passed here.
        if (v.getId() == R.id.iv_updateData_back) {
            AppManager.getAppManager().finishActivity(this);
        } else if (v.getId() == R.id.but_zhuxiao) {
            // AppManager is asked to finish all activities before the login screen is started.
            AppManager.getAppManager().finishAllActivity();
            startActivity(new Intent(getApplicationContext(), loginActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.rl_updatedata_head) {
            Intent intent = new Intent(this, UpdateHeadActivity.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.rl_updatedata_nickname) {
            Intent intentnickname = new Intent(this, UpdateNicknameActivity.class);
            intentnickname.putExtra("nickname", nickname);
            startActivityForResult(intentnickname, 2);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.rl_updatedata_address) {
            Intent intentaddress = new Intent(this, UpdateAddress.class);
            intentaddress.putExtra("address", address);
            startActivityForResult(intentaddress, 4);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.rl_updatedata_gender) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.app_logo);
            builder.setTitle(getResources().getString(R.string.choose_sex));
            // The dialog preselects index 0 only when gender equals sex[0] exactly. Any other
            // value, including the "" default from preferences, preselects index 1.
            if (gender.equals("男")) {
                sexIndex = 0;
            } else {
                sexIndex = 1;
            }
            builder.setSingleChoiceItems(sex, sexIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped choice is kept in sexIndex. OK sends it, and gender, the label and
                    // the stored "gender" change only when the request succeeds.
                    sexIndex = which;
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The HUD is created only when no earlier edit has built it. After that the
                    // same instance is reconfigured and shown again.
                    if (progressHUD == null) {
                        progressHUD = new ZProgressHUD(UpdateDataActivity.this);
                    }
                    progressHUD.setMessage(getResources().getString(R.string.zhengzaixiugaizhong));
                    progressHUD.setSpinnerType(2);
                    progressHUD.show();

                    if (udp == null) {
                        udp = new UdpParamsUtil();
                    }
                    // For example, sexIndex 1 gives sex[1], which is not sex[0], so genderInt
                    // becomes "2".
                    if (sex[sexIndex].equals("男")) {
                        genderInt = "1";
                    } else {
                        genderInt = "2";
                    }
                    // Only the gender slot is non-null here. The user id is read again from
                    // preferences at send time rather than taken from the user_id field.
                    udp.UdpRequest(KDparams.UpdatePersonDataParams(SharePrefUtil.getString(getApplicationContext(), "user_id", ""), null, null, null, genderInt, null, null, 2), new UdpParamsUtil.UdpCallback() {
                        @Override
                        public void TimeOut() {
                            progressHUD.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void Onsucess(byte[] result) {
                            progressHUD.dismiss();
                            // sexIndex is read when the reply arrives, so the value applied is
                            // whichever choice was last tapped before OK.
                            gender = sex[sexIndex];
                            tv_updatedata_gender.setText(gender);
                            SharePrefUtil.saveString(getApplicationContext(), "gender", gender);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnFail(byte[] result) {
                            progressHUD.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else if (v.getId() == R.id.rl_updatedata_birthday) {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                private String DayOfMonth;
                private String MonthOfYear;

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    System.out.println("年-->" + year + "月-->" + monthOfYear + "日-->" + dayOfMonth);
                    // monthOfYear from the picker is zero-based, so 1 is added before padding. For
                    // example, monthOfYear 2 becomes "03", and monthOfYear 11 becomes "12" with no
                    // padding.
                    if ((monthOfYear + 1) < 10) {
                        MonthOfYear = 0 + "" + (monthOfYear + 1);
                    } else {
                        MonthOfYear = String.valueOf(monthOfYear + 1);
                    }
                    // Days below 10 get a leading zero so that birthday is always eight
                    // characters, which initData relies on when it splits the value.
                    if ((dayOfMonth) < 10) {
                        DayOfMonth = 0 + "" + (dayOfMonth);
                    } else {
                        DayOfMonth = String.valueOf(dayOfMonth);
                    }
                    // Tracing year 1995, monthOfYear 2, dayOfMonth 7 gives birthday "19950307" and
                    // birthday_text "1995-03-07".
                    birthday = String.valueOf(year) + MonthOfYear + DayOfMonth;
                    birthday_text = String.valueOf(year) + "-" + MonthOfYear + "-" + DayOfMonth;

                    if (progressHUD == null) {
                        progressHUD = new ZProgressHUD(UpdateDataActivity.this);
                    }
                    progressHUD.setMessage(getResources().getString(R.string.zhengzaixiugaizhong));
                    progressHUD.setSpinnerType(2);
                    progressHUD.show();

                    if (udp == null) {
                        udp = new UdpParamsUtil();
                    }
                    // Only the birthday slot is non-null in this request, and it carries the
                    // undashed eight-digit form.
                    udp.UdpRequest(KDparams.UpdatePersonDataParams(SharePrefUtil.getString(getApplicationContext(), "user_id", ""), null, null, null, null, birthday, null, 2), new UdpParamsUtil.UdpCallback() {
                        @Override
                        public void TimeOut() {
                            progressHUD.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void Onsucess(byte[] result) {
                            // birthday was already overwritten before the request was sent. Only
                            // this success path updates the label and the stored "birthday", so
                            // after a timeout or failure the field holds the new date while the
                            // label and preference keep the old one.
                            tv_updatedata_birthday.setText(birthday_text);
                            SharePrefUtil.saveString(getApplicationContext(), "birthday", birthday);
                            progressHUD.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnFail(byte[] result) {
                            progressHUD.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            dialog.show();
        } else if (v.getId() == R.id.rl_updatedata_signature) {
            Intent intentsignature = new Intent(this, UpdateSinatureActivity.class);
            intentsignature.putExtra("signature", signature);
            startActivityForResult(intentsignature, 3);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updatedata);
        // Registering with AppManager lets finishActivity from the back button and
        // finishAllActivity from logout reach this instance.
        AppManager.getAppManager().addActivity(this);

        // The popup is built here, during creation, and is not built again later, so its listeners
        // and the static label references are set up once per activity instance.
        initViews();
        selectionCityPOP(R.layout.select_city_pop_main_layout);//城市选择弹框
    }

    private void initViews() {
        rl_updatedata_head = (RelativeLayout) findViewById(R.id.rl_updatedata_head);
        iv_updatedata_head = (ImageView) findViewById(R.id.iv_updatedata_head);
        iv_updateData_back = (ImageView) findViewById(R.id.iv_updateData_back);
        rl_updatedata_nickname = (RelativeLayout) findViewById(R.id.rl_updatedata_nickname);
        tv_updatedata_nickname = (TextView) findViewById(R.id.tv_updatedata_nickname);

        rl_updatedata_address = (RelativeLayout) findViewById(R.id.rl_updatedata_address);
        tv_updatedata_address = (TextView) findViewById(R.id.tv_updatedata_address);
        rl_updatedata_gender = (RelativeLayout) findViewById(R.id.rl_updatedata_gender);
        tv_updatedata_gender = (TextView) findViewById(R.id.tv_updatedata_gender);
        rl_updatedata_birthday = (RelativeLayout) findViewById(R.id.rl_updatedata_birthday);
        tv_updatedata_birthday = (TextView) findViewById(R.id.tv_updatedata_birthday);
        rl_updatedata_signature = (RelativeLayout) findViewById(R.id.rl_updatedata_signature);
        tv_updatedata_signature = (TextView) findViewById(R.id.tv_updatedata_signature);
        but_zhuxiao = (Button) findViewById(R.id.but_zhuxiao);

        // initData writes into the views found above, so it must come after the findViewById
        // calls.
        initData();

        iv_updateData_back.setOnClickListener(this);
        rl_updatedata_nickname.setOnClickListener(this);
        rl_updatedata_address.setOnClickListener(this);
        rl_updatedata_gender.setOnClickListener(this);
        rl_updatedata_birthday.setOnClickListener(this);
        rl_updatedata_signature.setOnClickListener(this);
        rl_updatedata_head.setOnClickListener(this);
        but_zhuxiao.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receivers registered here are unregistered in onStop. The fields must hold these
        // instances, because onStop unregisters by reference.
        disconnect = new disconnectReceiver();
        IntentFilter dIntentFilter = new IntentFilter();
        dIntentFilter.addAction("disconnect");
        registerReceiver(disconnect, dIntentFilter);// 注册广播

        conReceiver = new connectReceiver();
        IntentFilter cIntentFilter = new IntentFilter();
        cIntentFilter.addAction("connect");
        registerReceiver(conReceiver, cIntentFilter);// 注册广播

        re_dDisconnectReceiver = new re_disconnectReceiver();
        IntentFilter rIntentFilter = new IntentFilter();
        rIntentFilter.addAction("re_disconnect");
        registerReceiver(re_dDisconnectReceiver, rIntentFilter);// 注册广播
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the registration in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(disconnect);
        unregisterReceiver(conReceiver);
        unregisterReceiver(re_dDisconnectReceiver);
    }

    /*
     * 作用：初始化数据及页面控件显示
     * */
    private void initData() {
        DrawableName = SharePrefUtil.getString(getApplicationContext(), "photo_url", "");
        user_id = SharePrefUtil.getString(getApplicationContext(), "user_id", "");
        nickname = SharePrefUtil.getString(getApplicationContext(), "usename", "");
        address = SharePrefUtil.getString(getApplicationContext(), "address", "");
        gender = SharePrefUtil.getString(getApplicationContext(), "gender", "");
        birthday = SharePrefUtil.getString(getApplicationContext(), "birthday", "");
        signature = SharePrefUtil.getString(getApplicationContext(), "signature", "");
        // The head image comes from "photo_url". An empty value, or one shorter than 20
        // characters, shows drawable "head_1". Otherwise, the text from index 20 onward is looked
        // up as a drawable name.
        if (SharePrefUtil.getString(getApplicationContext(), "photo_url", "").equals("") || SharePrefUtil.getString(getApplicationContext(), "photo_url", "") == null) {
            int resids = getResources().getIdentifier("head_1", "drawable", getApplicationInfo().packageName);
            iv_updatedata_head.setImageResource(resids);
        } else {
            if (SharePrefUtil.getString(getApplicationContext(), "photo_url", "").length() < 20) {
                String head = "head_1";
                int resids = getResources().getIdentifier(head, "drawable", getApplicationInfo().packageName);
                iv_updatedata_head.setImageResource(resids);
            } else {
                // substring(20) is safe here because the length check above guarantees at least 20
                // characters.
                String head = SharePrefUtil.getString(getApplicationContext(), "photo_url", "").substring(20);
                int resid = getResources().getIdentifier(head, "drawable", getApplicationInfo().packageName);
                iv_updatedata_head.setImageResource(resid);
            }
        }
        tv_updatedata_nickname.setText(nickname);
        tv_updatedata_address.setText(address);
        tv_updatedata_gender.setText(gender);

        // A stored birthday shorter than 8 characters, including the "" default, shows an empty
        // label. Otherwise the first eight characters are shown split 4-2-2, so "19950307" shows
        // as "1995-03-07".
        if (birthday.length() < 8) {
            tv_updatedata_birthday.setText("");
        } else {
            tv_updatedata_birthday.setText(birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6, 8));
        }
        tv_updatedata_signature.setText(signature);
    }

    /*
     *作用：接收并处理修改页面返回的数据
     *
     *@param requestCode 请求码
     *@param resultCode 返回码（1为修改头像，2为修改昵称，3为修改个性签名，4为修改用户地址）
     *@param data 修改页面返回的数据
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches are chosen by resultCode. Codes 1 to 4 read extras from data, and any other
        // code, such as a cancelled screen, changes nothing. This method only updates fields and
        // labels and writes no preferences.
        switch (resultCode) {
            case 1:
                return_headname = data.getExtras().getInt("return_headname");
                // return_headname is used directly as a drawable resource id.
                iv_updatedata_head.setImageResource(return_headname);
                break;
            case 2:
                nickname = data.getExtras().getString("return_nickname");
                tv_updatedata_nickname.setText(nickname);
                break;
            case 3:
                signature = data.getExtras().getString("return_signature");
                tv_updatedata_signature.setText(signature);

                break;
            case 4:
                address = data.getExtras().getString("return_address");
                tv_updatedata_address.setText(address);

                break;

            default:
                break;
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha is written into the window's layout params and applied again with
        // setAttributes. Changing lp alone would not affect the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {


            switch (msg.what) {

                default:
                    break;

            }
        }

        ;
    };

    /*城市选择框的显示*/
    private void selectionCityPOP(int resId) {
        // The popup is full screen width and wraps its content height. The view is inflated with
        // no parent, so its layout comes from the PopupWindow size given next.
        cityPopView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null);
        //代码动态生成PopupWindow pop弹出宽匹配屏幕，高包裹内容
        mCityPop = new PopupWindow(cityPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mCityPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.fullscreen_share_bg));
        mCityPop.setOutsideTouchable(true);//点击外部，则消失
        mCityPop.setAnimationStyle(R.style.ActionSheetDialogAnimation);//添加弹出、弹入的动画

        cityPicker = (CityPicker) cityPopView.findViewById(R.id.citypicker);
        sheng_Text = (TextView) cityPopView.findViewById(R.id.get_sheng);
        shi_Text = (TextView) cityPopView.findViewById(R.id.get_shi);
        Select_Ok = (TextView) cityPopView.findViewById(R.id.Select_City_Ok);
        Select_Cancel = (TextView) cityPopView.findViewById(R.id.Select_City_Cancel);

        // Before the picker reports anything, the first label shows getCity_string() and the
        // second is left empty.
        sheng_Text.setText(new StringBuilder().append(cityPicker.getCity_string()));
        shi_Text.setText("");
        //更新TV显示的省市,滚动到相应的位置
        cityPicker.setCity(new CityPicker.testCity() {
            @Override
            public void cityAll(String sheng, String shi) {
                // The picker callback only stores the two names in the static fields and posts
                // message 1. The labels are updated by the static handler.
                mSheng = sheng;
                mShi = shi;
                handler.sendEmptyMessage(1);
            }

        });
        /*设置OK事件*/
        Select_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, mSheng "A" and mShi "B" give city_all "A B", which becomes the
                // address that is sent.
                city_all = new StringBuilder().append(mSheng).append(" ").append(mShi).toString();
                // address is changed before the request is sent. The label and the stored
                // "address" change only on success, so a failed request leaves the field different
                // from both.
                address = city_all;
                mCityPop.dismiss();

                if (progressHUD == null) {
                    progressHUD = new ZProgressHUD(UpdateDataActivity.this);
                }
                progressHUD.setMessage(getResources().getString(R.string.zhengzaixiugaizhong));
                progressHUD.setSpinnerType(2);
                progressHUD.show();

                if (udp == null) {
                    udp = new UdpParamsUtil();
                }
                // Only the address slot is non-null in this request.
                udp.UdpRequest(KDparams.UpdatePersonDataParams(SharePrefUtil.getString(getApplicationContext(), "user_id", ""), null, null, null, null, null, address, 2), new UdpParamsUtil.UdpCallback() {
                    @Override
                    public void TimeOut() {
                        progressHUD.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void Onsucess(byte[] result) {
                        progressHUD.dismiss();
                        // The label shows city_all as read when the reply arrives. If the picker
                        // is cancelled before the reply, city_all is "", and this line shows an
                        // empty label.
                        tv_updatedata_address.setText("" + city_all);
                        SharePrefUtil.saveString(getApplicationContext(), "address", address);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnFail(byte[] result) {
                        progressHUD.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.modify_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        /*设置Cancel事件*/
        Select_Cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel clears city_all but leaves address, mSheng and mShi as they were.
                city_all = "";
                mCityPop.dismiss();
            }
        });

        // Any dismissal, whether from OK, Cancel or a touch outside, restores the window to full
        // opacity, undoing dimming set through backgroundAlpha.
        mCityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Touchable and focusable are set after update(). Focus lets the popup take key events
        // such as back, and outside-touch dismissal is set above.
        mCityPop.update();
        mCityPop.setTouchable(true);
        mCityPop.setFocusable(true);
    }

    /**
     * This handler is static and reads only the static label and name fields. Because of that, it
     * acts on whichever popup instance set those fields last.
     */
    public static Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 copies mSheng and mShi into the popup labels, and no other message
                    // type has a branch.
                    sheng_Text.setText(new StringBuilder().append(mSheng));
                    shi_Text.setText(new StringBuilder().append(mShi));
                    break;
            }
        }
    };

    /*
     * 作用：显示城市选择框
     * */
    private void showSelectionCityPOP(View view) {

        // The showing check stops a second showAtLocation on a popup that is already open. The
        // popup is anchored to the bottom of the given view's window.
        if (!mCityPop.isShowing()) {
            mCityPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /*
     * 监听连接广播
     * */
    class connectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connect broadcast clears both the reconnect HUD and any disconnect dialog still
            // showing. Each is checked for null first because either may never have been created.
            if (reconnect_progressHUD != null && reconnect_progressHUD.isShowing()) {
                reconnect_progressHUD.dismiss();
            }
            if (single_mydialog != null && single_mydialog.isShowing()) {
                single_mydialog.dismiss();
            }
        }
    }

    class disconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {//接收到广播信息，并处理
            // A disconnect broadcast builds a new HUD only when none is showing, so the field holds
            // the one on screen, which the connect and re_disconnect receivers dismiss.
            if (reconnect_progressHUD == null || !reconnect_progressHUD.isShowing()) {
                reconnect_progressHUD = new ZProgressHUD(UpdateDataActivity.this);
                reconnect_progressHUD.setMessage(getResources().getString(R.string.zhengzailianjie));
                reconnect_progressHUD.setSpinnerType(2);
                reconnect_progressHUD.show();
            }
        }
    }

    class re_disconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // re_disconnect replaces the reconnect HUD with a new dialog whose single button leads
            // to the search screen.
            if (reconnect_progressHUD != null && reconnect_progressHUD.isShowing()) {
                reconnect_progressHUD.dismiss();
            }

            single_mydialog = new MyDialog_single(UpdateDataActivity.this);
            single_mydialog.setMessage(getResources().getString(R.string.duankailianjie));
            single_mydialog.setYesOnclickListener(getResources().getString(R.string.wozhidaole), new MyDialog_single.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    single_mydialog.dismiss();
                    // The button first calls reSearch on the instance returned by
                    // MainActivity.getMainActivity(), then starts searchActivity with the boolean
                    // extra "reconnect" set to true.
                    MainActivity mainActivity = MainActivity.getMainActivity();
                    mainActivity.reSearch();

                    Intent intent = new Intent();
                    intent.putExtra("reconnect", true);
                    startActivity(intent.setClass(getApplicationContext(), searchActivity.class));
                }
            });
            single_mydialog.show();
        }
    }

    ;
}
