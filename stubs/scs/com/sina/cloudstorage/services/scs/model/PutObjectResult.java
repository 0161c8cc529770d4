/* Stand-in for the cloud storage SDK (no registry serves it): the stored object's ETag (its MD5). */
package com.sina.cloudstorage.services.scs.model;

public class PutObjectResult {
	private final String eTag;

	public PutObjectResult(String eTag) {
		this.eTag = eTag;
	}

	@Override
	public String toString() {
		return "PutObjectResult[ETag=" + eTag + "]";
	}
}
