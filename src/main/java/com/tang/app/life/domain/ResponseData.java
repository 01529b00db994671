/*
 * Envelope of a server reply: status, msg and info. ConsumeActivity treats status 1 as success and
 * parses info, itself a JSON string, as the payload.
 */
package com.tang.app.life.domain;

import java.io.Serializable;

public class ResponseData implements Serializable {
	private String status;
	private String msg;
	private String info;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
