package com.ti.eps.nav.host.model.database;

import java.io.InputStream;
import java.sql.Timestamp;

/**
 * A row of the Resources table: a named, typed piece of content stored as a BLOB.
 */
public class Resource {

	/**
	 * Not final, and 0 until setResourceID is called.
	 */
	private int resourceID;
	private final String name;
	private final String mimeType;
	/**
	 * An int, so sizes above Integer.MAX_VALUE bytes cannot be held.
	 */
	private final int size;
	private final String md5;
	/**
	 * The stream is held, not read. Reading it through getData consumes it for every other user of
	 * this Resource.
	 */
	private final InputStream data;
	private final Timestamp updated;
	/**
	 * Null while the resource is not deleted.
	 */
	private final Timestamp deleted;

	/**
	 * @param name resource name
	 * @param mimeType MIME type of the content
	 * @param size size of the content in bytes
	 * @param md5 MD5 checksum of the content
	 * @param data the content
	 * @param updated time of the last update
	 * @param deleted time of deletion, or null
	 */
	public Resource(String name, String mimeType, int size, String md5, InputStream data,
			Timestamp updated, Timestamp deleted) {
		this.name = name;
		this.mimeType = mimeType;
		this.size = size;
		this.md5 = md5;
		this.data = data;
		this.updated = updated;
		this.deleted = deleted;
	}

	public int getResourceID() {
		return resourceID;
	}

	public void setResourceID(int resourceID) {
		this.resourceID = resourceID;
	}

	public String getName() {
		return name;
	}

	public String getMimeType() {
		return mimeType;
	}

	public int getSize() {
		return size;
	}

	public String getMd5() {
		return md5;
	}

	public InputStream getData() {
		return data;
	}

	public Timestamp getUpdated() {
		return updated;
	}

	public Timestamp getDeleted() {
		return deleted;
	}
}
