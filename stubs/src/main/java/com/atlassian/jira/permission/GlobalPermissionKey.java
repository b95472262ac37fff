// Stand-in for Jira: a global permission.
package com.atlassian.jira.permission;

public class GlobalPermissionKey {

    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey();
}
