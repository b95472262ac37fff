// Stand-in for Jira: builds a query from the clauses added to its one clause builder.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;

public class JqlQueryBuilder {

    private final JqlClauseBuilder where = new JqlClauseBuilder();

    public static JqlQueryBuilder newBuilder() {
        return new JqlQueryBuilder();
    }

    public JqlClauseBuilder where() {
        return where;
    }

    public Query buildQuery() {
        return where.buildQuery();
    }
}
