// Stand-in for Jira: a context of a custom field: global, or for the projects it names.
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.project.Project;

import java.util.List;

public class FieldConfigScheme {

    private final Long id;
    private final String name;
    private final List<Project> projects;
    private final FieldConfig config;

    /** A global context when projects is empty. */
    public FieldConfigScheme(Long id, String name, List<Project> projects) {
        this.id = id;
        this.name = name;
        this.projects = projects;
        this.config = new FieldConfig(name);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Project> getAssociatedProjectObjects() {
        return projects;
    }

    public boolean isAllProjects() {
        return projects.isEmpty();
    }

    public FieldConfig getOneAndOnlyConfig() {
        return config;
    }
}
