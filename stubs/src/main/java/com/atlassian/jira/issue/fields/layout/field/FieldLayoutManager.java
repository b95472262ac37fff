// Stand-in for Jira: the fields hidden per project and issue type.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.project.Project;

import java.util.HashSet;
import java.util.Set;

public class FieldLayoutManager {

    private final Set<String> hiddenFields = new HashSet<>();

    public void hideField(Project project, String issueTypeId, String fieldId) {
        hiddenFields.add(project.getKey() + " " + issueTypeId + " " + fieldId);
    }

    public FieldLayout getFieldLayout(Project project, String issueTypeId) {
        return new FieldLayout(fieldId -> hiddenFields.contains(project.getKey() + " " + issueTypeId + " " + fieldId));
    }
}
