// Stand-in for Jira: an issue type.
package com.atlassian.jira.issue.issuetype;

public class IssueType {

    private final String id;

    public IssueType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
