/*
 * Stand-in for the maker's it.dcs.commons library, which no registry serves: only what the
 * console calls.
 */
package it.dcs.commons.criterianew;

public enum OrderingStrategy {
	ASC, DESC
}
