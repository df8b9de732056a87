/*
 * Stand-in for the maker's it.dcs.commons library, which no registry serves: only what the
 * console calls.
 */
package it.dcs.commons.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of rows and the count of all the rows.
 */
public class PaginatedData<T> {

	private List<T> collection = new ArrayList<T>();
	private int totalRecords;

	public List<T> getCollection() {
		return collection;
	}

	public void setCollection(List<T> collection) {
		this.collection = collection;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}
}
