// Stand-in for Jira: an issue of the host, with the values of its custom fields.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.HashMap;
import java.util.Map;

public class Issue {

    private final String key;
    private final Project project;
    private final IssueType issueType;
    private final Map<String, Object> values = new HashMap<>();

    public Issue(String key, Project project, IssueType issueType) {
        this.key = key;
        this.project = project;
        this.issueType = issueType;
    }

    public String getKey() {
        return key;
    }

    public Project getProjectObject() {
        return project;
    }

    public IssueType getIssueType() {
        return issueType;
    }

    /** A String, an Option or a collection of Options, or null. */
    public Object getCustomFieldValue(CustomField field) {
        return values.get(field.getId());
    }

    public void setCustomFieldValue(CustomField field, Object value) {
        values.put(field.getId(), value);
    }
}
