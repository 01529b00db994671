/*
 * A named group of Attribute entries; info starts as an empty list, so getInfo returns non-null
 * unless setInfo is passed null.
 */
package com.tang.app.life.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Attributes implements Serializable {
	private String name;
	private List<Attribute> info = new ArrayList<Attribute>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Attribute> getInfo() {
		return info;
	}

	public void setInfo(List<Attribute> info) {
		this.info = info;
	}

}
