/*
 * Shows one brand's goods in a grid, fetched in a single POST to a different server action from
 * the other sort fragments, with no type parameter. onCreate reads brand_id from the host
 * activity's intent and builds the image options. onCreateView creates the grid over a fresh empty
 * list and then starts doGetGoods. The callback unwraps a ResponseData envelope, parses its info
 * as GoodsSort items, and replaces or extends the adapter's data by mCurpage, with toasts for HTML
 * error pages, empty results and non-success statuses.
 */
package com.tang.app.life.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.domain.GoodsSort;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesSortFragment extends Fragment {

    private GridView mGridView;
    private CategoryDetailsAdapter categoryDetailsAdapter;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private String brand_id = "";
    /**
     * Holds only the latest parsed result and stays null until a successful response; the adapter
     * keeps its own starting list.
     */
    private List<GoodsSort> mlist;
    /**
     * Sent as the page number; while it is 1, a non-empty result replaces the adapter's data, and
     * any other value appends instead.
     */
    private int mCurpage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square)
                // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_square)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_square) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();

        // The extra is null when the host activity was started without brand_id, and that null
        // then goes into the request parameters.
        brand_id = getActivity().getIntent().getStringExtra("brand_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_category_gridview, container, false);

        mGridView = (GridView) view
                .findViewById(R.id.pull_refresh_grid);
        // A fresh empty list lets getCount report zero until the first response arrives.
        categoryDetailsAdapter = new CategoryDetailsAdapter(getActivity(), new ArrayList<GoodsSort>(), mImageLoader, mOptions);
        mGridView.setAdapter(categoryDetailsAdapter);


        // The request starts only after the adapter is set, because the callback writes into
        // categoryDetailsAdapter.
        doGetGoods();

        return view;
    }


    public void doGetGoods() {

        Map<String, String> mapPm = new HashMap<String, String>();
        mapPm.put("page", String.valueOf(mCurpage));
        // Asks for up to 100 rows in one page; only page, rows and brand_id are sent.
        mapPm.put("rows", "100");
        mapPm.put("brand_id", brand_id);
        LifeRequest mRequest = new LifeRequest(Request.Method.POST, "http://203.0.113.7/zishenghuo/app/index.php?c=goods&a=salesGoodsSort", mapPm, new Response.Listener<String>() {

            @Override
			public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity; with no
                // activity there is no context for toasts, so the body is ignored.
                if (getActivity() == null) {
                    return;
                }
                Logger.log("response:" + response);
        		// Any body that starts as an HTML page is treated as a server error page and never
        		// parsed.
        		if(response.trim().startsWith("<")){
        			ToastManager.getInstance().showToast(getActivity(),"服务出错");
        		}else{
        		   ResponseData rspsParseObj = JSON.parseObject(response, ResponseData.class);
        		   // Status "1" marks success; any other status shows the server's msg text.
        		   if(rspsParseObj.getStatus().equals("1") ){
			               String str = rspsParseObj.getInfo();
			      
			                mlist = JSON.parseArray(str, GoodsSort.class);
			      
			                // An empty array leaves the grid unchanged and only shows a toast.
			                if(mlist.size() > 0){
			                    if (mCurpage == 1)
			                    	categoryDetailsAdapter.setNewsData(mlist);
			                    else {
			                        mCurpage++;
			                    	categoryDetailsAdapter.setAddData(mlist);
			                    }
			                } else {
							ToastManager.getInstance().showToast(getActivity(),"暂无更多数据");
			                }
        		   }else{
                       ToastManager.getInstance().showToast(getActivity(),rspsParseObj.getMsg());
        		   }
                }
            }
        	}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The same detach check, since VolleyHelper is given the activity to report
                    // the error.
                    if (getActivity() == null) {
                        return;
                    }
                    VolleyHelper.handleException(volleyError,getActivity());
                }
            });
        LifeApplication.getRequestQueue().add(mRequest);

    }

}
