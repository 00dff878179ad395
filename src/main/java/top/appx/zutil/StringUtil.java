/*
 * Joins the items with the separator between them; for example, a and b with "," give "a,b".
 */
package top.appx.zutil;

import java.util.List;

public class StringUtil {

	public static String join(String separator, List<String> items) {
		return String.join(separator, items);
	}

}
