/*
 * Shows a modal exit dialog with a cancel button and an exit button. The layout is inflated once
 * in the constructor and attached in onCreate, which Dialog runs on the first show. The buttons
 * are looked up and wired only after the view is set as the content.
 */
package com.tang.app.life.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.tang.app.life.R;

public class LifeExitDialog extends Dialog{
	 
    private Context mContext;  
    private LayoutInflater mLayoutInflater;  
    private View mView;
    private View.OnClickListener mOnClickListener;
 
    /**
     * theme is a style resource passed to Dialog. The outside listener is stored here and given to
     * both buttons in onCreate.
     */
    public LifeExitDialog(Context context,int theme,View.OnClickListener outsideOnClickListener) {  
        super(context,theme);  
 
        mContext = context;  
        mOnClickListener = outsideOnClickListener;
        mLayoutInflater = LayoutInflater.from(mContext);  
        mView = mLayoutInflater.inflate(R.layout.activity_main_exit_custom_dialog, null);
        
    }  
     
     
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(mView);    
        Button cancelButton = (Button)mView.findViewById(R.id.life_cancel_button);
        Button exitButton = (Button)mView.findViewById(R.id.life_exit_button);
        // Both buttons share the caller's listener, so the listener must tell them apart by view
        // id: life_cancel_button or life_exit_button.
        cancelButton.setOnClickListener(mOnClickListener);
        exitButton.setOnClickListener(mOnClickListener);
    }       
}
