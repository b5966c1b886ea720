/*
 * Defines four public string constants, each a short key name such as srcDir or params.
 */
package com.inmobi.constant;

public class SIBYLConstants {

	public static final String SIBYLDISTCP_SRC_DIR = "srcDir";
	public static final String SIBYLDISTCP_TMP_DEST_DIR = "tmpDestDir";
	public static final String SIBYLDISTCP_FINAL_DEST_DIR = "finalDir";
	public static final String SIBYLDISTCP_PARAMS = "params";
}
