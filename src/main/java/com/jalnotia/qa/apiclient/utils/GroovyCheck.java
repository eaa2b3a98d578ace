package com.jalnotia.qa.apiclient.utils;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

public class GroovyCheck {

    private GroovyClassLoader classLoader;
    private GroovyShell shell;
    private Script script;
    @SuppressWarnings("unused")
	private Binding binding;

    @SuppressWarnings("unused")
	private String scriptText;
}
