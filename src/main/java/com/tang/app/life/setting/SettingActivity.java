/*
 * Settings screen whose layout, view lookups and listener wiring come through the BaseActivity
 * hooks getLayout, initViewId and setListener. The activity itself is the one click handler for
 * the rows and the logout button, and onClick chooses an action by view id. Three rows open other
 * activities. The version row runs an update check behind a progress dialog. Logout clears the
 * stored preferences and returns to MainActivity. initViewId has to fill the fields before
 * setListener runs, because setListener dereferences them.
 */
package com.tang.app.life.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.main.MainActivity;
import com.tang.app.life.userinfo.UserInfoActivity;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 说明:设置界面，涉及到修改用户的个人信息、密码，管理地址，检查软件版本，退出登录等
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    // 设置用户信息
    private RelativeLayout mUserInfoLayout;
    // 修改密码
    private RelativeLayout mSettingPasswordLayout;
    // 收获地址管理
    private RelativeLayout mSettingAddressLayout;
    // 清空缓存
    private RelativeLayout mSettingClearCacheLayout;
    // 检查版本
    private RelativeLayout mSettingCheckVersionLayout;
    // 显示缓存大小
    private TextView mCacheCountTextView;
    // 是否接收推送消息
    private Switch mSettingNewsSwitch;
    // 退出登录
    private Button mLogoutButton;
    // 检出新版本图标
    private ImageView mVersionImageView;
    // 显示软件版本
    private TextView mVersionTextView;

    @Override
    protected int getLayout() {
        // Each cast in initViewId assumes that the view with the matching id in this layout has
        // that widget type.
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewId() {
        mUserInfoLayout = (RelativeLayout) findViewById(R.id.setting_modify_userinfo_layout);
        mSettingPasswordLayout = (RelativeLayout) findViewById(R.id.setting_modify_password_layout);
        mSettingAddressLayout = (RelativeLayout) findViewById(R.id.setting_add_address_layout);
        mSettingClearCacheLayout = (RelativeLayout) findViewById(R.id.setting_clear_cache_layout);
        mSettingCheckVersionLayout = (RelativeLayout) findViewById(R.id.setting_update_version_layout);
        mSettingNewsSwitch = (Switch) findViewById(R.id.setting_switch);
        mLogoutButton = (Button) findViewById(R.id.setting_logout_button);
        mVersionImageView = (ImageView) findViewById(R.id.setting_check_version_image);
        mVersionTextView = (TextView) findViewById(R.id.setting_app_version);
        mCacheCountTextView = (TextView) findViewById(R.id.setting_cache_count);
    }

    @Override
    protected void setListener() {
        // Each view registered here reaches onClick below, which picks the action from v.getId().
        mUserInfoLayout.setOnClickListener(this);
        mSettingPasswordLayout.setOnClickListener(this);
        mSettingAddressLayout.setOnClickListener(this);
        mSettingClearCacheLayout.setOnClickListener(this);
        mSettingCheckVersionLayout.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_modify_userinfo_layout:
                Intent userIntent = new Intent(this, UserInfoActivity.class);
                startActivity(userIntent);
                break;
            case R.id.setting_modify_password_layout:
                Intent passwordIntent = new Intent(this, ModifyPasswordActivity.class);
                startActivity(passwordIntent);
                break;
            case R.id.setting_add_address_layout:
                Intent addressIntent = new Intent(this, AddressManagerActivity.class);
                startActivity(addressIntent);
                break;
            case R.id.setting_update_version_layout:
                // The progress dialog stays up until the update listener calls
                // dismissProgressDialog.
                showProgress("正在检查更新", false, false);
                // 检测更新不限于WIFI
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                // The check's outcome is not returned from update; it is reported through the
                // listener set just below.
                UmengUpdateAgent.update(this);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int i, UpdateResponse updateResponse) {
                        dismissProgressDialog();
                        // Only status 1 shows the "no update" toast; any other status only closes
                        // the progress dialog here.
                        if (i == 1) {
                            ToastManager.getInstance().showToast(SettingActivity.this, "暂无更新");
                        }
                    }
                });
                break;
            case R.id.setting_logout_button:
                // 清空SharedPreference数据
                SharePreferenceUtil.getInstance(this).clearAll();
                // 跳转到主页面
                Intent loginIntent = new Intent(this, MainActivity.class);
                // MainActivity is started before finish() removes this screen, so Back cannot
                // return to settings after logout.
                startActivity(loginIntent);
                finish();
                break;
            default:
                break;
        }
    }
}
