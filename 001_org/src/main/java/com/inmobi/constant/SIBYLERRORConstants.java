/*
 * Defines three public message prefixes, each ending in a space so further text can follow.
 */
package com.inmobi.constant;

public class SIBYLERRORConstants {

	public static final String SIBYLDISTCP_ERROR_0 = "SIBYLDISTCP DISTCP FAILED ";
	public static final String SIBYLDISTCP_ERROR_1 = "SIBYLDISTCP mv FAILED ";
	public static final String SIBYLDISTCP_ERROR_2 = "SIBYLDISTCP mkdir FAILED ";
}
