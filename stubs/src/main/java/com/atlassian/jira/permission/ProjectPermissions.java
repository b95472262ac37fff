// Stand-in for Jira: the project permissions that the plug-in checks.
package com.atlassian.jira.permission;

public class ProjectPermissions {

    public static final ProjectPermissionKey ADMINISTER_PROJECTS = new ProjectPermissionKey();
    public static final ProjectPermissionKey BROWSE_PROJECTS = new ProjectPermissionKey();
}
