// Stand-in for Jira: the Jira administrators.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.HashSet;
import java.util.Set;

public class GlobalPermissionManager {

    private final Set<ApplicationUser> administrators = new HashSet<>();

    public void grantAdminister(ApplicationUser user) {
        administrators.add(user);
    }

    public boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user) {
        // The key is ignored; Jira checks each permission separately.
        return user != null && administrators.contains(user);
    }
}
