/*
 * Shows a two-pane category browser: a left list of parent categories loaded from the server, and
 * a right grid with the selected parent's subcategories under a header that holds a banner and a
 * name. onCreate builds the image options. onViewCreated inflates the header, wires the left-list
 * click handler and starts the GET request. On status "1" the reply's info field is parsed into
 * CategoryParentDTO entries, which fill the left adapter, and the first entry fills the grid.
 * Tapping a left item swaps in a new right adapter built from that item's sublist and reloads the
 * banner.
 */
package com.tang.app.life.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.category.CategoryLeftAdater;
import com.tang.app.life.category.CategoryRightAdater;
import com.tang.app.life.domain.CategoryLeft;
import com.tang.app.life.domain.CategoryParentDTO;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.util.ViewUtil;
import com.tang.app.life.view.GridViewWithHeaderAndFooter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类
 */
public class CategoryFragment extends Fragment {
    private ListView mLeftListView;//左侧分类列表

    /**
     * Replaced with a new instance on every selection rather than refilled.
     */
    private CategoryRightAdater categoryRightAdater;
    /**
     * Assigned only in the success callback, at the same moment the left list gets its adapter, so
     * the item-click handler cannot run before it exists.
     */
    private CategoryLeftAdater categoryLeftAdater;

    private TextView categoryname;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mBannerOptions;
    /**
     * Header divider, kept hidden until a non-empty category list arrives.
     */
    private RelativeLayout mDividerRl;

    private View mView;

    private ImageView banner;

    private GridViewWithHeaderAndFooter mRightListView;

    /**
     * mOptions (square placeholder) is for right-grid item images; mBannerOptions (rectangle
     * placeholder) is for the header banner when a left item is tapped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = ImageLoader.getInstance();
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_square)
                    .showImageForEmptyUri(R.drawable.default_square)
                    .showImageOnFail(R.drawable.default_square)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        mBannerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_rectangle)
                .showImageForEmptyUri(R.drawable.default_rectangle)
                .showImageOnFail(R.drawable.default_rectangle)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initViewId finds the two lists through mView rather than through
        // the view passed to onViewCreated.
        mView = inflater.inflate(R.layout.activity_fragment_category, null);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("HomeFragment onViewCreated");
        // Must run before setClickListener, because the click handler and the request callback
        // both use the views found here.
        initViewId();
        setClickListener();
    }

    private void initViewId() {
        // The header is inflated on its own and added to the grid, so the banner and category name
        // scroll together with the subcategory items.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_fragment_category_header, null);
        banner = (ImageView) headerView.findViewById(R.id.banner_iv);
        categoryname = (TextView) headerView.findViewById(R.id.good_category_name);
        mDividerRl = (RelativeLayout) headerView.findViewById(R.id.category_headerbottom_bottom_divider);
        headerView.findViewById(R.id.category_headerbottom_bottom_divider).setVisibility(View.VISIBLE);


        mLeftListView = (ListView) mView.findViewById(R.id.category_left_listview);
        mRightListView = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.category_right_listview);
        mDividerRl.setVisibility(View.GONE);
        // Added while the grid still has no adapter; both adapters are set later, inside
        // callbacks.
        mRightListView.addHeaderView(headerView);
    }

    public void setClickListener() {
        mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Marks the tapped row as selected; the second call below is followed by
                // notifyDataSetChanged so the highlight is redrawn.
                categoryLeftAdater.setSelectedItem(position);
                CategoryParentDTO parentDTO = categoryLeftAdater.getItem(position);
                categoryname.setText(parentDTO.getCat_name());
                List<CategoryLeft> mList = parentDTO.getSublist();
                // Each tap builds a fresh adapter that shares the fragment's loader and the
                // square-placeholder options.
                categoryRightAdater = new CategoryRightAdater(getActivity(), mList, mImageLoader, mOptions);
                mRightListView.setAdapter(categoryRightAdater);
                mImageLoader.displayImage(parentDTO.getCatpic(), banner, mBannerOptions);
                categoryLeftAdater.setSelectedItem(position);
                categoryLeftAdater.notifyDataSetChanged();
            }
        });
        // The category request starts here, so every onViewCreated (for example after the view is
        // recreated) fetches the list again.
        doGetCategoryLeftList();
    }

    public void doGetCategoryLeftList() {
        Map<String, String> params = new HashMap<>();
        // A GET with an empty parameter map, so the only input is the fixed query in the URL.
        LifeRequest lifeRequest = new LifeRequest(Request.Method.GET,
                "http://203.0.113.10/zishenghuo/app/index.php?m=home&c=goods&a=getCategory", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Volley delivers on the main thread, which can happen after the fragment
                        // has detached; with no activity there is no context for the adapters or
                        // toasts.
                        if (getActivity() == null) {
                            return;
                        }
                        Logger.log("response:" + response);
                        // A reply that starts as an HTML page is treated as a failure and shown as a toast,
                        // without JSON parsing.
                        if (response.trim().startsWith("<")){
                            ToastManager.getInstance().showToast(getActivity(), "登录失败");
                        }else{
                            ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                            // Status is compared as the string "1"; any other value shows the
                            // server's msg as a toast and leaves both lists untouched.
                            if (responseData.getStatus().equals("1")) {
                                String info = responseData.getInfo();
                                // info carries a JSON array as a string, so it needs this second
                                // parse into the DTO list.
                                List<CategoryParentDTO> mLeftCategory = JSON.parseArray(info, CategoryParentDTO.class);
                                categoryLeftAdater = new CategoryLeftAdater(getActivity(), mLeftCategory);
                                mLeftListView.setAdapter(categoryLeftAdater);
                                // The first category is shown by default; an empty array leaves
                                // the grid empty.
                                if (mLeftCategory.isEmpty()) {
                                    return;
                                }
                                categoryname.setText(mLeftCategory.get(0).getCat_name());
                                // Shown only once at least one category exists, because the empty
                                // case returned above.
                                mDividerRl.setVisibility(View.VISIBLE);

                                ViewUtil.setListViewHeightBasedOnChildren(mLeftListView);

                                categoryRightAdater = new CategoryRightAdater(getActivity(), mLeftCategory.get(0).getSublist(), mImageLoader, mOptions);
                                // The initial banner uses the loader's default options, not
                                // mBannerOptions as on a tap.
                                mImageLoader.displayImage(mLeftCategory.get(0).getCatpic(), banner);
                                mRightListView.setAdapter(categoryRightAdater);


                            } else {
                                ToastManager.getInstance().showToast(getActivity(), responseData.getMsg());
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // Network and parse errors from Volley are passed to VolleyHelper together with
                // the current activity.
                VolleyHelper.handleException(error, getActivity());
            }
        });
        // The request goes on the application-wide queue; nothing cancels it when the fragment
        // goes away, which is why both callbacks check getActivity().
        LifeApplication.getRequestQueue().add(lifeRequest);
    }
}
