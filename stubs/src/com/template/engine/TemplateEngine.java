/*
 * STAND-IN for com.template.engine.TemplateEngine, a template library the app was built with that
 * no registry serves. It hands the work on to JMustache (com.samskivert:jmustache): a template's
 * {{name}} tags take the model's values, {{#list}}...{{/list}} repeats for each element of a list
 * (whose fields and getters the inner tags read), and a missing value renders as empty text.
 */
package com.template.engine;

import com.samskivert.mustache.Mustache;

import java.util.Map;

public class TemplateEngine {
	private final Mustache.Compiler compiler = Mustache.compiler().escapeHTML(false).defaultValue("");

	/**
	 * Fills the template with the model's values and returns the text made.
	 */
	public String render(String template, Map<String, Object> model) {
		return compiler.compile(template == null ? "" : template).execute(model);
	}
}
