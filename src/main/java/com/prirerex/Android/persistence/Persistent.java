/*
 * Objects with a post-construction hook and a persist call that may throw SQLException.
 */
package com.prirerex.Android.persistence;

import java.sql.SQLException;

public interface Persistent {
	boolean shouldPostConstruct();
	void postConstruct();
	void persist() throws SQLException;
}
