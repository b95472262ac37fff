// Stand-in for Jira: the searcher of select fields; the host only creates it.
package com.atlassian.jira.issue.customfields.searchers;

import com.atlassian.jira.util.JiraComponentFactory;
import com.atlassian.jira.util.JiraComponentLocator;

public class MultiSelectSearcher {

    public MultiSelectSearcher(JiraComponentLocator componentLocator, JiraComponentFactory componentFactory) {
    }
}
