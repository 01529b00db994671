/*
 * Shows a verification-code screen whose next button opens RegisterThreeActivity with no extras,
 * so getStringExtra there returns null for both the phone and the expected code.
 */
package com.tang.app.life.register;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;

/**
 * 类功能说明: 注册第二步：验证手机号码
 */

public class RegisterSecondActivity extends BaseActivity {

    private Button mBtnNext;
    private EditText mEdCode;
    private TextView mReminTv;
    private TextView mTip;

    @Override
    protected int getLayout() {
        return R.layout.activity_register_two;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewId() {
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mEdCode = (EditText) findViewById(R.id.edit_verifycode);
        mTip = (TextView) findViewById(R.id.text_tip);
        mReminTv = (TextView) findViewById(R.id.text_remain_second);
    }

    @Override
    protected void setListener() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivity rather than for a result, so the result code 2 that
                // RegisterThreeActivity sets on success is not delivered back here.
                Intent intent = new Intent(RegisterSecondActivity.this, RegisterThreeActivity.class);
                startActivity(intent);
            }
        });
    }
}
