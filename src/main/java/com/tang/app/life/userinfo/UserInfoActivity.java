/*
 * A profile screen that shows the user's stored details and lets the user change them. It loads
 * the details from SharePreferenceUtil on every resume, and opens a separate activity to edit each
 * one. The avatar flow runs as a chain of activity results: pick a picture from the gallery or
 * take one with the camera, crop it to a square, save the crop as a PNG, then upload it on a
 * background thread. That thread reports its progress to the UI through mHandler. The image path
 * moves between these steps in mCurrentPhotoPath and in the "user_photo_path_key" preference.
 */
package com.tang.app.life.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.util.FileUtils;
import com.tang.app.life.util.ImageUpload;
import com.tang.app.life.util.ImageUtils;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.view.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mNickNameLayout, mGenderLayout, mAddressLayout, mPhoneLayout, mSignatureLayout, mUserLogoLayout;
    private TextView mNickNameTextView, mGenderTextView, mAddressTextView, mPhoneTextView, mSignatureTextView;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * mCurrentPhotoPath is written by createImageFile and read by onActivityResult and by the
     * upload thread, so it always holds the most recently created image file.
     */
    private String mLogoURL, mNickName, mGender, mAddress, mPhone, mSignature, mCurrentPhotoPath;
    private CircleImageView mUserIconCircleImageView;
    private ChoosePhotoPopupWindow mChoosePhotoPopupWindow;

    /**
     * This Handler is created during construction without an explicit Looper, so it is bound to
     * the main thread. That lets the upload thread use it to drive the progress dialog and the
     * toasts. A what of 0 shows the dialog, -1 and 1 report failure or success, and any other
     * value only dismisses the dialog.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showProgress("正在上传图片", false, false);
                    break;
                case -1:
                    ToastManager.getInstance().showToast(UserInfoActivity.this, "上传图片失败");
                    dismissProgressDialog();
                    break;
                case 1:
                    ToastManager.getInstance().showToast(UserInfoActivity.this, "上传图片成功");
                    dismissProgressDialog();
                    break;
                default:
                    dismissProgressDialog();
                    break;
            }
            return false;
        }
    });

    @Override
    protected int getLayout() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void initData() {
        // The same placeholder icon is shown while the avatar loads, when the URI is empty and
        // when loading fails. considerExifParams lets the loader respect camera rotation tags.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.mine_user_icon)
        .showImageForEmptyUri(R.drawable.mine_user_icon)
        .showImageOnFail(R.drawable.mine_user_icon)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();
    }

    @Override
    protected void initViewId() {
        mUserLogoLayout = (RelativeLayout) findViewById(R.id.mine_user_icon_layout);
        mNickNameLayout = (RelativeLayout) findViewById(R.id.mine_user_name_layout);
        mGenderLayout = (RelativeLayout) findViewById(R.id.mine_user_gender_layout);
        mAddressLayout = (RelativeLayout) findViewById(R.id.mine_user_address_layout);
        mPhoneLayout = (RelativeLayout) findViewById(R.id.mine_user_phone_layout);
        mSignatureLayout = (RelativeLayout) findViewById(R.id.mine_user_signature_layout);
        mUserIconCircleImageView = (CircleImageView) findViewById(R.id.mine_user_logo);
        mNickNameTextView = (TextView) findViewById(R.id.mine_user_nick_name);
        mGenderTextView = (TextView) findViewById(R.id.mine_user_gender);
        mAddressTextView = (TextView) findViewById(R.id.mine_user_address);
        mPhoneTextView = (TextView) findViewById(R.id.mine_user_phone);
        mSignatureTextView = (TextView) findViewById(R.id.mine_user_signature);
    }

    /**
     * Each field falls back to the "未填写" placeholder when its preference is null.
     */
    private void setUserInfo() {
        mLogoURL = SharePreferenceUtil.getInstance(this).getString("user_logo_key");
        mNickName = SharePreferenceUtil.getInstance(this).getString("user_name_key");
        mGender = SharePreferenceUtil.getInstance(this).getString("user_gender_key");
        mAddress = SharePreferenceUtil.getInstance(this).getString("user_address_key");
        mPhone = SharePreferenceUtil.getInstance(this).getString("user_phone_key");
        mSignature = SharePreferenceUtil.getInstance(this).getString("user_signatur_key");
        mNickNameTextView.setText(mNickName==null?"未填写":mNickName);
        mGenderTextView.setText(mGender == null?"未填写" : mGender);
        mAddressTextView.setText(mAddress == null?"未填写" : mAddress);
        mPhoneTextView.setText(mPhone == null?"未填写" : mPhone);
        mSignatureTextView.setText(mSignature == null?"未填写" : mSignature);
        // The logo key may hold a local file path, written by saveFile, or the value returned by
        // the server, written by uploadPhoto. A local thumbnail is tried first, and ImageLoader is
        // used only when that gives no bitmap.
        if(mLogoURL == null){
            mUserIconCircleImageView.setImageResource(R.drawable.mine_user_icon);
        }else{
            Bitmap protraitBitmap = ImageUtils.loadImgThumbnail(mLogoURL, 150, 150);
            if(protraitBitmap != null){
                mUserIconCircleImageView.setImageBitmap(protraitBitmap);
            }else{
                ImageLoader.getInstance().displayImage(mLogoURL, mUserIconCircleImageView, mDisplayImageOptions);
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Refreshing here, not in initData, picks up changes saved by the nickname, address and
        // signature screens once the user returns.
        setUserInfo();
    }

    @Override
    protected void setListener() {
        mUserLogoLayout.setOnClickListener(this);
        mNickNameLayout.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mSignatureLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // choose_photo and take_photo call dismiss on mChoosePhotoPopupWindow, so they rely on
        // goToIconUI having already created that popup.
        switch (v.getId()) {
            case R.id.mine_user_icon_layout:
                goToIconUI();
                break;
            case R.id.mine_user_name_layout:
                goToNameUI();
                break;
            case R.id.mine_user_gender_layout:
                goToGenderUI();
                break;
            case R.id.mine_user_address_layout:
                goToAddressUI();
                break;
            case R.id.mine_user_signature_layout:
                goToSignatureUI();
                break;
            case R.id.mine_gender_male:
                chooseMale();
                break;
            case R.id.mine_gender_female:
                chooseFemale();
                break;

            case R.id.choose_photo:
                mChoosePhotoPopupWindow.dismiss();
                choosePhoto();
                break;
            case R.id.take_photo:
                mChoosePhotoPopupWindow.dismiss();
                takePhoto();
                break;
        }
    }

    private void chooseMale(){
        SharePreferenceUtil.getInstance(this).saveString("user_gender_key", "男");
        mGender = SharePreferenceUtil.getInstance(this).getString("user_gender_key");
        mGenderTextView.setText(mGender == null ? "未填写" : mGender);
    }

    private void chooseFemale(){
        SharePreferenceUtil.getInstance(this).saveString("user_gender_key", "女");
        mGender = SharePreferenceUtil.getInstance(this).getString("user_gender_key");
        mGenderTextView.setText(mGender == null?"未填写" : mGender);
    }

    private void goToIconUI(){
        // The popup gets this activity as its second argument, which is how the choose_photo and
        // take_photo clicks reach onClick.
        mChoosePhotoPopupWindow = new ChoosePhotoPopupWindow(this, this);
        mChoosePhotoPopupWindow.showAtLocation(findViewById(R.id.setting_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void goToNameUI(){
        Intent intent = new Intent(this, NickNameActivity.class);
        startActivity(intent);
    }

    private void goToGenderUI(){
        Intent intent = new Intent(this, ChooseGenderActivity.class);
        startActivityForResult(intent, 1);
    }

    private void goToAddressUI(){
        Intent intent = new Intent(this, AddressActivity.class);
        startActivity(intent);
    }

    private void goToSignatureUI(){
        Intent intent = new Intent(this, SignatureActivity.class);
        startActivity(intent);
    }

    private void choosePhoto(){
        // createImageFile runs here only for its side effect of setting mCurrentPhotoPath and the
        // preference. It also fails early with a toast if storage can't be written.
        try {
            createImageFile();
            Intent intent = new Intent();
            // Below API 19 the picker returns a content URI under request 1, which is cropped
            // directly. On newer versions request 2 is used, and the result is turned into a file
            // path by ImageUtils.getPath.
            if (Build.VERSION.SDK_INT < 19) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastManager.getInstance().showToast(this, "创建文件失败");
        }

    }

    private void takePhoto(){
        if(!FileUtils.hasSDCard()){
            ToastManager.getInstance().showToast(this, "请插入SD卡");
            return;
        }
        // resolveActivity returns null when no app can handle ACTION_IMAGE_CAPTURE, which leads to
        // the "no camera" toast.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判断是否有相机
        if(intentFromCapture.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                if (photoFile != null) {
                    // The camera writes the full image into this file instead of returning it in
                    // the result intent. onActivityResult then finds the file through the saved
                    // path.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(intentFromCapture, 0);
                } else {
                    ToastManager.getInstance().showToast(this, "创建文件失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                ToastManager.getInstance().showToast(this, "创建文件失败");
            }
        }else{
            ToastManager.getInstance().showToast(this, "系统无可用的相机程序");
        }
    }

    public void startPhotoZoom(Uri uri) {
        // The crop is fixed at a 1:1 aspect ratio and a 300×300 output. Because return-data is
        // true, the bitmap comes back in the result extras under "data", which getImageToView
        // reads under request 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes map to steps: 0 is the camera, 1 and 2 are the gallery before and after
        // API 19, and 3 is the crop.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    // The path is read back from preferences rather than from the field. The
                    // preference survives if the activity is recreated while the camera app is in
                    // front.
                    mCurrentPhotoPath = SharePreferenceUtil.getInstance(this).getString("user_photo_path_key");
                    startPhotoZoom(Uri.fromFile(new File(mCurrentPhotoPath)));
                    break;
                case 1:
                    startPhotoZoom(data.getData());
                    break;
                case 2:
                    String path = ImageUtils.getPath(this, data);
                    startPhotoZoom(Uri.fromFile(new File(path)));
                    break;
                case 3:
                    // Request 3 is ignored if the crop returns no intent.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
    }

    /**
     * If the extras are null, nothing is saved or uploaded.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            try {
                // saveFile must run before uploadPhoto. It creates a new file and updates
                // mCurrentPhotoPath, and the upload thread reads that path. An IOException here
                // skips the upload and posts -1.
                saveFile(photo);
                uploadPhoto();
                // The cropped bitmap is shown right away, without waiting for the upload result.
                mUserIconCircleImageView.setImageBitmap(photo);

            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(-1);
            }
        }

    }

    private void uploadPhoto() {
        // Sending 0 first shows the progress dialog on the main thread before the network work
        // starts.
        mHandler.sendEmptyMessage(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // The request carries the user id and nickname from preferences, plus one file,
                // the saved crop at mCurrentPhotoPath.
                map.put("uid", SharePreferenceUtil.getInstance(UserInfoActivity.this).getString("user_id_key"));
                map.put("nickName", SharePreferenceUtil.getInstance(UserInfoActivity.this).getString("user_name_key"));
                List<String> list = new ArrayList<>();
                list.add(mCurrentPhotoPath);
                try {
                    String info = ImageUpload.postWithFiles("http://203.0.113.10/zishenghuo/app/index.php?c=user&a=editHead", map, list);
                    if (info != null) {
                        ResponseData responseData = JSON.parseObject(info, ResponseData.class);
                        // Only a status of exactly "1" counts as success. A null response, any
                        // other status, or any exception during the request or parsing (including
                        // a null status) ends in -1.
                        if (responseData.getStatus().equals("1")) {
                            Header header = JSON.parseObject(responseData.getInfo(), Header.class);
                            Logger.log("header:" + header.getHeader());
                            // On success the server's header value replaces the local path that
                            // saveFile stored. The next setUserInfo then loads the avatar from
                            // that value.
                            SharePreferenceUtil.getInstance(UserInfoActivity.this).saveString("user_logo_key", header.getHeader());
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(-1);
                        }
                    } else {
                        mHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }).start();

    }

    /**
     * 创建图片文件
     * 文件名前缀为：JPEG_yyyyMMdd_HHmmss_
     *
     * @return 图片文件句柄
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "JPEG_", then the yyyyMMdd_HHmmss timestamp, then "_". createTempFile adds
        // a unique number and the ".png" suffix, so two files made in the same second still get
        // different names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The "template" subfolder of the public Pictures directory is created on demand. The
        // result of mkdirs is not checked, so a directory that can't be created only shows up as
        // an IOException from createTempFile.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/template/");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, ".png", storageDir);
        // Storing the path in both the field and preferences keeps the in-memory and persisted
        // values the same after every call.
        mCurrentPhotoPath = image.getAbsolutePath();
        SharePreferenceUtil.getInstance(this).saveString("user_photo_path_key", mCurrentPhotoPath);
        Logger.log("CurrentPath===" + mCurrentPhotoPath);
        return image;
    }

    /**
     * 保存文件
     *
     * @param bm
     * @throws IOException
     */
    public void saveFile(Bitmap bm) throws IOException {

        // Each save creates a new file rather than overwriting the capture file. This also moves
        // mCurrentPhotoPath to the new file.
        File myCaptureFile = createImageFile();

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, bos);

        bos.flush();

        bos.close();

        // Storing the local path lets setUserInfo show the new avatar from disk even if the upload
        // has not finished or has failed.
        SharePreferenceUtil.getInstance(this).saveString("user_logo_key", mCurrentPhotoPath);
    }
}
