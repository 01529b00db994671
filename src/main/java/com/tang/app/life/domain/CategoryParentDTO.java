/*
 * A parent category with name and picture plus its child categories as CategoryLeft entries.
 * Unlike the children it carries no id. sublist starts empty, so getSublist is non-null unless
 * setSublist is passed null.
 */
package com.tang.app.life.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryParentDTO implements Serializable {
	private String cat_name;
	private String catpic;
	private List<CategoryLeft> sublist = new ArrayList<CategoryLeft>();

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public String getCatpic() {
		return catpic;
	}

	public void setCatpic(String catpic) {
		this.catpic = catpic;
	}

	public List<CategoryLeft> getSublist() {
		return sublist;
	}

	public void setSublist(List<CategoryLeft> sublist) {
		this.sublist = sublist;
	}

}
