// Stand-in for Jira: the field layout of one project and issue type.
package com.atlassian.jira.issue.fields.layout.field;

import java.util.function.Predicate;

public class FieldLayout {

    private final Predicate<String> hidden;

    public FieldLayout(Predicate<String> hidden) {
        this.hidden = hidden;
    }

    public boolean isFieldHidden(String fieldId) {
        return hidden.test(fieldId);
    }
}
