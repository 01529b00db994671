/*
 * Shows one remote image, whose URL the starting Intent passes under IMAGE_URL, through Volley's
 * NetworkImageView. initViewId finds the view before initData loads into it.
 */
package com.tang.app.life.advertisement;

import android.content.Intent;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.view.BitmapCache;

public class AdvertisementActivity extends BaseActivity {
    /**
     * Intent extra key that callers must use for the image URL.
     */
    public static final String IMAGE_URL = "image_url";
    private NetworkImageView mNetworkImageView;
    @Override
    protected int getLayout() {
        return R.layout.activity_advertisement;
    }

    @Override
    protected void initData() {
       Intent intent = getIntent();
        if (intent!=null){
            String imageUrl = intent.getStringExtra(IMAGE_URL);
            // One square placeholder is used both while the image loads and when loading fails.
            mNetworkImageView.setDefaultImageResId(R.drawable.default_square);
            mNetworkImageView.setErrorImageResId(R.drawable.default_square);
            // A new ImageLoader with a new BitmapCache is built on every call. It runs on the
            // request queue that BaseActivity takes from LifeApplication.
            mNetworkImageView.setImageUrl(imageUrl,new ImageLoader(getRequestQueue(),new BitmapCache()));
        }
    }

    @Override
    protected void initViewId() {
        mNetworkImageView = (NetworkImageView) findViewById(R.id.image);
    }

    @Override
    protected void setListener() {

    }
}
