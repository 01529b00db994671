/*
 * Dialog that collects a remark and passes it to a BeizhiListener. The content view is inflated
 * once in the constructor and installed in onCreate, where the buttons are wired. Cancel dismisses
 * the dialog. Confirm rejects empty text with a toast, or forwards the text to the listener and
 * then dismisses.
 */
package com.tang.app.life.settlement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tang.app.life.R;
import com.tang.app.life.util.ToastManager;

/**
 * 说明:自定义标记提示框
 */
public class BeizhuDialog extends Dialog {

    // 显示备注文本框
    private EditText mEditText;
    // 上下文
    private Context mContext;
    // 标记确定监听器
    private BeizhiListener mBeizhiListener;
    // 布局加载器
    private LayoutInflater mLayoutInflater;
    // 哪个文件转成的View
    private View mView;

    public BeizhuDialog(Context context, int theme, BeizhiListener beizhiListener) {
        super(context, theme);
        mContext = context;
        mBeizhiListener = beizhiListener;
        mLayoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so layout params on the XML root are not applied; onCreate
        // sets this view as the dialog content.
        mView = mLayoutInflater.inflate(R.layout.activity_settlement_dialog, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // The lookups go through mView because it is the content view set on the line above.
        Button cancelButton = (Button) mView.findViewById(R.id.life_cancel_button);
        Button exitButton = (Button) mView.findViewById(R.id.life_exit_button);
        mEditText = (EditText) mView.findViewById(R.id.beizhu);
        // 取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 确定按钮
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String beizhu = mEditText.getText().toString();
                // TextUtils.isEmpty rejects only a zero-length string, so text made only of spaces
                // is accepted and forwarded.
                if (TextUtils.isEmpty(beizhu)) {
                    ToastManager.getInstance().showToast(mContext, "请填写备注");
                } else {
                    // dismiss runs only after the listener has received the text; with no listener
                    // the dialog stays open.
                    if (null != mBeizhiListener) {
                        mBeizhiListener.beizhu(beizhu);
                        dismiss();
                    }
                }
            }
        });
    }
}
