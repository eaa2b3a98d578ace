package com.jalnotia.qa.apiclient.utils;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

/**
 * Runs the Groovy script of a test step; a failing assert or any exception is thrown to the caller.
 */
public class GroovyCheck {

    private GroovyClassLoader classLoader;
    private GroovyShell shell;
    private Script script;
	private Binding binding;

	private String scriptText;

	/**
	 * The shell shares this binding, so values passed to setVariable before run are visible to the
	 * script as variables.
	 */
	public GroovyCheck(String scriptText) {
		this.scriptText = scriptText;
		this.binding = new Binding();
		this.classLoader = new GroovyClassLoader(GroovyCheck.class.getClassLoader());
		this.shell = new GroovyShell(classLoader, binding);
	}

	public void setVariable(String name, Object value) {
		binding.setVariable(name, value);
	}

	/**
	 * The script text is parsed again on every call.
	 */
	public Object run() {
		script = shell.parse(scriptText);
		return script.run();
	}
}
