/*
 * Runs the main methods and some static helpers of the utility classes, then checks what they
 * print or the files they write. The out helper swaps System.out for an in-memory buffer while a
 * Runnable runs, so a main's printout can be parsed. Lambdas wrap each main's checked exceptions
 * in RuntimeException because Runnable cannot throw them. The tests run shell commands such as
 * echo, yes and head, so they expect a Unix-like shell.
 */
package com.jalnotia.qa.apiclient.utils;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.TestMain;
import com.jalnotia.qa.utils.PropertyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * The program's other entry points.
 */
public class EntryPointsTest {

	/**
	 * A minimal POM with only coordinates, so the test can tell the added build sections from the
	 * original and check that artifactId a survives the rewrite.
	 */
	private static final String POM = "<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId><artifactId>a</artifactId><version>1</version></project>";

	/**
	 * Restores the old stream in finally, so a main that throws does not leave later tests
	 * printing into a dropped buffer; the buffer is decoded with the platform charset.
	 */
	private static String out(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	@Test
	public void testMainPrintsTheSampleProjectsXml() {
		String xml = out(() -> {
			try {
				TestMain.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Skips whatever is printed before the XML; if "<Project" is never printed, indexOf gives
		// -1 and substring throws, failing the test.
		Project sample = (Project) XStreamUtils.getInstance().fromXML(xml.substring(xml.indexOf("<Project")));
		Assert.assertEquals(sample.getProjectName(), "Alex");
		// Walks from suite TS02 to case TC03 to step TS03 by their IDs and expects that step to
		// name service S02.
		Assert.assertEquals(sample.getTestSuite("TS02").getTestCase("TC03").getTestStep("TS03").getServiceID(), "S02");
	}

	@Test
	public void commonUtilsChecksUrlsAndPrintsRandomNumbers() throws Exception {
		File file = File.createTempFile("fireapi", ".txt");
		// The temp file exists, so its file: URI must validate; appending ".missing" names a file
		// that does not exist, and "no url" is not a URL, so both must be rejected.
		Assert.assertTrue(CommonUtils.isValidateURL(file.toURI().toString()));
		Assert.assertFalse(CommonUtils.isValidateURL(file.toURI() + ".missing"));
		Assert.assertFalse(CommonUtils.isValidateURL("no url"));
		String printed = out(() -> {
			try {
				CommonUtils.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Expects exactly 100 whitespace-separated numbers.
		Assert.assertEquals(printed.trim().split("\\s+").length, 100);
	}

	@Test
	public void messageDigestKeyIsTheDigestInHex() throws Exception {
		// 64 lowercase hex characters encode a 32-byte digest.
		Assert.assertTrue(CommonUtils.getUniqueKeyUsingMessageDigest().matches("[0-9a-f]{64}"));
	}

	@Test
	public void mavenUtilsPutsTheBaseBuildIntoAPom() throws Exception {
		File pom = File.createTempFile("pom", ".xml");
		Files.writeString(pom.toPath(), POM);
		// Rewrites the file in place; the assertion passes the updated text as its message, so a
		// failure shows the whole POM.
		new MavenUtils().UpdateWithBasePOM(pom.getPath());
		String updated = Files.readString(pom.toPath());
		Assert.assertTrue(updated.contains("<artifactId>testng</artifactId>") && updated.contains("maven-surefire-plugin")
				&& updated.contains("<distributionManagement>") && updated.contains("<artifactId>a</artifactId>"), updated);
		Assert.assertTrue(out(() -> MavenUtils.main(new String[0])).contains("<artifactId>VVVVV</artifactId>"));
	}

	@Test
	public void shellExecutorRunsCommandsAndUpdatesThePom() throws Exception {
		File dir = Files.createTempDirectory("fireapi").toFile();
		// The test expects the ">" redirect to take effect, so the list must not reach echo as
		// four plain arguments.
		ShellExecutor.executeCommand(Arrays.asList("echo", "made", ">", "made.txt"), dir.getPath());
		Assert.assertEquals(Files.readString(new File(dir, "made.txt").toPath()).trim(), "made");
		ShellExecutor.executeCommand("echo hi > hi.txt", dir.getPath());
		Assert.assertEquals(Files.readString(new File(dir, "hi.txt").toPath()).trim(), "hi");

		// main updates the pom it names, a Windows path: here a file of that name in the working folder
		File pom = new File("C:\\VVVVV\\pom.xml");
		Files.writeString(pom.toPath(), POM);
		try {
			ShellExecutor.main(new String[0]);
			Assert.assertTrue(Files.readString(pom.toPath()).contains("<artifactId>testng</artifactId>"));
		} finally {
			pom.delete();
		}
	}

	/**
	 * Writing 50000 lines of "error\n" (300000 bytes) to stderr; if stderr is not drained, the
	 * command would block, and the 30-second limit turns that hang into a failure.
	 */
	@Test(timeOut = 30000)
	public void shellExecutorEndsWhenACommandWritesMuchToStderr() throws Exception {
		File dir = Files.createTempDirectory("fireapi").toFile();
		ShellExecutor.executeCommand("yes error | head -n 50000 >&2; echo done > done.txt", dir.getPath());
		// done.txt exists only if the command after the pipeline ran.
		Assert.assertEquals(Files.readString(new File(dir, "done.txt").toPath()).trim(), "done");
	}

	@Test
	public void testingRunsTheEngineOverTheProjectItNames() throws Exception {
		File xml = new File("C:\\CheckEndpoint\\src\\main\\resources\\projectConfig.xml");
		// A project with no suites, so the run has nothing to execute.
		XStreamUtils.toXMLFile(new Project("Empty", "", null, null), xml.getPath());
		// Set to "none" first, so the isFile check passes only if the run points this property at
		// a file it wrote, or writes a file by that name.
		PropertyUtil.setProperty("resultFile", "none");
		try {
			Testing.main(new String[0]);
			Assert.assertTrue(new File(PropertyUtil.getProperty("resultFile")).isFile());
		} finally {
			xml.delete();
			// Clears projectHome so a value left in it during this run does not reach other tests.
			System.clearProperty("projectHome");
		}
	}
}
