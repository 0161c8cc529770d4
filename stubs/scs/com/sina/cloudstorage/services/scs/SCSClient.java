/*
 * Stand-in for the cloud storage SDK's client (no registry serves it): buckets are folders under a
 * local root (system property "scs.root", default <temp folder>/scs), objects are files in them.
 */
package com.sina.cloudstorage.services.scs;

import com.sina.cloudstorage.auth.AWSCredentials;
import com.sina.cloudstorage.services.scs.model.Bucket;
import com.sina.cloudstorage.services.scs.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SCSClient implements SCS {
	private final AWSCredentials credentials;

	public SCSClient(AWSCredentials credentials) {
		this.credentials = credentials;
	}

	static File root() {
		return new File(System.getProperty("scs.root", new File(System.getProperty("java.io.tmpdir"), "scs").getPath()));
	}

	/**
	 * Copies the file into a local bucket folder and hashes that copy, where the SDK's client
	 * sends the object to the storage service over the network.
	 */
	@Override
	public PutObjectResult putObject(String bucketName, String key, File file) {
		try {
			File target = new File(new File(root(), bucketName), key);
			target.getParentFile().mkdirs();
			Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(target.toPath()));
			StringBuilder etag = new StringBuilder();
			for (byte b : md5) {
				etag.append(String.format("%02x", b));
			}
			return new PutObjectResult(etag.toString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public List<Bucket> listBuckets() {
		List<Bucket> buckets = new ArrayList<Bucket>();
		File[] folders = root().listFiles(File::isDirectory);
		if (folders != null) {
			for (File folder : folders) {
				buckets.add(new Bucket(folder.getName(), new Date(folder.lastModified())));
			}
		}
		return buckets;
	}

	/** A GET URL for the object, valid until expiration, signed with HMAC-SHA1 of the secret key. */
	@Override
	public URL generatePresignedUrl(String bucketName, String key, Date expiration, boolean https) {
		long expires = expiration.getTime() / 1000;
		String resource = "/" + bucketName + "/" + key;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(credentials.getAWSSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String signature = Base64.getEncoder()
					.encodeToString(mac.doFinal(("GET\n" + expires + "\n" + resource).getBytes(StandardCharsets.UTF_8)));
			// The host is always localhost here, where the SDK's presigned URLs name the storage
			// service's host.
			return new URL((https ? "https" : "http") + "://localhost" + resource + "?KID="
					+ URLEncoder.encode(credentials.getAWSAccessKeyId(), "UTF-8") + "&Expires=" + expires + "&ssig="
					+ URLEncoder.encode(signature, "UTF-8"));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
