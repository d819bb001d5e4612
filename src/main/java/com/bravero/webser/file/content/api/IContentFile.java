/*
 * Route strings for uploading and fetching content files.
 */
package com.bravero.webser.file.content.api;

public interface IContentFile {
	/**
	 * Fields in an interface are implicitly public static final, so these are compile-time
	 * constants that are inlined into callers.
	 */
	String APIPATH_CONTENT_FILE_GET = "/file/content/get";
	String APIPATH_CONTENT_FILE_UPLOAD = "/file/content/upload";
	String APIPATH_UPLOAD_TO_FARM = "/file/upload/to/farm";

}
