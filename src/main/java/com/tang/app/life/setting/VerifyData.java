/*
 * A Serializable holder of one verify string, with a getter and setter.
 */
package com.tang.app.life.setting;

import java.io.Serializable;

public class VerifyData implements Serializable {
	private String verify;

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

}
