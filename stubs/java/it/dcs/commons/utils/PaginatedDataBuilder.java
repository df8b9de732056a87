/*
 * Stand-in for the maker's it.dcs.commons library, which no registry serves: only what the
 * console calls.
 */
package it.dcs.commons.utils;

import it.dcs.commons.criterianew.Criteria;
import it.dcs.commons.criterianew.OrderingStrategy;
import it.dcs.commons.model.PaginatedData;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

/**
 * Reads page pageNumber (from 0) of pageSize rows of an entity, in the criteria's order, and
 * counts all its rows.
 */
public class PaginatedDataBuilder {

	private final EntityManager entityManager;
	private final Criteria criteria;
	private final int pageSize;
	private final int pageNumber;

	public PaginatedDataBuilder(EntityManager entityManager, Criteria criteria, int pageSize, int pageNumber) {
		this.entityManager = entityManager;
		this.criteria = criteria;
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
	}

	public <T> PaginatedData<T> getPaginatedData(Class<T> entityClass) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();

		CriteriaQuery<Long> count = cb.createQuery(Long.class);
		count.select(cb.count(count.from(entityClass)));

		CriteriaQuery<T> select = cb.createQuery(entityClass);
		Root<T> root = select.from(entityClass);
		select.select(root);
		if (criteria.getOrderBy() != null) {
			if (criteria.getOrderingStrategy() == OrderingStrategy.DESC)
				select.orderBy(cb.desc(root.get(criteria.getOrderBy())));
			else
				select.orderBy(cb.asc(root.get(criteria.getOrderBy())));
		}
		TypedQuery<T> page = entityManager.createQuery(select);
		page.setFirstResult(pageNumber * pageSize);
		page.setMaxResults(pageSize);

		PaginatedData<T> data = new PaginatedData<T>();
		data.setTotalRecords(entityManager.createQuery(count).getSingleResult().intValue());
		data.setCollection(page.getResultList());
		return data;
	}
}
