/*
 * An immutable description of one file part. SocketHttpRequester.post writes parameterName as the
 * part's name, filename as its filename and contentType as its Content-Type header, then writes
 * the bytes of file. Nothing here checks the values.
 */
package com.example.tools;

import java.io.File;

/** A file sent as one part of a multipart form. */
public class FormFile {
	private final String filename;
	private final File file;
	private final String parameterName;
	private final String contentType;

	public FormFile(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
