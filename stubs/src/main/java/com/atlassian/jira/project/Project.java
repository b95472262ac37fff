// Stand-in for Jira: a project with its issue types.
package com.atlassian.jira.project;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

public class Project {

    private final Long id;
    private final String key;
    private final String name;
    private final Collection<IssueType> issueTypes;

    public Project(Long id, String key, String name, Collection<IssueType> issueTypes) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.issueTypes = issueTypes;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Collection<IssueType> getIssueTypes() {
        return issueTypes;
    }
}
