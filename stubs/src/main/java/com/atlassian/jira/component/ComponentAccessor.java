// Stand-in for Jira: static access to the host's managers, set by the host when it starts.
package com.atlassian.jira.component;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.project.ProjectManager;

public class ComponentAccessor {

    private static ProjectManager projectManager;
    private static CustomFieldManager customFieldManager;

    public static void init(ProjectManager aProjectManager, CustomFieldManager aCustomFieldManager) {
        projectManager = aProjectManager;
        customFieldManager = aCustomFieldManager;
    }

    public static ProjectManager getProjectManager() {
        return projectManager;
    }

    public static CustomFieldManager getCustomFieldManager() {
        return customFieldManager;
    }
}
