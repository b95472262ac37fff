// Stand-in for Jira: a condition on one custom field's values.
package com.atlassian.jira.jql.builder;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.option.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ConditionBuilder {

    private final JqlClauseBuilder clauseBuilder;
    private final Long customFieldId;

    ConditionBuilder(JqlClauseBuilder clauseBuilder, Long customFieldId) {
        this.clauseBuilder = clauseBuilder;
        this.customFieldId = customFieldId;
    }

    public JqlClauseBuilder isEmpty() {
        return clauseBuilder.addClause("cf[" + customFieldId + "] is EMPTY", issue -> values(issue).isEmpty());
    }

    public ValueBuilder eq() {
        return new ValueBuilder(this);
    }

    JqlClauseBuilder eq(String value) {
        return clauseBuilder.addClause("cf[" + customFieldId + "] = \"" + value.replace("\"", "\\\"") + "\"",
                issue -> values(issue).contains(value));
    }

    /** The texts of the issue's value of the field: a text, an option, or options. */
    private List<String> values(Issue issue) {
        Object value = issue.getCustomFieldValue(
                ComponentAccessor.getCustomFieldManager().getCustomFieldObject("customfield_" + customFieldId));
        // Jira runs such conditions against its search index; this stub reads the issue's value
        // itself and skips empty texts.
        List<String> texts = new ArrayList<>();
        for (Object each : value instanceof Collection ? (Collection<?>) value : Collections.singleton(value)) {
            if (each instanceof Option) {
                texts.add(((Option) each).getValue());
            } else if (each != null && !each.toString().isEmpty()) {
                texts.add(each.toString());
            }
        }
        return texts;
    }
}
