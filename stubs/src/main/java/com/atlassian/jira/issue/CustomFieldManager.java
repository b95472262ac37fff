// Stand-in for Jira: the host's custom fields.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.List;

public class CustomFieldManager {

    private final List<CustomField> customFields;

    public CustomFieldManager(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    /** The field with that id ("customfield_10100"), or null. */
    public CustomField getCustomFieldObject(String id) {
        for (CustomField customField : customFields) {
            if (customField.getId().equals(id)) {
                return customField;
            }
        }
        return null;
    }

    public List<CustomField> getCustomFieldObjects() {
        return customFields;
    }
}
