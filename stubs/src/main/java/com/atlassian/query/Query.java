// Stand-in for Jira: a JQL query: its text and the conditions that an issue must meet.
package com.atlassian.query;

import com.atlassian.jira.issue.Issue;

import java.util.List;
import java.util.function.Predicate;

public class Query {

    private final String queryString;
    private final List<Predicate<Issue>> conditions;

    public Query(String queryString, List<Predicate<Issue>> conditions) {
        this.queryString = queryString;
        this.conditions = conditions;
    }

    public String getQueryString() {
        return queryString;
    }

    public boolean matches(Issue issue) {
        for (Predicate<Issue> condition : conditions) {
            if (!condition.test(issue)) {
                return false;
            }
        }
        return true;
    }
}
