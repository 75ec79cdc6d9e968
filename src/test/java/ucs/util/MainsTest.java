/*
 * Checks that a resource bundle is loaded from a jar named as the resource library, and that two
 * command-line mains print their expected results. Each main's standard output is captured and
 * compared.
 */
package ucs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/** The resource library fallback and the small mains of the libraries. */
public class MainsTest {
	@Test
	public void bundleIsFoundInTheResourceLibraryJar() throws Exception {
		// Writes a jar under target that holds only this one properties file.
		final File jar = new File("target", "resource-library-test.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("jartest/messages.properties"));
			out.write("greeting=Hello from the jar\n".getBytes("ISO-8859-1"));
		}
		AbstractResource resource = new AbstractResource() {
			protected String getResourceName(int type) {
				// Only the bundle name and the library path are answered; any other resource type
				// gives null.
				return type == BUNDLE_NAME ? ".jartest.messages" : type == RESOURCE_LIB_NAME ? jar.getPath() : null;
			}
		};
		assertEquals("Hello from the jar", resource.getString("greeting"));
	}

	/**
	 * Swaps System.out for an auto-flushing buffer while main runs. The finally block puts the old
	 * stream back even when main throws, and the captured text is trimmed.
	 */
	private static String output(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buffer.toString().trim();
	}

	@Test
	public void parserAndPasswordHashMainsPrintTheirResults() {
		assertTrue(output(() -> ucs.lm.data.Parser.main(new String[0])).contains("name=Afghanistan"));
		// The printed hash must match this exact string.
		assertEquals("e82ee578bc06305f46ed464346e02c07", output(() -> ucs.security.Login.main(new String[0])));
	}
}
