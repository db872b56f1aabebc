/**
 * - Format string applying replacements for passed arguments in array(s)
 * - Replace ALL occurrences of toReplace string, and replace for string		   
 */
public final class StringUtil {
	
	/**
	 * Each "%<i>s" becomes arg[i]. "%U" takes the first argument, since the first pass replaces
	 * every "%U". Any leftover "%s" becomes "s": "%0s item%s" with {"3"} gives "3 items".
	 */
	public static String formatArgs (String label, String[] arg) {
		for (int i = 0; i < arg.length; i++) {
			label = replaceAll(label, "%" + i + "s", arg[i]);
			label = replaceAll(label, "%U", arg[i]);	
		}
		return replaceAll(label, "%s", "s");
	}
	
	public static String replaceAll(String label, String toReplace, String replaceFor) {
		if (replaceFor == null) 
			replaceFor = "";
		int    		pos = 0;
		while ((pos = label.indexOf(toReplace, pos)) != -1) {
			label = label.substring(0, pos) + replaceFor + label.substring(pos + toReplace.length());
			// Skipping past the inserted text stops it from being matched again.
			pos += replaceFor.length();
		}		
		return label;
	}	
	
	public static boolean isTrue(String value) {
		if (value != null) {
			// Only "true" in any case, or "1", counts as true; null is false.
			return "true".equals(value.toLowerCase()) || "1".equals(value);
		} else {	
			return false;
		}
	}
	
}
