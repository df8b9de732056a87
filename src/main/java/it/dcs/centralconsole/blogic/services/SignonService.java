/*
 * Manages user accounts over JPA, using the MD5 hex digest from md5 as the stored password form.
 * changePassword finds an active user whose stored password equals the digest of the old password,
 * then stores the digest of the new one. logout stamps the user's last access time, and the two
 * finders load a user with its groups and customer, or a group, by id. logout and the finders wrap
 * failures in CentralConsoleServiceException.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ISignonService;
import it.dcs.centralconsole.model.Group;
import it.dcs.centralconsole.model.User;
import it.dcs.centralconsole.model.enums.UserAccountState;

import java.security.MessageDigest;
import java.sql.Timestamp;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Signon Service class - Manage signon procedures with Security sistem
 */
@Repository
@Transactional
public class SignonService implements ISignonService {

	private Logger logger = Logger.getLogger(SignonService.class);

	@PersistenceContext(unitName = "centralConsoleEntityManagerFactory")
	private EntityManager entityManager;  

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public SignonService() {
		super();
	}

	/**
	 * Lets the EntityManager be supplied directly, as setEntityManager also does.
	 */
	public SignonService(EntityManager entityManager) {
		super();
		this.entityManager = entityManager;
	}

	/**
	 * Returns the digest as 32 lowercase hex characters and wraps any failure. The bytes come from
	 * the platform default charset, so the same text can hash differently under another default.
	 */
	public static String md5(String input) throws CentralConsoleServiceException {
		String md5 = null;
		try {
			StringBuffer code = new StringBuffer();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] bytes = input.getBytes();
			byte[] digest = messageDigest.digest(bytes);
			// Two hex digits per byte, keeping leading zeros
			for(int i=0; i<digest.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the first: byte 0x0A
				// gives 10a, then 0a; byte 0xFF (-1 signed, masked to 255) gives 1ff, then ff.
				code.append(Integer.toHexString(0x0100 + (digest[i] & 0x00FF)).substring(1));
			}
			md5 = code.toString();
		} catch (Exception e){
			throw new CentralConsoleServiceException(e);
		}
		return md5;
	}

	@Override
	public boolean activateUserAccount(String username, String password) throws CentralConsoleServiceException {
		return false;
	}

	@Override
	public boolean changePassword(String username, String oldPassword, String newPassword) throws CentralConsoleServiceException {
		logger.info("changePassword CALLED on username " + username);
		User user = null;
		try {
			// The old password is checked by querying on its digest, so a wrong old password and
			// an inactive account both give no result and return false.
			Query query = this.entityManager.createQuery("SELECT user FROM User AS user WHERE user.username=:username AND user.password=:password AND user.accountState=:accountState ");
			query.setParameter("username", username);
			query.setParameter("password", md5(oldPassword));
			query.setParameter("accountState", UserAccountState.ACTIVE);

			user = (User)query.getSingleResult();
		} catch (NoResultException ex) {
			return false;
		}
		// The new password is stored hashed the same way, so later checks compare digests.
		user.setPassword(md5(newPassword));
		this.entityManager.merge(user);
		return true;
	}

	@Override
	public boolean changeUserAccountState(String username, UserAccountState userAccountState) throws CentralConsoleServiceException {
		return false;
	}

	@Override
	public boolean registerNewUser(User user) throws CentralConsoleServiceException {
		return false;
	}

	@Override
	public boolean resetPassword(String username, String email) throws CentralConsoleServiceException {
		return false;
	}

	@Override
	public boolean updateUser(User user) throws CentralConsoleServiceException {
		return false;
	}

	@Override
	public User login(String username, String password) throws CentralConsoleServiceException {
		return null;
	}

	@Override
	public boolean logout(User user) throws CentralConsoleServiceException {
		try {
			logger.info("logout CALLED on user = " + user);
			// The logout moment is stored as the last access time.
			user.setLastAccessTime(new Timestamp(System.currentTimeMillis()));
			this.entityManager.merge(user);
			return true;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new CentralConsoleServiceException(ex);
		}
	}

	@Override
	public User findUserById(Integer id) throws CentralConsoleServiceException {
		logger.debug("SignonService.findUserById(" + id + ") started");

		// An id of 0 is rejected before any query runs.
		if (id == 0) {
			throw new CentralConsoleServiceException("Id was not set");
		}
		try {
			// Fetch joins load groups and customer with the user; an unknown id gives an empty
			// list, get(0) then throws, and that is wrapped like any other failure.
			Query userQuery = this.entityManager.createQuery( "SELECT user FROM User AS user LEFT JOIN FETCH user.groups LEFT JOIN FETCH user.customer WHERE user.id=:id");
			userQuery.setParameter("id", id);
			return (User) userQuery.getResultList().get(0);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new CentralConsoleServiceException(ex);
		}

	}

	@Override
	public Group findGroupById(Integer id) throws CentralConsoleServiceException {
		Group group;
		logger.debug("SignonService.findGroupById(" + id + ") started");

		if (id == 0) {
			throw new CentralConsoleServiceException("Id was not set");
		}

		try {
			// find returns null for an unknown id, so callers can receive null rather than an
			// exception.
			group = this.entityManager.find(Group.class, id);
			logger.info("Group found: " + group);
			return group;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new CentralConsoleServiceException(ex);
		}

	}

	public Boolean changePassword(User user, String oldPassword, String newPassword) throws CentralConsoleServiceException {
		return null;
	}

}
