package net.garvevo.core.util;

/**
 * Formats values with their labels as readable text.
 */
public class TextUtil {

	/**
	 * @return e.g. Elapsed=3.021 s
	 */
	public static String formatSeconds(double seconds, String label) {
		return label + String.format("%,.3f s", seconds);
	}

	/**
	 * @return e.g. Messages processed=1,000
	 */
	public static String formatNumber(long number, String label) {
		return label + String.format("%,d", number);
	}

	/**
	 * @return e.g. Heap used=12.4 MB
	 */
	public static String formatSize(long bytes, String label) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return label + String.format("%,.1f %s", size, units[unit]);
	}
}
