/*
 * Holds a build-specific root directory path as a mutable static string.
 */
package app.AlroRex.Configuration;

public class AlroRexBuildSpecificConfiguration {
	public static String ROOT_FILE_PATH = "/AlroRex/";

}
