// Stand-in for Jira: a service that the plug-in only hands on; no behaviour.
package com.atlassian.jira.util;

public class JiraComponentLocator {
}
