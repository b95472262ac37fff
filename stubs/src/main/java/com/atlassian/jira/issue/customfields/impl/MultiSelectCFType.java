// Stand-in for Jira: the multi select field type; its edit view offers the options of the project's context.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.Map;

public class MultiSelectCFType extends CustomFieldType {

    private final OptionsManager optionsManager;

    public MultiSelectCFType(OptionsManager optionsManager, CustomFieldValuePersister customFieldValuePersister,
            GenericConfigManager genericConfigManager, JiraBaseUrls jiraBaseUrls, SearchService searchService,
            FeatureManager featureManager, JiraAuthenticationContext jiraAuthenticationContext) {
        // Only the options manager is kept; Jira's type also hands the persister and config
        // manager to its base class.
        this.optionsManager = optionsManager;
    }

    @Override
    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        return optionsParameters(optionsManager, issue, field);
    }
}
