/*
 * Declares a multi-select custom field type that adds no behaviour of its own. Every call goes to
 * the inherited multi-select type, and the constructor only forwards the injected services to it.
 */
package jira.plugin.projectspecificselectfield;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.issue.customfields.impl.MultiSelectCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.security.JiraAuthenticationContext;

public class ProjectSpecificMultiSelectCFType extends MultiSelectCFType
{
    public ProjectSpecificMultiSelectCFType
    (
        OptionsManager optionsManager,
        CustomFieldValuePersister customFieldValuePersister,
        GenericConfigManager genericConfigManager,
        JiraBaseUrls jiraBaseUrls,
        SearchService searchService,
        FeatureManager featureManager,
        JiraAuthenticationContext jiraAuthenticationContext
    )
    {
        // The services are passed in the order the parent constructor declares. None of them is
        // kept in a field here, so the parent is their only holder.
        super(optionsManager, customFieldValuePersister, genericConfigManager, jiraBaseUrls, searchService, featureManager, jiraAuthenticationContext);
    }
    
}
