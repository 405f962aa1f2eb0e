/*
 * Lists the three account kinds: one personal and two business variants.
 */
package com.meldevo.beam;

 public enum AccountType {
	 	PERSONAL,
	 	BUSINESS0,
		BUSINESS1
	}
