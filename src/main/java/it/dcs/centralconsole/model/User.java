/*
 * JPA entity for USERS whose authorities come from the SECURITY_GROUPS rows linked through
 * USERS_SECURITY_GROUPS. All four account checks return true, so the stored accountState takes no
 * part in them. A user can also point to one customer. Equality and hashing use only the generated
 * id.
 */
package it.dcs.centralconsole.model;

import it.dcs.centralconsole.model.enums.UserAccountState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A console user. It is also the Spring Security principal, with one authority per group. The
 * password is the MD5 hex of the clear one.
 */
@Entity
@Table(name = "USERS")
public class User implements UserDetails {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	private String username;
	private String password;
	private String firstName;
	private String email;
	@Enumerated(EnumType.STRING)
	private UserAccountState accountState;
	/**
	 * TIMESTAMP keeps the time of day along with the date of the last access.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date lastAccessTime;
	/**
	 * Owning many-to-many side: the join table stores idUser for this user and idGroup for each
	 * group.
	 */
	@ManyToMany
	@JoinTable(name = "USERS_SECURITY_GROUPS", joinColumns = @JoinColumn(name = "idUser"), inverseJoinColumns = @JoinColumn(name = "idGroup"))
	private List<Group> groups;
	@ManyToOne
	@JoinColumn(name = "idCustomer")
	private Customer customer;

	/**
	 * Builds a new list on each call, with one SimpleGrantedAuthority per group in list order and
	 * the group name used unchanged with no prefix added. A user in ADMIN and OPS gets exactly the
	 * authorities ADMIN and OPS. If groups was never set, as on a new User, it is null and the
	 * loop throws NullPointerException.
	 */
	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
		for (Group g : groups) {
			authorities.add(new SimpleGrantedAuthority(g.getName()));
		}
		return authorities;
	}
	/**
	 * Always true: account expiry, locking and credential expiry are not tracked on this entity.
	 */
	@Override
	public boolean isAccountNonExpired() {
		return true;
	}
	@Override
	public boolean isAccountNonLocked() {
		return true;
	}
	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}
	/**
	 * Always true, whatever accountState holds.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	public int getId() {
		return id;
	}
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
	/**
	 * Stores the given value as is; nothing here hashes it.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getEmail() {
		return email;
	}
	public UserAccountState getAccountState() {
		return accountState;
	}
	public void setLastAccessTime(Date lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}
	/**
	 * Hashes only the id as 31 + id, matching equals below.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// A getClass comparison, so an instance of a subclass of User never equals a plain User.
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
