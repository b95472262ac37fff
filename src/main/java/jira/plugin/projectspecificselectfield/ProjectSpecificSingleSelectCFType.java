/*
 * Declares a single-select custom field type that inherits all its behaviour from the stock select
 * type and only forwards its injected services.
 */
package jira.plugin.projectspecificselectfield;

import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;

public class ProjectSpecificSingleSelectCFType extends SelectCFType
{

    public ProjectSpecificSingleSelectCFType
    (
        OptionsManager optionsManager,
        CustomFieldValuePersister customFieldValuePersister,
        GenericConfigManager genericConfigManager,
        JiraBaseUrls jiraBaseUrls     
    )
    {
        // The parent takes the persister before the options manager, so the first two arguments
        // are swapped relative to this constructor's own parameter order.
        super(customFieldValuePersister, optionsManager, genericConfigManager, jiraBaseUrls);
    }
    
}
