/*
 * Describes one menu node: its id and name, its parent's id and name, a count, and its child menus
 * in menuList, so nested lists form a menu tree. All members are plain accessors.
 */
package com.zenbemex.entity;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable{

	private String menuid;

	private String menuname;

	private String parentmenuid;
	/**
	 * Each child is itself a Menu, so the tree can nest to any depth; a leaf node may hold null
	 * here.
	 */
	private List<Menu> menuList;	// 下层菜单
	private String parentmenuname;

	/**
	 * A primitive int, so it reads 0 when never set and can never be null.
	 */
	private int sum;

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public void setParentmenuname(String parentmenuname) {
		this.parentmenuname = parentmenuname;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public void setParentmenuid(String parentmenuid) {
		this.parentmenuid = parentmenuid;
	}

	public String getMenuname() {
		return menuname;
	}

	public String getParentmenuname() {
		return parentmenuname;
	}

	public String getMenuid() {
		return menuid;
	}

	public int getSum() {
		return sum;
	}

	public String getParentmenuid() {
		return parentmenuid;
	}

	public List<Menu> getMenuList() {
		return menuList;
	}

	public void setMenuList(List<Menu> menuList) {
		this.menuList = menuList;
	}
	
	
}
