/*
 * A Serializable holder for one header string, with a getter and setter.
 */
package com.tang.app.life.userinfo;

import java.io.Serializable;

public class Header implements Serializable {
	private String header;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

}
