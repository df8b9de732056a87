/*
 * Read-only lookups for users, groups and mail accounts through the entity manager of the central
 * console persistence unit. The list methods return every row ordered by id, and an empty table
 * gives an empty list. The single-entity finders refuse id 0 with an unchecked exception before
 * calling EntityManager.find, which returns null when no row has that id. Each public method runs
 * in a Spring transaction because of the class-level annotation.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IUserService;
import it.dcs.centralconsole.model.Group;
import it.dcs.centralconsole.model.MailAccount;
import it.dcs.centralconsole.model.User;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("userService")
@Transactional
public class UserService implements IUserService, Serializable{
	private static final long serialVersionUID = -700500949455666343L;
	@PersistenceContext(unitName = "centralConsoleEntityManagerFactory")
	private EntityManager entityManager; 
	private Logger logger = Logger.getLogger(UserService.class);
	


	@SuppressWarnings("unchecked")
	public List<User> findAllUsers() {
		// The query is untyped, so the cast to List<User> is unchecked and is not verified when
		// the list is returned.
		Query q = entityManager.createQuery("SELECT u FROM User u ORDER BY id");
		return q.getResultList();
	}

	@Override
	public Group findGroupById(int id) throws CentralConsoleServiceException {
		// Zero is refused here with IllegalArgumentException, while the user and mail account
		// finders below throw IllegalStateException for the same case; negative ids pass the
		// check.
		if (id==0){
			throw new IllegalArgumentException("Group id is 0");
		}
		logger.info(String.format("Group findGroupById(id:%d)", id));
		// Returns null when no Group has this id.
		return entityManager.find(Group.class, id);
	}

	@SuppressWarnings("unchecked")
	public List<Group> findAllGroups() throws CentralConsoleServiceException {
		Query q = entityManager.createQuery("SELECT gr FROM Group gr ORDER BY id");
		return q.getResultList();
	}
	


	
	/**
	 * Only zero is refused; any other id, negative included, goes straight to find and yields null
	 * when absent.
	 */
	public User findUserByID(final int id) throws CentralConsoleServiceException {
		if (id==0){
			throw new IllegalStateException("UserService findUserByID CALLED: user's id is 0.");
		}
		logger.info(String.format("User findUserByID(id:%d)", id));
		return entityManager.find(User.class, id);
	}
	
	public MailAccount findMailAccountByID(final int id) throws CentralConsoleServiceException {
		if (id==0){
			throw new IllegalStateException("UserService findMailAccountByID CALLED: MailAccount's id is 0.");
		}
		logger.info(String.format("User findMailAccountByID(id:%d)", id));
		return entityManager.find(MailAccount.class, id);
	}
}
