package com.tang.app.life.userinfo;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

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

/**
 * Lets the user edit a personal signature and send it to the server from the save menu item. The
 * layout, view id and menu it uses carry phone names, but the flow saves a signature.
 * saveSignature trims the input and rejects empty text. When connected, it posts the stored user
 * id and the signature behind a progress dialog. A status "1" reply stores the signature under
 * "user_signatur_key" and finishes. HTML replies, other statuses and Volley errors are reported
 * without saving.
 */
public class SignatureActivity extends BaseActivity {

    private EditText mSignatureEditText;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the trimmed text so the response listener stores exactly what was sent; each save
     * overwrites it.
     */
    private String mSignature;

    @Override
    protected int getLayout() {
        return R.layout.activity_phone;
    }

    @Override
    protected void initViewId() {
        mSignatureEditText = (EditText) findViewById(R.id.phone_number);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_phone, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.phone_save) {
            saveSignature();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveSignature() {
        // Trimming here means whitespace-only input such as "   " becomes empty and is rejected.
        mSignature = mSignatureEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mSignature)) {
            ToastManager.getInstance().showToast(SignatureActivity.this, "请输入个性签名");
        } else {
            // With no connection, the method returns without sending or showing a dialog.
            if (isNetworkConnected()) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("正在修改个性签名");
                mProgressDialog.show();
                String url = "http://203.0.113.10/zishenghuo/app/index.php?c=user&a=editSignature";
                Map<String, String> pramas = new HashMap<String, String>();
                // If no id is stored, the concatenation sends the text "null" as uid.
                pramas.put("uid", SharePreferenceUtil.getInstance(this).getString("user_id_key") + "");
                pramas.put("signature", mSignature);
                Logger.log("params:" + pramas);
                LifeRequest request = new LifeRequest(url, pramas, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Logger.log("response:" + s);
                        // The dialog is dismissed first so it closes whatever the reply contains.
                        mProgressDialog.dismiss();
                        // A reply starting with "<" is taken as an HTML error page, so JSON
                        // parsing is skipped.
                        if (s.trim().startsWith("<")) {
                            ToastManager.getInstance().showToast(SignatureActivity.this, "服务出错");
                        } else {
                            ResponseData data = JSON.parseObject(s, ResponseData.class);
                            // Only status "1" saves locally and closes; any other status shows the
                            // server's msg and leaves the text for editing.
                            if (data.getStatus().equals("1")) {
                                ToastManager.getInstance().showToast(SignatureActivity.this, "修改成功");
                                // The preference key is spelled "user_signatur_key"; reads of this
                                // value must use the same spelling.
                                SharePreferenceUtil.getInstance(SignatureActivity.this).saveString("user_signatur_key", mSignature);
                                finish();
                            } else {
                                ToastManager.getInstance().showToast(SignatureActivity.this, data.getMsg());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network or server failure nothing is stored and the screen stays
                        // open.
                        mProgressDialog.dismiss();
                        VolleyHelper.handleException(volleyError, SignatureActivity.this);
                    }
                });
                getRequestQueue().add(request);
            }
        }
    }
}
