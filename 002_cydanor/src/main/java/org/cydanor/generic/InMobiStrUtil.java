/*
 * Applies a regex replaceAll to str, returning null when str is null.
 */
package org.cydanor.generic;

public class InMobiStrUtil {
	public static String getVal(String str, String pat,String replace){
		if(str != null)
		  return str.replaceAll(pat,replace);
		return null;
	}
	
	
}
