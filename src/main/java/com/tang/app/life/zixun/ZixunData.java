/*
 * Holds the payload of a successful news response, namely the goods rows for the list and the ads
 * for the banner. Both lists start empty, so a JSON key that is absent leaves an empty list.
 */
package com.tang.app.life.zixun;

import com.tang.app.life.domain.GoodList;
import com.tang.app.life.home.AdsData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZixunData implements Serializable{
	
	private List<GoodList> goodList = new ArrayList<GoodList>();
	private List<AdsData> adList = new ArrayList<AdsData>();

	public List<GoodList> getGoodList() {
		return goodList;
	}

	public void setGoodList(List<GoodList> goodList) {
		this.goodList = goodList;
	}

	public List<AdsData> getAdList() {
		return adList;
	}

	public void setAdList(List<AdsData> adList) {
		this.adList = adList;
	}

}
