/* Stand-in for the cloud storage SDK (no registry serves it): the calls the app makes. */
package com.sina.cloudstorage.services.scs;

import com.sina.cloudstorage.services.scs.model.Bucket;
import com.sina.cloudstorage.services.scs.model.PutObjectResult;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.List;

public interface SCS {
	PutObjectResult putObject(String bucketName, String key, File file);

	List<Bucket> listBuckets();

	URL generatePresignedUrl(String bucketName, String key, Date expiration, boolean https);
}
