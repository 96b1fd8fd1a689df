/*
 * Query option holding the ordered names of group-by items, built up by chaining addGroupItem.
 */
package org.garvovex.corenut.pf.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回结果的分组设置
 * 
 */
public class GroupOption implements QueryOption {

	private List<String> groupItemList;

	public GroupOption() {
		groupItemList = new ArrayList<String>(5);
	}

	/**
	 * The given list is stored, not copied, so addGroupItem appends to the caller's list and
	 * throws if that list is null or unmodifiable.
	 */
	public GroupOption(final List<String> groupItemList) {
		this.groupItemList = groupItemList;
	}

	public GroupOption addGroupItem(final String groupItem) {
		groupItemList.add(groupItem);
		return this;
	}

	public List<String> getGroupItemList() {
		return groupItemList;
	}

}
