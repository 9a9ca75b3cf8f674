/*
 * Checks that PackageProperty lists shown by CommonProperty merge the settings stored in a temp
 * props dir over the shipped defaults. Inserted values go to the front, a value already present is
 * not duplicated, and an unknown list comes back empty.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The shipped settings, and the user's stored settings read back over them. */
public class PackagePropertyTest {
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("props").toFile();
		// Stored settings go to this temp dir instead of the user's own.
		System.setProperty(PackageProperty.DIR_PROPERTY, dir.getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty(PackageProperty.DIR_PROPERTY);
		// Only plain files are expected here, so a flat delete empties the dir.
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
	}

	@Test
	public void storedHostComesFirstOverTheShippedDefaults() throws Exception {
		PackageProperty props = new CommonProperty().getPackageProperty();
		assertArrayEquals(new String[] {"localhost"}, props.stringArrayProperty("alerts.host.list"));
		props.insertStringProperty("alerts.host.list", "otherhost");
		props.insertStringProperty("alerts.port.list", "10007");
		props.storeProperties("test");
		props = new CommonProperty().getPackageProperty();
		props.insertStringProperty("alerts.host.list", "localhost");
		props.storeProperties("test");

		props = new CommonProperty().getPackageProperty();
		// otherhost was stored first and localhost inserted in front of it later, so it leads the
		// list.
		assertArrayEquals(new String[] {"localhost", "otherhost"}, props.stringArrayProperty("alerts.host.list"));
		// The stored 10007 comes ahead of the shipped 10006.
		assertArrayEquals(new String[] {"10007", "10006"}, props.stringArrayProperty("alerts.port.list"));
		assertArrayEquals(new String[] {"10006"}, props.stringArrayProperty("tfa.port.list"));
		assertEquals(0, props.stringArrayProperty("no.such.list").length);
	}
}
