/* Stand-in for the cloud storage SDK (no registry serves it): a plain access key and secret. */
package com.sina.cloudstorage.auth;

public class BasicAWSCredentials implements AWSCredentials {
	private final String accessKey;
	private final String secretKey;

	public BasicAWSCredentials(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}

	@Override
	public String getAWSAccessKeyId() {
		return accessKey;
	}

	@Override
	public String getAWSSecretKey() {
		return secretKey;
	}
}
