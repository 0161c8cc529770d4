/* Stand-in for the cloud storage SDK (no registry serves it): a bucket's name and creation date. */
package com.sina.cloudstorage.services.scs.model;

import java.util.Date;

public class Bucket {
	private final String name;
	private final Date creationDate;

	public Bucket(String name, Date creationDate) {
		this.name = name;
		this.creationDate = creationDate;
	}

	@Override
	public String toString() {
		return "Bucket[name=" + name + ", creationDate=" + creationDate + "]";
	}
}
