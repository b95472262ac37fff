/*
 * Supplies a project page fragment with statistics data and decides whether that fragment appears
 * at all. As a Condition it hides the fragment unless the current project has relevant
 * project-specific select fields. As a ContextProvider it adds the project key, the user's admin
 * status, those fields and the base URL to the render context. Both roles read the project from
 * the context under the key "project".
 */
package jira.plugin.projectspecificselectfield.project;

import com.atlassian.jira.project.Project;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.sal.api.ApplicationProperties;

import java.util.Map;

import jira.plugin.projectspecificselectfield.rest.AuthorizationUtil;
import jira.plugin.projectspecificselectfield.util.StatisticsUtil;

public class ContextProviderForStatistics implements ContextProvider, Condition {

    private final StatisticsUtil util;
    private final AuthorizationUtil authorizationUtil;
    private final ApplicationProperties applicationProperties;

    public ContextProviderForStatistics(StatisticsUtil anUtil, AuthorizationUtil anAuthorizationUtil, ApplicationProperties anApplicationProperties) {
        util = anUtil;
        authorizationUtil = anAuthorizationUtil;
        applicationProperties = anApplicationProperties;
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> aTmpContext) {
        Project tmpProject = (Project)aTmpContext.get("project");
        if (util.getRelevantProjectSpecificSelectFields(tmpProject).isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
    }

    @Override
    public Map<String, Object> getContextMap(Map<String, Object> aTmpContext) {
        Project tmpProject = (Project)aTmpContext.get("project");
        // Expects a project under "project"; the incoming map is filled in place and that same map
        // is returned.
        aTmpContext.put("projectkey", tmpProject.getKey());
        aTmpContext.put("isprojectadmin", authorizationUtil.isJiraAdminOrProjectAdmin(tmpProject));
        aTmpContext.put("relevantcustomfields", util.getRelevantProjectSpecificSelectFields(tmpProject));
        aTmpContext.put("baseurl", applicationProperties.getBaseUrl());
        return aTmpContext;
    }
}
