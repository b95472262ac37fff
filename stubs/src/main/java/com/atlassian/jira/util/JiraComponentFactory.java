// Stand-in for Jira: the factory that searchers are built with; no behaviour.
package com.atlassian.jira.util;

public class JiraComponentFactory {

    private static final JiraComponentFactory INSTANCE = new JiraComponentFactory();

    public static JiraComponentFactory getInstance() {
        return INSTANCE;
    }
}
