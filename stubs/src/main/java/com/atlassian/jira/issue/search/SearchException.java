// Stand-in for Jira: a search that failed.
package com.atlassian.jira.issue.search;

public class SearchException extends Exception {
}
