// Stand-in for Jira: the one config of a context.
package com.atlassian.jira.issue.fields.config;

public class FieldConfig {

    private final String name;

    public FieldConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
