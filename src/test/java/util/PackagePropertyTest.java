package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The shipped settings, the user's stored settings read back over them, and typed reads. */
public class PackagePropertyTest {
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("props").toFile();
		System.setProperty(PackageProperty.DIR_PROPERTY, dir.getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty(PackageProperty.DIR_PROPERTY);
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
		assertArrayEquals(new String[] {"localhost", "otherhost"}, props.stringArrayProperty("alerts.host.list"));
		assertArrayEquals(new String[] {"10007", "10006"}, props.stringArrayProperty("alerts.port.list"));
		assertArrayEquals(new String[] {"10006"}, props.stringArrayProperty("tfa.port.list"));
		assertEquals(0, props.stringArrayProperty("no.such.list").length);
	}

	@Test
	public void typedReadsGiveTheDefaultWhenMissingOrMalformed() throws Exception {
		Files.write(new File(dir, "Sama.props").toPath(),
			"n=12\nbad=x1\nf=2.5\nb=TRUE\nc=255\nbadc=red\n".getBytes());
		PackageProperty props = new PackageProperty("sama.properties", "Sama.props", true);
		assertEquals(12, props.intProperty("n", 3));
		assertEquals(3, props.intProperty("bad", 3));
		assertEquals(3, props.intProperty("missing", 3));
		assertEquals(2.5, props.doubleProperty("f", 1), 0);
		assertEquals(1.0, props.doubleProperty("bad", 1), 0);
		assertEquals(2.5f, props.floatProperty("f", 1f), 0);
		assertEquals(true, props.booleanProperty("b", false));
		assertEquals(false, props.booleanProperty("bad", false));
		assertEquals(new Color(0, 0, 255), props.getColorInt("c", Color.RED));
		assertEquals(Color.RED, props.getColorInt("badc", Color.RED));
		assertEquals("d", props.getProperty("missing", "d"));
	}
}
