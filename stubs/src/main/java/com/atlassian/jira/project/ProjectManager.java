// Stand-in for Jira: the host's projects.
package com.atlassian.jira.project;

import java.util.List;

public class ProjectManager {

    private final List<Project> projects;

    public ProjectManager(List<Project> projects) {
        this.projects = projects;
    }

    /** The project with that key, or null. */
    public Project getProjectObjByKey(String key) {
        for (Project project : projects) {
            if (project.getKey().equals(key)) {
                return project;
            }
        }
        return null;
    }

    public List<Project> getProjectObjects() {
        return projects;
    }
}
