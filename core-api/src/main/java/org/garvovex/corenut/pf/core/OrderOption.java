/*
 * Query option that collects sort items in the order they are added; each item holds a column
 * name, a direction and an optional list of values that gives an explicit order. The addOrderItem
 * methods return this, so calls can be chained.
 */
package org.garvovex.corenut.pf.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 返回结果排序条件的设置。
 * 
 */
public class OrderOption implements QueryOption, Serializable {

	public enum OrderType {
		NA, ASCEND, DESCEND
	}

	/**
	 * Inner non-static class, so each item keeps a reference to its enclosing OrderOption and can
	 * only be created through an instance.
	 */
	public class OrderItem implements Serializable {

		private String columnName;
		/**
		 * The constructor always overwrites this ASCEND default, even when it is passed null.
		 */
		private OrderType orderType = OrderType.ASCEND;
		private List<String> valueOrder; // 排序顺序

		public OrderItem(final String columnName, final OrderType orderType,
				final List<String> valueOrder) {
			this.columnName = columnName;
			this.orderType = orderType;
			this.valueOrder = valueOrder;
		}

		public String getColumnName() {
			return columnName;
		}

		public OrderType getOrderType() {
			return orderType;
		}

		public List<String> getValueOrder() {
			return valueOrder;
		}

	}

	private List<OrderItem> orderItems = new ArrayList<OrderItem>();

	public OrderOption() {
	}

	public OrderOption addOrderItem(final String columnName,
			final OrderType orderType, final List<String> valueOrder) {
		orderItems.add(new OrderItem(columnName, orderType, valueOrder));
		return this;
	}

	public OrderOption addOrderItem(final String columnName,
			final OrderType orderType) {
		// valueOrder is left null when no explicit value order is given.
		orderItems.add(new OrderItem(columnName, orderType, null));
		return this;
	}

	public List<OrderItem> getOrderItems() {
		return orderItems;
	}
}
