/*
 * Web action that does no work and always returns the success result.
 */
package jira.plugin.projectspecificselectfield.admin;

import com.atlassian.jira.web.action.JiraWebActionSupport;

public class BatchCreateContexts extends JiraWebActionSupport
{

    @Override
    protected String doExecute() throws Exception
    {
        return "success";
    }

}
