/*
 * Shows a fixed about text in its layout. BaseActivity.onCreate calls initViewId before initData,
 * so mTextView is already looked up when initData sets the text from string resources.
 */
package com.tang.app.life.about;

import android.webkit.WebView;
import android.widget.TextView;

import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    private WebView mWebView;
    private TextView mTextView;
    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {
        mTextView.setText(getString(R.string.about_text));
    }

    @Override
    protected void initViewId() {
        mWebView = (WebView) findViewById(R.id.web);
        mTextView = (TextView) findViewById(R.id.about_text);

    }

    @Override
    protected void setListener() {

    }
}
