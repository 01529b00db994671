/*
 * Serializable wrapper around a Shops list, which starts empty so getList returns a list until
 * setList replaces it.
 */
package com.tang.app.life.consume;

import com.tang.app.life.store.Shops;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsumeData implements Serializable {

	private List<Shops> list = new ArrayList<Shops>();

	public List<Shops> getList() {
		return list;
	}

	public void setList(List<Shops> list) {
		this.list = list;
	}
}
