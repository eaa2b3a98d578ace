/*
 * Rewrites a project's POM so that its dependencies, build section and distribution management
 * come from a fixed template held as a string. The template is copied to a temporary file, both
 * files are parsed into Maven models, the three sections are copied through MavenProject wrappers
 * onto the target model, and the target file is overwritten. Everything else in the target POM,
 * such as its coordinates and name, is kept as read. Calls share only the constant template and
 * the logger.
 */
package com.jalnotia.qa.apiclient.utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.apache.maven.project.MavenProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MavenUtils {

	private static MavenUtils maven = new MavenUtils();
	

	private static final Logger logger = LoggerFactory.getLogger(MavenUtils.class);

	/**
	 * Template POM with CRLF line endings; only its dependencies, build and distributionManagement
	 * elements reach the target, so its own coordinates and name are not copied.
	 */
	private static final String basePomString = "<project xmlns=\"http://maven.apache.org/POM/4.0.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n"
			+ "	xsi:schemaLocation=\"http://maven.apache.org/POM/4.0.0 http://maven.apache.org/maven-v4_0_0.xsd\">\r\n"
			+ "	<modelVersion>4.0.0</modelVersion>\r\n" + "	<groupId>com.jalnotia.qa</groupId>\r\n"
			+ "	<artifactId>VVVVV</artifactId>\r\n" + "	<packaging>jar</packaging>\r\n"
			+ "	<version>1.0-SNAPSHOT</version>\r\n" + "	<name>VVVVV</name>\r\n"
			+ "	<url>http://maven.apache.org</url>\r\n" + "	<dependencies>\r\n" + "		<dependency>\r\n"
			+ "			<groupId>junit</groupId>\r\n" + "			<artifactId>junit</artifactId>\r\n"
			+ "			<version>3.8.1</version>\r\n" + "			<scope>test</scope>\r\n" + "		</dependency>\r\n"
			+ "		<dependency>\r\n" + "			<artifactId>testng</artifactId>\r\n"
			+ "			<groupId>org.testng</groupId>\r\n" + "			<version>6.8.5</version>\r\n"
			+ "		</dependency>\r\n" + "		<dependency>\r\n" + "			<groupId>org.tavant.api</groupId>\r\n"
			+ "			<artifactId>APIFramework</artifactId>\r\n"
			+ "			<version>1.0-SNAPSHOT</version>\r\n" + "		</dependency>\r\n" + "	</dependencies>\r\n"
			+ "	<build>\r\n" + "		<plugins>\r\n" + "			<plugin>\r\n"
			+ "				<artifactId>maven-compiler-plugin</artifactId>\r\n"
			+ "				<configuration>\r\n" + "					<source>1.8</source>\r\n"
			+ "					<target>1.8</target>\r\n" + "				</configuration>\r\n"
			+ "			</plugin>\r\n" + "			<plugin>\r\n"
			+ "				<groupId>org.apache.maven.plugins</groupId>\r\n"
			+ "				<artifactId>maven-surefire-plugin</artifactId>\r\n"
			+ "				<version>2.18</version>\r\n" + "				<configuration>\r\n"
			+ "					<suiteXmlFiles>\r\n"
			+ "						<suiteXmlFile>${project.basedir}/src/test/resources/testng.xml</suiteXmlFile>\r\n"
			+ "					</suiteXmlFiles>\r\n" + "					<includes>\r\n"
			+ "						<include>*</include>\r\n" + "					</includes>\r\n"
			+ "					<excludes>\r\n" + "						<exclude>none</exclude>\r\n"
			+ "					</excludes>\r\n" + "					<properties>\r\n"
			+ "						<property>\r\n" + "							<name>listener</name>\r\n"
			+ "							<value>com.tavant.qa.api.common.TestNGListner</value>\r\n"
			+ "						</property>\r\n" + "					</properties>\r\n"
			+ "					<systemProperties>\r\n" + "						<property>\r\n"
			+ "						<name>env</name> \r\n"
			+ "						<value>${env}</value> \r\n" + "						</property>\r\n"
			+ "					</systemProperties>\r\n" + "					<useUnlimitedThreads>true</useUnlimitedThreads>\r\n"
			+ "					<perCoreThreadCount>true</perCoreThreadCount>\r\n"
			+ "				</configuration>\r\n" + "			</plugin>\r\n" + "		</plugins>\r\n"
			+ "	</build>\r\n" + "	<distributionManagement>\r\n" + "		<repository>\r\n"
			+ "			<id>releases</id>\r\n"
			+ "			<url>http://nexus.example:8081/nexus/content/repositories/releases</url>\r\n"
			+ "		</repository>\r\n" + "		<snapshotRepository>\r\n" + "			<id>snapshots</id>\r\n"
			+ "			<url>http://nexus.example:8081/nexus/content/repositories/snapshots</url>\r\n"
			+ "		</snapshotRepository>\r\n" + "	</distributionManagement>\r\n" + "</project>\r\n" + "\r\n"
			+ "";

	/**
	 * Precondition: pomFilePath names a readable, well-formed POM; the file is overwritten in
	 * place with the serialized model rather than its original text.
	 */
	public  void UpdateWithBasePOM(String pomFilePath) throws IOException {

		logger.debug("Target POM file is : " + pomFilePath);
		InputStream is = IOUtils.toInputStream(basePomString);
		// MavenXpp3Reader is fed through a FileReader, so the template is first copied into a
		// temporary file in the default temp directory.
		File basePom = File.createTempFile("base", ".xml");
		FileUtils.copyInputStreamToFile(is, basePom);

		File pomfile = new File(pomFilePath);
		Model model = null;
		Model basemodel = null;
		logger.debug("Created Model");

		// Both readers are closed by try-with-resources; any read or parse failure, including a
		// missing target file, is logged and rethrown as IOException with the cause attached.
		try (FileReader baseReader = new FileReader(basePom); FileReader pomReader = new FileReader(pomfile)) {
			basemodel = new MavenXpp3Reader().read(baseReader);
			model = new MavenXpp3Reader().read(pomReader);
			model.setPomFile(pomfile);
			basemodel.setPomFile(basePom);
		} catch (Exception ex) {

			logger.error("Error Loading POM Files ", ex);
			throw new IOException("Error Loading POM Files", ex);
		}
		logger.debug("Updating Model.............");
		MavenProject project = new MavenProject(model);
		logger.debug("Base Proj");
		MavenProject baseproject = new MavenProject(basemodel);
		logger.debug("set Base depen");
		// setDependencies replaces the whole dependency list rather than merging, so a target with
		// two dependencies of its own ends with exactly the template's three.
		project.setDependencies(baseproject.getDependencies());
		logger.debug("set Base Build");
		// The build element is replaced whole as well, including plugins and any directories the
		// target declared.
		project.setBuild(baseproject.getBuild());
		logger.debug("set Base DM");
		project.setDistributionManagement(baseproject.getDistributionManagement());
		logger.debug("Write File");
		try (FileWriter writer = new FileWriter(pomfile)) {
			// project.getModel() is the model read from the target, now carrying the three copied
			// sections.
			new MavenXpp3Writer().write(writer, project.getModel());
		}
		logger.debug("Model Updation completed");
		// The temporary template file is removed only after the write has succeeded.
		basePom.delete();
	}

	public static void main(String args[]) {
		System.out.println(basePomString);
	}

}
