package util;

/**
 * The settings common to the consoles: package <code>sama.properties</code>,
 * file <code>Sama.props</code>.
 */
public class CommonProperty {
	private static final String PACKAGE = "sama.properties";
	private static final String FILE = "Sama.props";

	/** Returns the common settings, read anew (shipped defaults, then the user's). */
	public PackageProperty getPackageProperty() throws java.io.IOException {
		return new PackageProperty(PACKAGE, FILE);
	}
}
