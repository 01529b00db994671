/*
 * Serializable container for the home page payload: a list of ads, a list of brands and a second
 * brand list named for discounted brands. Each list starts as an empty ArrayList, so its getter
 * returns non-null until a setter stores null.
 */
package com.tang.app.life.home;

import com.tang.app.life.domain.Brand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeData implements Serializable{
	
	private List<AdsData> ad_list = new ArrayList<AdsData>();
	private List<Brand> brandList = new ArrayList<Brand>();
	private List<Brand> DazhebrandList = new ArrayList<Brand>();
	
	public List<AdsData> getAd_list() {
		return ad_list;
	}
	public void setAd_list(List<AdsData> ad_list) {
		this.ad_list = ad_list;
	}
	public List<Brand> getBrandList() {
		return brandList;
	}
	public void setBrandList(List<Brand> brandList) {
		this.brandList = brandList;
	}
	public List<Brand> getDazhebrandList() {
		return DazhebrandList;
	}
	/**
	 * The setter's parameter starts lowercase while the field starts uppercase, so the assignment
	 * needs no "this".
	 */
	public void setDazhebrandList(List<Brand> dazhebrandList) {
		DazhebrandList = dazhebrandList;
	}

}
