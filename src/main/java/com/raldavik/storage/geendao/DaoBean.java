/*
 * Mutable base holding a nullable boxed row id for subclasses.
 */
package com.raldavik.storage.geendao;

/**
 * Base of the greenDAO entities: the row id.
 */
public class DaoBean {

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
