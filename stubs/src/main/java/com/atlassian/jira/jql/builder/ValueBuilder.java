// Stand-in for Jira: the value of an equals condition.
package com.atlassian.jira.jql.builder;

public class ValueBuilder {

    private final ConditionBuilder conditionBuilder;

    ValueBuilder(ConditionBuilder conditionBuilder) {
        this.conditionBuilder = conditionBuilder;
    }

    public JqlClauseBuilder string(String value) {
        return conditionBuilder.eq(value);
    }
}
