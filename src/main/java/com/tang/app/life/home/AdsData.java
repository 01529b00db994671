/*
 * Serializable holder for one ad entry whose single field carries the ad's URL.
 */
package com.tang.app.life.home;

import java.io.Serializable;

public class AdsData implements Serializable{
	
	private String ad_code; //url

	public String getAd_code() {
		return ad_code;
	}

	public void setAd_code(String ad_code) {
		this.ad_code = ad_code;
	}
	
	

}
