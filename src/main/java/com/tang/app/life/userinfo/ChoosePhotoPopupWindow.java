/*
 * Full-screen popup offering to take a photo, pick one or cancel, drawn over a translucent dark
 * background. The take and choose buttons report to the listener passed in by the caller, who
 * decides what each does. Cancel, and any release above the button panel, dismiss the window
 * without involving the caller.
 */
package com.tang.app.life.userinfo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tang.app.life.R;

public class ChoosePhotoPopupWindow extends PopupWindow {

    private Context mContext;
    private Button mTakePhotoButton;
    private Button mChoosePhotoButton;
    private Button mCancelPhotoButton;

    public ChoosePhotoPopupWindow(Context context, View.OnClickListener clickListener) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_userinfo_photo, null);
        mTakePhotoButton = (Button) view.findViewById(R.id.take_photo);
        mChoosePhotoButton = (Button) view.findViewById(R.id.choose_photo);
        mCancelPhotoButton = (Button) view.findViewById(R.id.cancel_photo);
        mTakePhotoButton.setOnClickListener(clickListener);
        // Only these two buttons go to the caller's listener; cancel is wired below to dismiss.
        mChoosePhotoButton.setOnClickListener(clickListener);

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
                // Both values are read at release time, so the panel's current position is used.
                // For example, with the panel top at 900 and a release at y=400 the window closes,
                // while a release at y=1000 leaves it open.
                int height = view.findViewById(R.id.photo_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        ChoosePhotoPopupWindow.this.dismiss();
                    }
                }
                // Returning true consumes every touch, including those that do not dismiss.
                return true;
            }
        });
        mCancelPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoosePhotoPopupWindow.this.dismiss();
            }
        });
    }
}
