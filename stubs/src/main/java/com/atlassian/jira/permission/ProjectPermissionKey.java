// Stand-in for Jira: a project permission.
package com.atlassian.jira.permission;

public class ProjectPermissionKey {
}
