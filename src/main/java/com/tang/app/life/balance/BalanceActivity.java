/*
 * Shows the balance stored under the preference key "money" and opens RechargeActivity for a
 * result. When RechargeActivity reports success with result code 2, initData runs again and
 * re-reads the value it saved.
 */
package com.tang.app.life.balance;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.util.SharePreferenceUtil;

public class BalanceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * balance
     */
    private TextView mMoneyTextView;
    private Button mButton;

    @Override
    protected int getLayout() {
        return R.layout.activity_balance;
    }

    @Override
    protected void initData() {
        String money = SharePreferenceUtil.getInstance(this).getString("money");
        // Shows the stored string as is after a yuan sign, so a saved "100.0" is shown as
        // "￥100.0".
        mMoneyTextView.setText("￥"+money);
    }

    @Override
    protected void initViewId() {
        /**
         * balance
         */
        mMoneyTextView = (TextView) findViewById(R.id.balance_money);
        mButton = (Button) findViewById(R.id.cong_zhi_money);

    }

    @Override
    protected void setListener() {
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this,RechargeActivity.class);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Any other result, such as leaving with the back key, keeps the shown balance unchanged.
        if (requestCode ==1&&resultCode ==2){
            initData();
        }
    }
}
