// Stand-in for Jira: renders queries as JQL and counts the host's issues that match them.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;

import java.util.List;

public class SearchService {

    private final List<Issue> issues;

    public SearchService(List<Issue> issues) {
        this.issues = issues;
    }

    public String getJqlString(Query query) {
        return query.getQueryString();
    }

    /**
     * Ignores the user; Jira counts only issues the user may see.
     */
    public long searchCount(ApplicationUser user, Query query) throws SearchException {
        long count = 0;
        for (Issue issue : issues) {
            if (query.matches(issue)) {
                count++;
            }
        }
        return count;
    }

    /** Counts the issues that match, whatever the user may see: the stand-in has no issue security, so as searchCount. */
    public long searchCountOverrideSecurity(ApplicationUser user, Query query) throws SearchException {
        return searchCount(user, query);
    }
}
