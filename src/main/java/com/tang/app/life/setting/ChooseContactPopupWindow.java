/*
 * A full-screen popup with a phone button and a cancel button over a translucent dark background.
 * Both buttons report to the caller's listener, so the caller decides what each one does and
 * whether to dismiss. A touch released above the layout holding the buttons closes the window.
 */
package com.tang.app.life.setting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tang.app.life.R;

/**
 * 联系客服弹出窗口
 */
public class ChooseContactPopupWindow extends PopupWindow {

    private Context mContext;
    private Button mPhoneButton;
    private Button mCancelButton;

    public ChooseContactPopupWindow(Context context, View.OnClickListener clickListener) {
        super(context);
        mContext = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_choose_contact, null);
        mPhoneButton = (Button) view.findViewById(R.id.contact_by_phone);
        mCancelButton = (Button) view.findViewById(R.id.contact_cancel);
        mPhoneButton.setOnClickListener(clickListener);
        mCancelButton.setOnClickListener(clickListener);

        // 设置弹出窗体的View
        setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体触屏监听，点击按钮区域以上时关闭
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of contact_layout, in the content view's coordinates, marks where
                // the buttons begin. For example, with a top of 1200, a release at y 800 dismisses
                // and a release at 1300 does not.
                int height = view.findViewById(R.id.contact_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        ChooseContactPopupWindow.this.dismiss();
                    }
                }
                // Returning true consumes touches that reach the content view itself; the buttons
                // still receive their own clicks first.
                return true;
            }
        });
    }
}
