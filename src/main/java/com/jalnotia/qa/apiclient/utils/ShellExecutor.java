/*
 * Runs a shell command line through cmd.exe /c on Windows or /bin/bash -c elsewhere, optionally in
 * a given working directory, and logs its combined output at debug level. Both executeCommand
 * overloads build the same shell prefix and hand the list to executeProcess. SystemCheck picks the
 * shell from the os.name property once and caches the result. main is a separate utility that
 * copies dependencies and distribution management from a base.xml classpath resource into a pom
 * file and rewrites that file.
 */
package com.jalnotia.qa.apiclient.utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.apache.maven.project.MavenProject;

public class ShellExecutor {

	private static final Logger LOG = Logger.getLogger(ShellExecutor.class);

	/**
	 * Executes a command on Windows / Unix platform
	 */
	public static void executeCommand(String argument, String baseDir) throws IOException {

		List<String> command = new ArrayList<String>();
		SystemCheck.OSType osType = SystemCheck.getOperatingSystemType();
		LOG.debug("OS: " + osType);
		if (osType.toString().equals("Windows")) {
			command.add("cmd.exe");
			command.add("/c");
		} else {
			String shell = "/bin/bash";
			command.add(shell);
			command.add("-c");
		}

		// The whole argument is one element, so the shell, not ProcessBuilder, splits it into
		// words and handles quoting.
		command.add(argument);

		executeProcess(command, baseDir);
	}

	/**
	 * Executes a command on Windows / Unix platform
	 */
	public static void executeCommand(List<String> argument, String baseDir) throws IOException {

		List<String> command = new ArrayList<String>();
		SystemCheck.OSType osType = SystemCheck.getOperatingSystemType();
		LOG.debug("OS: " + osType);
		if (osType.toString().equals("Windows")) {
			command.add("cmd.exe");
			command.add("/c");
		} else {
			String shell = "/bin/bash";
			command.add(shell);
			command.add("-c");
		}

		// Elements are joined with single spaces and not quoted, so ["echo", "a b"] becomes "echo
		// a b" and the shell sees three words.
		command.add(String.join(" ", argument));

		executeProcess(command, baseDir);
	}

	private static void executeProcess(List<String> command, String directory) throws IOException {

		InputStream inputStream = null;
		InputStream errorStream = null;
		ProcessBuilder processBuilder;
		try {

			processBuilder = new ProcessBuilder(command);
			// A null or blank directory leaves the child process in the JVM's current working
			// directory.
			if (StringUtils.isNotBlank(directory)) {
				System.out.println("Base DIR set to " + directory);

				LOG.debug(Arrays.toString(processBuilder.command().toArray()));

				processBuilder.directory(new File(directory));
			}
			// stderr joins stdout, so a command that writes much to stderr can't block on a full pipe
			processBuilder.redirectErrorStream(true);

			final Process process = processBuilder.start();

			inputStream = process.getInputStream();
			errorStream = process.getErrorStream();
			// Reading to the end of the stream blocks until the child closes its output, normally
			// when it exits; the exit status is never read, so a command that fails does not cause
			// an exception.
			LOG.debug("Process InputStream: " + IOUtils.toString(inputStream, "utf-8"));
			// With the error stream redirected into stdout, this stream has no data and logs an
			// empty string.
			LOG.debug("Process ErrorStream: " + IOUtils.toString(errorStream, "utf-8"));
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (errorStream != null) {
				errorStream.close();
			}
		}
	}

	public static final class SystemCheck {

		public static enum OSType {
			Windows, MacOS, Linux
		}

		/**
		 * Cached after the first lookup; later calls return it without reading os.name again.
		 */
		private static OSType detectedOS;

		public static OSType getOperatingSystemType() {
			if (detectedOS == null) {
				// A missing property falls back to "generic", which matches neither test and
				// yields Linux, as does "linux".
				String OS = System.getProperty("os.name", "generic").toLowerCase();
				if (OS.contains("win")) {
					detectedOS = OSType.Windows;
				} else if (OS.contains("mac") || OS.contains("darwin")) {
					detectedOS = OSType.MacOS;
				} else {
					detectedOS = OSType.Linux;
				}
			}
			return detectedOS;
		}

	}

	public static void main(String[] args) throws IOException {
		
		ShellExecutor obj = new ShellExecutor();
		ClassLoader classLoader = obj.getClass().getClassLoader();
		File basePom = new File(classLoader.getResource("base.xml").getFile());
		
		File pomfile = new File("C:\\VVVVV\\pom.xml");	
		
		Model model = null;
		Model basemodel = null;
		MavenXpp3Reader mavenreader = new MavenXpp3Reader();
		MavenXpp3Writer mavenwriter = new MavenXpp3Writer();

		
		try (FileReader baseReader = new FileReader(basePom); FileReader reader = new FileReader(pomfile)) {
			basemodel = mavenreader.read(baseReader);
			
			model = mavenreader.read(reader);
			model.setPomFile(pomfile);
			
			basemodel.setPomFile(basePom);

		} catch (Exception ex) {
			throw new IOException(ex);
		}
		MavenProject project = new MavenProject(model);
		MavenProject baseproject = new MavenProject(basemodel);
		
		// Replaces the target's dependency list and distribution management with the base file's
		// and keeps the target's other pom settings; the writer below then overwrites the target
		// file.
		project.setDependencies(baseproject.getDependencies());
		project.setDistributionManagement(baseproject.getDistributionManagement());
		
		try (FileWriter writer = new FileWriter(pomfile)) {
			mavenwriter.write(writer, project.getModel());
		}
	}
}
