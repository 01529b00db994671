/*
 * Lets the user type a delivery address and save it from the options menu. When the save item is
 * tapped, the text field is read. A non-empty value is written to shared preferences under
 * "user_address_key" and the screen closes. An empty value only shows a toast and leaves the
 * screen open.
 */
package com.tang.app.life.userinfo;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

public class AddressActivity extends BaseActivity {

    private EditText mAddressEditText;

    @Override
    protected int getLayout() {
        return R.layout.activity_address;
    }

    @Override
    protected void initViewId() {
        mAddressEditText = (EditText) findViewById(R.id.address_name);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is consumed here; any other item goes to the superclass.
        if (item.getItemId() == R.id.address_save) {
            saveAddressName();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveAddressName() {

        String addressName = mAddressEditText.getText().toString();
        // TextUtils.isEmpty is false for whitespace, so input such as "  " passes and is saved
        // untrimmed.
        if (TextUtils.isEmpty(addressName)) {
            ToastManager.getInstance().showToast(this, "请输入收货地址");
        } else {
            // Stored locally only, no server request
            SharePreferenceUtil.getInstance(this).saveString("user_address_key", addressName);
            finish();
        }
    }
}
