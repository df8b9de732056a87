/*
 * Stand-in for the maker's it.dcs.commons library, which no registry serves: only what the
 * console calls.
 */
package it.dcs.commons.criterianew;

/**
 * The order of a paged query: an attribute of the entity and a direction. No orderBy, no order.
 */
public class Criteria {

	private String orderBy;
	private OrderingStrategy orderingStrategy;

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public OrderingStrategy getOrderingStrategy() {
		return orderingStrategy;
	}

	public void setOrderingStrategy(OrderingStrategy orderingStrategy) {
		this.orderingStrategy = orderingStrategy;
	}
}
