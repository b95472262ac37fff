// Stand-in for Jira: the values that an edit form sent for one custom field.
package com.atlassian.jira.issue.customfields.view;

import java.util.List;

public class CustomFieldParams {

    private final List<String> values;

    public CustomFieldParams(List<String> values) {
        this.values = values;
    }

    public String getFirstValueForNullKey() {
        return values.isEmpty() ? null : values.get(0);
    }
}
