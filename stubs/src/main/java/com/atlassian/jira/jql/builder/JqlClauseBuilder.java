// Stand-in for Jira: JQL clauses joined by AND, as text and as conditions on issues.
package com.atlassian.jira.jql.builder;

import com.atlassian.jira.issue.Issue;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class JqlClauseBuilder {

    private final StringBuilder jql = new StringBuilder();
    private final List<Predicate<Issue>> conditions = new ArrayList<>();

    public JqlClauseBuilder project(Long projectId) {
        return addClause("project = " + projectId, issue -> projectId.equals(issue.getProjectObject().getId()));
    }

    public JqlClauseBuilder and() {
        jql.append(" AND ");
        return this;
    }

    public ConditionBuilder customField(Long customFieldId) {
        return new ConditionBuilder(this, customFieldId);
    }

    JqlClauseBuilder addClause(String clause, Predicate<Issue> condition) {
        jql.append(clause);
        conditions.add(condition);
        return this;
    }

    public Query buildQuery() {
        return new Query(jql.toString(), conditions);
    }
}
