/*
 * Lets the user pick a gender with a radio group and send it to the server from the save menu
 * item. onCheckedChanged keeps mGenderString in step with the checked button. saveGenderInfo maps
 * that string to a sex code and posts it with the stored user id through the shared request queue
 * while a progress dialog is shown. Only after the server answers with status "1" is the chosen
 * string stored in shared preferences and the screen closed. HTML replies, error statuses and
 * network failures close the dialog and report by toast or VolleyHelper.
 */
package com.tang.app.life.userinfo;

import android.app.ProgressDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

import java.util.HashMap;
import java.util.Map;

public class ChooseGenderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    /**
     * Starts as "女", so saving without touching the group sends sex=0.
     */
    private String mGenderString = "女";
    /**
     * Replaced on every save; the callbacks dismiss whichever dialog is current when they run.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_choose_gender;
    }

    @Override
    protected void initViewId() {
        mRadioGroup = (RadioGroup) findViewById(R.id.gender_group);
    }

    @Override
    protected void setListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_gender, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gender_save) {
            saveGenderInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveGenderInfo() {
        // When there is no connection this method sends nothing and shows no dialog.
        if (isNetworkConnected()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("正在修改性别信息");
            mProgressDialog.show();
            String url = "http://203.0.113.10/zishenghuo/app/index.php?c=user&a=editSex";
            Map<String, String> params = new HashMap<String, String>();
            // Concatenating with "" turns a null id into the text "null" rather than leaving the
            // value null.
            params.put("uid", SharePreferenceUtil.getInstance(this).getString("user_id_key") + "");
            // "男" maps to "1" and "女" to "0"; onCheckedChanged only ever assigns these two
            // strings.
            if (mGenderString.equals("男")) {
                params.put("sex", "1");
            } else if (mGenderString.equals("女")) {
                params.put("sex", "0");
            }
            Logger.log("params:" + params);

            LifeRequest request = new LifeRequest(url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    mProgressDialog.dismiss();
                    Logger.log("response:" + s);
                    // A reply starting with "<" is taken as an HTML page rather than JSON and is
                    // not parsed.
                    if (s.trim().startsWith("<")) {
                        ToastManager.getInstance().showToast(ChooseGenderActivity.this, "服务出错");
                    } else {
                        ResponseData data = JSON.parseObject(s, ResponseData.class);
                        if (data.getStatus().equals("1")) {
                            ToastManager.getInstance().showToast(ChooseGenderActivity.this, "修改成功");
                            // The Chinese gender string is stored, not the numeric code sent to
                            // the server.
                            SharePreferenceUtil.getInstance(ChooseGenderActivity.this).saveString("user_gender_key", mGenderString);
                            finish();
                        } else {
                            ToastManager.getInstance().showToast(ChooseGenderActivity.this, data.getMsg());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mProgressDialog.dismiss();
                    VolleyHelper.handleException(volleyError, ChooseGenderActivity.this);
                }
            });
            getRequestQueue().add(request);
        }
    }

    /**
     * A checkedId that matches neither button, such as -1 when the group is cleared, keeps the
     * previous value.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.female_button) {
            mGenderString = "女";
        } else if (checkedId == R.id.male_button) {
            mGenderString = "男";
        }
    }
}
