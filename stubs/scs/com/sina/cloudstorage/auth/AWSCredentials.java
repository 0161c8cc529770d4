/*
 * Stand-in for the cloud storage SDK's credentials (no registry serves that SDK): the key pair
 * that SCSClient signs with.
 */
package com.sina.cloudstorage.auth;

public interface AWSCredentials {
	String getAWSAccessKeyId();

	String getAWSSecretKey();
}
