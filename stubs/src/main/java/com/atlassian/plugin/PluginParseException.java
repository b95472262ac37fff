// Stand-in for Jira: a module that could not be set up.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {
}
