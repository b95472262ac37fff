// Stand-in for Jira: a user.
package com.atlassian.jira.user;

public class ApplicationUser {

    private final String username;

    public ApplicationUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return username;
    }
}
