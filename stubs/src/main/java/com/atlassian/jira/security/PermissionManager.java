// Stand-in for Jira: the project permissions of each user.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.ProjectPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionManager {

    private final Set<List<Object>> grants = new HashSet<>();

    public void grant(ProjectPermissionKey permissionKey, Project project, ApplicationUser user) {
        grants.add(Arrays.asList(permissionKey, project, user));
    }

    public boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user) {
        return grants.contains(Arrays.asList(permissionKey, project, user));
    }
}
