/*
 * Screen for choosing a payment method and returning it to the caller. A radio selection updates
 * mPaytMethod. The save item in the options menu puts that value into the result intent under
 * "pay_method" with result code 2, then finishes. If no radio button changes, the Alipay constant
 * is returned.
 */
package com.tang.app.life.settlement;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;

/**
 * 说明:支付方式选择
 */
public class PayMethodActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    /**
     * Starts at the Alipay constant, so saving without any check change still returns a defined
     * method.
     */
    private int mPaytMethod = SettlementActivity.PAY_BY_ALI_PAY;

    @Override
    protected int getLayout() {
        return R.layout.activity_pay_method;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewId() {
        mRadioGroup = (RadioGroup) findViewById(R.id.pay_group);
    }

    @Override
    protected void setListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pay_method, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        if (id == R.id.pay_save) {
            // 保存数据并传递到上一个页面
            Intent intent = new Intent();
            intent.putExtra("pay_method", mPaytMethod);
            // A caller reading this result has to match result code 2 and the "pay_method" extra
            // key.
            setResult(2, intent);
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than these three leave mPaytMethod unchanged.
        if (checkedId == R.id.pay_method_by_zhifubao) {
            mPaytMethod = SettlementActivity.PAY_BY_ALI_PAY;
        } else if (checkedId == R.id.pay_method_by_weixin) {
            mPaytMethod = SettlementActivity.PAY_BY_WX_PAY;
        } else if (checkedId == R.id.pay_method_by_balance) {
            mPaytMethod = SettlementActivity.PAY_BY_BANLANCE_PAY;
        }
    }
}
