// Stand-in for Jira: a service that the plug-in only hands on; no behaviour.
package com.atlassian.jira.issue.fields.rest.json.beans;

public class JiraBaseUrls {
}
