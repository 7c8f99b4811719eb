/*
 * Holds one menu entry's group, id, order, title and icon resource, each set once by the
 * constructor.
 */
package com.almenix;

public class MenuItemDefine {

	public String Title;
	public int MenuId;
	public int GroupId;
	public int OrderId;
	public int IconId;
	public MenuItemDefine(int groupId, int menuId, int orderId, String title, int iconId)
	{
		this.Title = title;
		this.GroupId = groupId;
		this.MenuId = menuId;
		this.OrderId = orderId;
		this.IconId = iconId;
	}

}
