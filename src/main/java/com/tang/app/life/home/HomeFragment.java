/*
 * Builds the home screen as a list whose header holds two banner pagers and shortcut images, with
 * the brand rows below. onViewCreated runs a fixed chain: it builds the image options, finds the
 * views and attaches the header, sets the listeners, then creates the adapters and sends one
 * network request. The request's JSON fills the first banner with ads and regroups brands three
 * per page into comma-joined strings for the second banner. It also gives the discount brand list
 * to the list adapter. A Handler loop, started in onResume and stopped in onPause, advances the
 * first banner every two seconds.
 */
package com.tang.app.life.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tang.app.life.R;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.brand.BrandActivity;
import com.tang.app.life.category.CategoryMainListActivity;
import com.tang.app.life.dingzhi.DingzhiActivity;
import com.tang.app.life.domain.Brand;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.NetworkConnectUtil;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.view.CirclePageIndicator;
import com.tang.app.life.youhui.YouhuiActivity;
import com.tang.app.life.zixun.ZixunActivity;
import com.tang.app.life.zuixin.ZuixinActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private LayoutInflater mLayoutInflater;
	/**
	 * Three option sets: the plain one for list rows, V1 for the ad banner and V2 for the brand
	 * banner.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	private DisplayImageOptions mDisplayImageOptionsV1;
	private DisplayImageOptions mDisplayImageOptionsV2;
	
	private ViewPager mBannerViewPager1;
	private CirclePageIndicator mCirclePageIndicator1;
	private HomeV1PageAdapter mHomeV1PageAdapterv1;
	/**
	 * Page views inflated once in initData and handed to the pager adapter, which picks a view by
	 * page index.
	 */
	private List<View>mBannerList1;
	
	private ViewPager mBannerViewPager2;
	private CirclePageIndicator mCirclePageIndicator2;
	private HomeV2PageAdapter mHomeV2PageAdapterv2;
	private List<View> mBannerList2;
	
	private HomeAdapter mHomeAdapter;
	private ListView mHomeListView;
	
	private View mView;
	private View mHeadView;
	
	
	private ImageView mDingzhiImageView;
	private ImageView mZixunImageView;
	private ImageView mZuixinImageView;
	private ImageView mYouhuiImageView;
	private ImageView mMoreImageView;
	private RelativeLayout mBrandLayoutRelativeLayout;
	
	private PullToRefreshListView mPullToRefreshListView;
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_fragment_home, null);
		// The header is inflated here so it already exists when initViewId looks up its children
		// and attaches it to the list.
		mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_fragment_home_head,null);
		
		return mView;
	}

	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order below matters: initData passes the option sets from initDisplayOptions to the
		// adapters, and setListener needs the views found by initViewId.
		mLayoutInflater = LayoutInflater.from(getActivity());
		initDisplayOptions();
		initViewId();
		setListener();
		initData();
	}

	/**
	 * V1 and the plain options share every setting; V2 swaps in square placeholders and rounds the
	 * corners by the home_radius dimension, converted to pixels.
	 */
	private void initDisplayOptions() {
		mDisplayImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_rectangle)
		.showImageForEmptyUri(R.drawable.default_rectangle)
		.showImageOnFail(R.drawable.default_rectangle)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		mDisplayImageOptionsV1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_rectangle)
		.showImageForEmptyUri(R.drawable.default_rectangle)
		.showImageOnFail(R.drawable.default_rectangle)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		mDisplayImageOptionsV2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square)
		.showImageForEmptyUri(R.drawable.default_square)
		.showImageOnFail(R.drawable.default_square)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(getActivity().getResources().getDimensionPixelSize(R.dimen.home_radius)))
		.build();
	}

	private void initViewId() {
		mPullToRefreshListView = (PullToRefreshListView)mView.findViewById(R.id.home_list_view);
		// The refreshable view is the inner ListView; the header, the adapter and item clicks go
		// to it, not to the pull wrapper.
		mHomeListView = mPullToRefreshListView.getRefreshableView();
		
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mBannerViewPager1 = (ViewPager)mHeadView.findViewById(R.id.home_pager_v1);
		mCirclePageIndicator1 = (CirclePageIndicator)mHeadView.findViewById(R.id.home_page_indicator_v1);
		
		mBannerViewPager2 = (ViewPager)mHeadView.findViewById(R.id.home_pager_v2);
		mCirclePageIndicator2 = (CirclePageIndicator)mHeadView.findViewById(R.id.home_page_indicator_v2);
		
		// The header is attached here, before initData calls setAdapter, which is the order that
		// older ListView versions require.
		mPullToRefreshListView.getRefreshableView().addHeaderView(mHeadView);
		
		mDingzhiImageView = (ImageView)mHeadView.findViewById(R.id.home_ding_zhi_image);
		mZixunImageView = (ImageView)mHeadView.findViewById(R.id.home_zi_xun_image);
		mZuixinImageView = (ImageView)mHeadView.findViewById(R.id.home_zui_xin_image);
		mYouhuiImageView = (ImageView)mHeadView.findViewById(R.id.home_you_hui_tao_can_image);
		mMoreImageView = (ImageView)mHeadView.findViewById(R.id.home_more_image);
		mBrandLayoutRelativeLayout = (RelativeLayout)mHeadView.findViewById(R.id.home_brand_layout);
		//禁止listview 上下拉刷新
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	private void setListener() {
		mDingzhiImageView.setOnClickListener(this);
		mZixunImageView.setOnClickListener(this);
		mZuixinImageView.setOnClickListener(this);
		mYouhuiImageView.setOnClickListener(this);
		mMoreImageView.setOnClickListener(this);
		mHomeListView.setOnItemClickListener(this);
		mBrandLayoutRelativeLayout.setOnClickListener(this);
	}

	private void initData() {
		// Both pager adapters start with empty data lists, so the banners show no pages until the
		// response arrives.
		mBannerList1 = new ArrayList<>();
		mBannerList1.add(mLayoutInflater.inflate(R.layout.activity_fragment_home_bannerv1_image_v1,null));
		mBannerList1.add(mLayoutInflater.inflate(R.layout.activity_fragment_home_bannerv1_image_v2,null));
		mBannerList1.add(mLayoutInflater.inflate(R.layout.activity_fragment_home_bannerv1_image_v3,null));
		
		//Banner 1
		mHomeV1PageAdapterv1 = new HomeV1PageAdapter(getActivity(), mBannerList1, new ArrayList<AdsData>(),mDisplayImageOptionsV1);
		mBannerViewPager1.setAdapter(mHomeV1PageAdapterv1);
		// The indicator follows the pager it is given; fill color, radius and stroke only change
		// how its dots are drawn.
		mCirclePageIndicator1.setViewPager(mBannerViewPager1);
		mCirclePageIndicator1.setFillColor(getActivity().getResources().getColor(R.color.view_page_v1));
		mCirclePageIndicator1.setRadius(10);
		mCirclePageIndicator1.setStrokeWidth(2);
		
		//Banner 2
		mBannerList2 = new ArrayList<>();
		mBannerList2.add(mLayoutInflater.inflate(R.layout.activity_fragment_home_bannerv2_image_v1,null));
		mBannerList2.add(mLayoutInflater.inflate(R.layout.activity_fragment_home_bannerv2_image_v2,null));
		mBannerList2.add(mLayoutInflater.inflate(R.layout.activity_fragment_home_bannerv2_image_v3,null));
		
		mHomeV2PageAdapterv2 = new HomeV2PageAdapter(getActivity(), mBannerList2, new ArrayList<ImageData>(),mDisplayImageOptionsV2);
		mBannerViewPager2.setAdapter(mHomeV2PageAdapterv2);
		mCirclePageIndicator2.setViewPager(mBannerViewPager2);
		mCirclePageIndicator2.setFillColor(getActivity().getResources().getColor(R.color.view_page_v2));
		mCirclePageIndicator2.setRadius(10);
		mCirclePageIndicator2.setStrokeWidth(2);
		
		// The list starts with no data; the response fills it through setData.
		mHomeAdapter = new HomeAdapter(getActivity(), mDisplayImageOptions,null);
		mHomeListView.setAdapter(mHomeAdapter);
		// Runs once each time the view is created; pull-to-refresh is off, so this fragment has no
		// other call that reloads the page.
		startRequestData();
	}

	private void startRequestData() {
		// With no connection the method does nothing, and the views keep their empty data with no
		// message to the user.
		if(NetworkConnectUtil.isConnected(getActivity())){
			final String url = "http://203.0.113.10/zishenghuo/app/index.php?m=home&c=index";
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				public void onResponse(String response) {
					// The reply can arrive after the fragment has left its activity; getActivity
					// is then null and the update is dropped.
					if (getActivity() == null) {
						return;
					}
					Logger.log("response:"+response);
					// A body that starts as an HTML page is treated as a server error page rather than JSON.
					if(response.trim().startsWith("<")){
						ToastManager.getInstance().showToast(getActivity(), "服务出错");
					}else{
					ResponseData responseData = JSON.parseObject(response, ResponseData.class);
					// Status "1" marks success; any other status shows the server's message as a
					// toast. On success, the info field holds a second JSON text that is parsed
					// again into HomeData.
					if(responseData.getStatus().equals("1")){
						//Banner list
						HomeData homeData = JSON.parseObject(responseData.getInfo(), HomeData.class);
						List<AdsData> data = homeData.getAd_list();
						List<Brand> brandList = homeData.getBrandList();
						List<ImageData> imgList = new ArrayList<>();
						ImageData imageData = null;
						int listCount = 0;
						// Three brands a page: 6 brands give 2 pages and 7 brands give 3 pages.
						// 1 to 3 brands give 1 page, and 0 brands give none.
						if(brandList.size()>0 && brandList.size()>3){
							if(brandList.size()%3==0){
								listCount = brandList.size()/3;
							}else{
								listCount = brandList.size()/3 + 1;
							}
						}else if(brandList.size()>0 && brandList.size()<=3){
							listCount = 1;
						}
						// Group brands three per page as comma-joined strings
						for(int page =0;page<listCount;page++){
							imageData = new ImageData();
						    StringBuilder urlBuffer = new StringBuilder();
						    StringBuilder idBuffer = new StringBuilder();
						    StringBuilder nameBuffer = new StringBuilder();
							// Each page covers indexes page*3 to page*3+2, capped at the list size.
							// For example, page 1 covers 3, 4 and 5.
							for(int index=page*3;index<(page+1)*3 && index<brandList.size();index++){
								urlBuffer.append(brandList.get(index).getBrand_logo()+",");
								idBuffer.append(brandList.get(index).getBrand_id()+",");
								nameBuffer.append(brandList.get(index).getBrand_name()+",");
							}
							String imgUrl = urlBuffer.toString();
							String id = idBuffer.toString();
							String name = nameBuffer.toString();
							// Strips the trailing comma. Each page gets at least one brand, so the
							// buffers are never empty here; for brands A and B, "A,B," becomes
							// "A,B".
							imgUrl = imgUrl.substring(0, imgUrl.length()-1);
							id = id.substring(0, id.length()-1);
							name = name.substring(0, name.length()-1);
							imageData.setId(id);
							imageData.setName(name);
							imageData.setUrl(imgUrl);
							imgList.add(imageData);
						}
						
						//Brand List
						List<Brand> homeList = homeData.getDazhebrandList();
						// Each setData call replaces an adapter's data and redraws it: ads go to
						// banner 1, grouped brands to banner 2 and discount brands to the list.
						mHomeV1PageAdapterv1.setData(data);
						mHomeV2PageAdapterv2.setData(imgList);
						mHomeAdapter.setData(homeList);
					}else{
						ToastManager.getInstance().showToast(getActivity(), responseData.getMsg());
					  }
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					if (getActivity() == null) {
						return;
					}
					// Network and server errors go to the shared VolleyHelper handler, with the
					// activity as context.
					VolleyHelper.handleException(error, getActivity());
				}
				
			});
			// The request runs on the application-wide queue, and Volley calls both listeners
			// later on the main thread.
			LifeApplication.getRequestQueue().add(request);
			
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; each shortcut and the brand layout open one screen, except the
		// more image, which only shows a toast.
		switch (v.getId()) {
		case R.id.home_ding_zhi_image:
			gotoDingzhi();
			break;
		case R.id.home_zi_xun_image:
			gotoZixun();
			break;
		case R.id.home_zui_xin_image:
			gotoZuixin();
			break;
		case R.id.home_you_hui_tao_can_image:
			gotoYouhui();
			break;
		case R.id.home_more_image:
			gotoMore();
			break;
		case R.id.home_brand_layout:
			gotoBrand();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 品牌
	 */
	private void gotoBrand() {
		Intent intent = new Intent(getActivity(),BrandActivity.class);
		startActivity(intent);
	}

	/**
	 * 更多
	 */
	private void gotoMore() {
		ToastManager.getInstance().showToast(getActivity(), "此功能暂未开放");
	}

	/**
	 * 优惠套餐
	 */
	private void gotoYouhui() {
		Intent intent = new Intent(getActivity(),YouhuiActivity.class);
		startActivity(intent);
	}

	/**
	 * 最新
	 */
	private void gotoZuixin() {
		Intent intent = new Intent(getActivity(),ZuixinActivity.class);
		startActivity(intent);
	}

	/**
	 * 资讯
	 */
	private void gotoZixun() {
	    Intent intent = new Intent(getActivity(),ZixunActivity.class);
	    startActivity(intent);
	}

	/**
	 * 定制
	 */
	private void gotoDingzhi() {
		Intent intent = new Intent(getActivity(),DingzhiActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(),CategoryMainListActivity.class);
		// The position includes the list's header rows. Subtracting 2 assumes two headers come
		// before the first brand, and mHeadView is one of them; a tap on a header opens nothing.
		if (position < 2) {
			return;
		}
		// Index position-2 maps the tap to the brand in the adapter's list, so a tap at position 2
		// opens the first brand.
		String brandId = mHomeAdapter.getData().get(position-2).getBrand_id();
		Logger.log("brandId:"+brandId);
		// The id is passed under the key brandId, while the brand banner pages use brand_id for a
		// different screen.
		intent.putExtra("brandId", brandId);
		startActivity(intent);
	}

	/**
	 * Message 1 moves banner 1 one page forward and posts itself again after 2000 ms, so each
	 * message keeps the loop going. At the last page it wraps: with 3 pages, page 2 goes to 0.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int totalcount = mHomeV1PageAdapterv1.getCount();
				int currentItem = mBannerViewPager1.getCurrentItem();
				int nextItem;
				if(currentItem+1==totalcount){
					nextItem =0;
				}else{
					nextItem = currentItem+1;
				}
				mBannerViewPager1.setCurrentItem(nextItem, true); 
				// The indicator is set as well, so its dots match the new page.
				mCirclePageIndicator1.setCurrentItem(nextItem);
				mHandler.sendEmptyMessageDelayed(1, 2000);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the auto-advance loop each time the fragment becomes visible.
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending message 1 ends the loop, because each step only schedules the next
		// one. Without this, the banner keeps turning in the background and the next onResume
		// starts a second chain.
		mHandler.removeMessages(1);
	}
	
}
