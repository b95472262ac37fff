// Stand-in for Jira: the base of the custom field types; the host sets the complete key of its module.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.util.ErrorCollection;

import java.util.HashMap;
import java.util.Map;

public class CustomFieldType {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        return new HashMap<>();
    }

    public void validateFromParams(CustomFieldParams relevantParams, ErrorCollection errorCollectionToAddTo, FieldConfig config) {
    }

    /** The options of the context of the issue's project, as "options". */
    protected static Map<String, Object> optionsParameters(OptionsManager optionsManager, Issue issue, CustomField field) {
        Map<String, Object> parameters = new HashMap<>();
        FieldConfig config = field.getRelevantConfig(issue);
        if (config != null) {
            parameters.put("options", optionsManager.getOptions(config));
        }
        return parameters;
    }
}
