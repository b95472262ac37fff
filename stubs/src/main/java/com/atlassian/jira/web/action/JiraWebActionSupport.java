// Stand-in for Jira: the base of web actions: execute() runs doExecute() and answers the name of the view.
package com.atlassian.jira.web.action;

public class JiraWebActionSupport {

    public String execute() throws Exception {
        return doExecute();
    }

    protected String doExecute() throws Exception {
        return "success";
    }
}
