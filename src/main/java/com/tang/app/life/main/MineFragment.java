/*
 * Builds the user's profile page: onViewCreated prepares avatar image options, looks up the views
 * and routes every click to the single onClick switch. onResume refreshes the avatar, the nickname
 * and the login button each time the page comes back into view, using the stored user name and
 * logo. The balance, consumption, favourites, settings and order entries first ask
 * UserUtil.isUserLogin and open LoginActivity instead of their own screen when no one is logged
 * in. The about, feedback and contact entries skip that check. The contact entry shows a
 * ChooseContactPopupWindow whose buttons report back to this same onClick.
 */
package com.tang.app.life.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.about.AboutActivity;
import com.tang.app.life.balance.BalanceActivity;
import com.tang.app.life.collect.CollectActivity;
import com.tang.app.life.consume.ConsumeActivity;
import com.tang.app.life.feedback.FeedbackActivity;
import com.tang.app.life.login.LoginActivity;
import com.tang.app.life.order.OrderActivity;
import com.tang.app.life.setting.ChooseContactPopupWindow;
import com.tang.app.life.setting.SettingActivity;
import com.tang.app.life.util.ImageUtils;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.UserUtil;
import com.tang.app.life.view.CircleImageView;

public class MineFragment extends Fragment implements View.OnClickListener{
    /**
     * Root view inflated in onCreateView. Every findViewById below runs against it, so initViewId
     * can only work after onCreateView. It is also the anchor for the contact popup.
     */
    private View mView;

    private RelativeLayout mBablanceLayout;//余额
    private RelativeLayout mConsumeLayout;//消费记录
    private RelativeLayout mColletLayout;//我的收藏
    private RelativeLayout mSettingLayout;//设置
    private RelativeLayout mAboutLayout;//关于我们
    private RelativeLayout mFeedbackLayout;//意见反馈
    private RelativeLayout mAllOrderLayout;//查看全部订单

    private RadioButton mDaiFukuanRadioButton;//待付款
    private RadioButton mDaifahuoRadioButton;//待发货
    private RadioButton mDaiShouHuoRadioButton;//待收货
    private RadioButton mDaiPingJiaRadioButton;//待评价

    private RelativeLayout mLianXiKefuLayout;//联系客服
    private CircleImageView mUserCircleImageView;//用户头像
    private TextView mUserNickNameTextView;
    private Button mLoginButton;//登录

    /**
     * Built in onViewCreated, which runs before the first onResume. setUserInfo passes it to
     * ImageLoader when the logo cannot be read as a local file.
     */
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * A new popup is stored here on each tap of the contact entry. The contact_cancel case
     * dismisses whichever one was made last, so it relies on a popup having been shown first.
     */
    private ChooseContactPopupWindow mChooseContactPopupWindow;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root. The view is kept for the lookups in initViewId.
        mView = inflater.inflate(R.layout.activity_fragment_mine,null);

        return  mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("HomeFragment onViewCreated");
        // Order matters: the views must be found before setListener attaches listeners to them,
        // and the image options are ready before onResume calls setUserInfo.
        initDisplayoptions();
        initViewId();
        setListener();
        initData();
    }

    /**
     * The bundled user_icon covers loading, an empty URI and a failed load, so the avatar is never
     * blank while a remote logo is fetched. Results are cached in memory and on disk, and EXIF
     * orientation is honoured.
     */
    private void initDisplayoptions() {
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_icon).showImageForEmptyUri(R.drawable.user_icon).showImageOnFail(R.drawable.user_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Casts each looked-up view to its widget type. An id absent from activity_fragment_mine would
     * leave its field null, and setListener would then throw on it.
     */
    private void initViewId(){
        mBablanceLayout = (RelativeLayout)mView.findViewById(R.id.mine_list_item_yue_layout);
        mConsumeLayout = (RelativeLayout)mView.findViewById(R.id.mine_list_item_consume_layout);
        mColletLayout = (RelativeLayout)mView.findViewById(R.id.mine_list_item_collect_layout);
        mSettingLayout = (RelativeLayout)mView.findViewById(R.id.mine_list_item_setting_layout);
        mAboutLayout = (RelativeLayout)mView.findViewById(R.id.mine_list_item_about_layout);
        mFeedbackLayout = (RelativeLayout)mView.findViewById(R.id.mine_list_item_feedback_layout);
        mAllOrderLayout = (RelativeLayout)mView.findViewById(R.id.mine_order_show_layout);
        mLianXiKefuLayout = (RelativeLayout)mView.findViewById(R.id.mine_list_item_kefu_layout);

        mDaiFukuanRadioButton = (RadioButton)mView.findViewById(R.id.mine_dai_fu_kuan);
        mDaifahuoRadioButton = (RadioButton)mView.findViewById(R.id.mine_dai_fa_huo);
        mDaiShouHuoRadioButton = (RadioButton)mView.findViewById(R.id.mine_dai_shou_huo);
        mDaiPingJiaRadioButton = (RadioButton)mView.findViewById(R.id.mine_dai_ping_jia);

        mUserCircleImageView = (CircleImageView)mView.findViewById(R.id.mine_user_icon);
        mUserNickNameTextView = (TextView)mView.findViewById(R.id.mine_user_name);
        mLoginButton = (Button)mView.findViewById(R.id.login_button);

    }

    /**
     * Every clickable view shares this fragment as its listener, and onClick tells them apart by
     * view id.
     */
    private void setListener(){
        mBablanceLayout.setOnClickListener(this);
        mConsumeLayout.setOnClickListener(this);
        mColletLayout.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mFeedbackLayout.setOnClickListener(this);
        mAllOrderLayout.setOnClickListener(this);
        mLianXiKefuLayout.setOnClickListener(this);

        mDaiFukuanRadioButton.setOnClickListener(this);
        mDaifahuoRadioButton.setOnClickListener(this);
        mDaiShouHuoRadioButton.setOnClickListener(this);
        mDaiPingJiaRadioButton.setOnClickListener(this);

        mLoginButton.setOnClickListener(this);

    }
    /**
     * Runs last in onViewCreated with an empty body, so the user's details reach the screen only
     * through setUserInfo in onResume.
     */
    private void initData(){

    }
    /**
     * Reads the stored user name and logo. An empty or null logo falls back to the bundled
     * user_icon. Otherwise the logo is first tried as a local file path, and only when that yields
     * no bitmap is it handed to ImageLoader as a URI, with mDisplayImageOptions supplying the
     * placeholders.
     */
    private void setUserInfo(){
        String username = SharePreferenceUtil.getInstance(getActivity()).getString("user_name_key");
        String userLogo = SharePreferenceUtil.getInstance(getActivity()).getString("user_logo_key");

        if( TextUtils.isEmpty(userLogo) ){
            mUserCircleImageView.setImageResource(R.drawable.user_icon);
        }else{
            Bitmap protraitBitmap = ImageUtils.getBitmapByPath(userLogo);
            if( protraitBitmap != null ){
                mUserCircleImageView.setImageBitmap(protraitBitmap);
            }else{
                ImageLoader.getInstance().displayImage(userLogo, mUserCircleImageView, mDisplayImageOptions);
            }
        }

        // Three cases. A null name shows a prompt whose wording leads on to the login button. An
        // empty name shows the app's default title; for example, a stored name of "" displays
        // 简约生活, not the prompt. Any other name is shown as is.
        if( username == null ){
            mUserNickNameTextView.setText("您当前未登录,请先");
        }else if( username.equals("") ){
            mUserNickNameTextView.setText("简约生活");
        }else{
            mUserNickNameTextView.setText(username);
        }

    }
    @Override
    public void onClick(View v) {
        // Each case starts a separate activity without finishing this one, so pressing back
        // returns here and onResume refreshes the header.
        switch (v.getId()){
            case R.id.mine_list_item_yue_layout://余额
                // Pattern shared by the account entries: a logged-in user reaches the target
                // screen and anyone else gets LoginActivity. No extra records which entry was
                // tapped.
                if( UserUtil.isUserLogin(getActivity()) ){
                    Intent intent1 = new Intent(getActivity(),BalanceActivity.class);
                    startActivity(intent1);
                }else{
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }

                break;
            case R.id.mine_list_item_consume_layout://消费记录
                if( UserUtil.isUserLogin(getActivity()) ){
                    Intent intent2 = new Intent(getActivity(),ConsumeActivity.class);
                    startActivity(intent2);
                }else{
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.mine_list_item_collect_layout://我的收藏
                if( UserUtil.isUserLogin(getActivity()) ){
                    Intent intent3 = new Intent(getActivity(),CollectActivity.class);
                    startActivity(intent3);
                }else{
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.mine_list_item_setting_layout://设置
                if( UserUtil.isUserLogin(getActivity()) ){
                    Intent intent4 = new Intent(getActivity(),SettingActivity.class);
                    startActivity(intent4);
                }else{
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.mine_list_item_kefu_layout://联系客服
                // The popup gets this fragment as its click listener, so its contact_by_phone and
                // contact_cancel buttons arrive in this same switch. It is anchored to the root
                // view at the bottom of the screen.
                mChooseContactPopupWindow = new ChooseContactPopupWindow(getActivity(), this);
                mChooseContactPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mine_list_item_about_layout://关于我们
                Intent intent5 = new Intent(getActivity(),AboutActivity.class);
                startActivity(intent5);
                break;
            case R.id.mine_list_item_feedback_layout://意见反馈
                Intent intent6 = new Intent(getActivity(),FeedbackActivity.class);
                startActivity(intent6);
                break;
            // onResume shows this button only while logged out, so no login check is made here.
            case R.id.login_button://登录
                Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
                startActivity(loginIntent);

                break;
            case R.id.mine_order_show_layout://查看订单
                if( UserUtil.isUserLogin(getActivity()) ){
                    Intent intent7 = new Intent(getActivity(),OrderActivity.class);
                    startActivity(intent7);
                }else{
                    Intent loginIntent7 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent7);
                }
                break;
            case R.id.mine_dai_fu_kuan://待付款
                if( UserUtil.isUserLogin(getActivity()) ){
                    // The four status buttons open the same OrderActivity as the full order list.
                    // They differ only in the order_type extra, which the full-list entry leaves
                    // out.
                    Intent intent8 = new Intent(getActivity(),OrderActivity.class);
                    intent8.putExtra("order_type","order_dai_fu_kuan");
                    startActivity(intent8);
                }else{
                    Intent loginIntent8 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent8);
                }
                break;
            case R.id.mine_dai_fa_huo://待发货
                if( UserUtil.isUserLogin(getActivity()) ){
                    Intent intent9 = new Intent(getActivity(),OrderActivity.class);
                    intent9.putExtra("order_type","order_dai_fa_huo");
                    startActivity(intent9);
                }else{
                    Intent loginIntent9 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent9);
                }
                break;
            case R.id.mine_dai_shou_huo://待收货
                if( UserUtil.isUserLogin(getActivity()) ){
                    Intent intent10 = new Intent(getActivity(),OrderActivity.class);
                    intent10.putExtra("order_type","order_dai_shou_huo");
                    startActivity(intent10);
                }else{
                    Intent loginIntent10 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent10);
                }
                break;
            case R.id.mine_dai_ping_jia:
                if( UserUtil.isUserLogin(getActivity()) ){
                    Intent intent11 = new Intent(getActivity(),OrderActivity.class);
                    intent11.putExtra("order_type","order_dai_ping_jia");
                    startActivity(intent11);
                }else{
                    Intent loginIntent11 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent11);
                }
                break;
            // Sent by the contact popup. ACTION_DIAL only fills in the dialer, so the user still
            // places the call and no call permission is needed.
            case R.id.contact_by_phone:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "00000000000"));
                startActivity(intent);
                break;
            case R.id.contact_cancel:
                // Dismisses the popup created in the kefu case; the field always holds the most
                // recent one.
                mChooseContactPopupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so a login or profile change made in another
        // activity shows as soon as the user returns.
        setUserInfo();

        // The login button hides once UserUtil reports a logged-in user and shows again after
        // logout.
        if( UserUtil.isUserLogin(getActivity()) ){
            mLoginButton.setVisibility(View.GONE);
        }else{
            mLoginButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens a messaging app addressed to number through an smsto: URI, with message prefilled in
     * the sms_body extra. The user still has to send it.
     */
    private void sendMessage(String number, String message){
        Uri uri = Uri.parse("smsto:" + number);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        sendIntent.putExtra("sms_body", message);
        startActivity(sendIntent);
    }
}
