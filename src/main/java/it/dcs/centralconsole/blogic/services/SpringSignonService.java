/*
 * Supplies Spring Security with user records: loadUserByUsername queries the User entity by
 * username, fetching its groups in the same query, stamps the current time as last access, merges
 * the change and returns the User as the UserDetails. Any failure in the lookup, including no
 * matching row, becomes a UsernameNotFoundException. The class-level annotation runs the lookup
 * and the merge in one transaction.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.model.User;

import java.sql.Timestamp;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class SpringSignonService implements UserDetailsService{
	private Logger logger = Logger.getLogger(SpringSignonService.class);
	@PersistenceContext(unitName = "centralConsoleEntityManagerFactory")
	private EntityManager entityManager; 

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	/**
	 * Answers false for any class passed in.
	 */
	public boolean supports(Class<? extends Object> clazz) {
		return false;
	}

	public UserDetails loadUserByUsername(String username)
			throws UsernameNotFoundException, DataAccessException {
		User user = null;
		try {
			// LEFT JOIN FETCH loads the groups in the same query, so they are already filled in on
			// the returned object.
			Query query = entityManager.createQuery("SELECT user FROM User AS user LEFT JOIN FETCH user.groups WHERE user.username=:username");
			query.setParameter("username", username);
			// An empty result makes get(0) throw, and the catch below turns that, or any query
			// error, into UsernameNotFoundException; the fetch join can repeat the user once per
			// group, and the first row is taken.
			user = (User) query.getResultList().get(0);
		} catch (Exception e) {
			throw new UsernameNotFoundException(username + "not found");
		}
		// Stamped on every successful lookup; merge queues the change, which is written when the
		// transaction commits.
		user.setLastAccessTime(new Timestamp(System.currentTimeMillis()));
		entityManager.merge(user);
		logger.info(user);
		return user;
	}
}
