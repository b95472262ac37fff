// Stand-in for Jira: a custom field with its contexts (configuration schemes).
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;

public class CustomField {

    private final Long id;
    private final String name;
    private final CustomFieldType customFieldType;
    private final List<FieldConfigScheme> configurationSchemes = new ArrayList<>();

    public CustomField(Long id, String name, CustomFieldType customFieldType) {
        this.id = id;
        this.name = name;
        this.customFieldType = customFieldType;
    }

    public String getId() {
        return "customfield_" + id;
    }

    public Long getIdAsLong() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CustomFieldType getCustomFieldType() {
        return customFieldType;
    }

    public List<FieldConfigScheme> getConfigurationSchemes() {
        return configurationSchemes;
    }

    /** The projects that the field's contexts name; a global context names none. */
    public List<Project> getAssociatedProjectObjects() {
        List<Project> projects = new ArrayList<>();
        for (FieldConfigScheme scheme : configurationSchemes) {
            projects.addAll(scheme.getAssociatedProjectObjects());
        }
        return projects;
    }

    public boolean isInScope(Project project, List<String> issueTypeIds) {
        for (FieldConfigScheme scheme : configurationSchemes) {
            // The issue type ids are ignored, so every issue type counts as in scope; Jira's field
            // also checks them.
            if (scheme.isAllProjects() || scheme.getAssociatedProjectObjects().contains(project)) {
                return true;
            }
        }
        return false;
    }

    /** The config of the context that names the issue's project, else of the global context, else null. */
    public FieldConfig getRelevantConfig(Issue issue) {
        FieldConfig config = null;
        for (FieldConfigScheme scheme : configurationSchemes) {
            // Only the project picks the context here; Jira also matches the issue's type.
            if (scheme.getAssociatedProjectObjects().contains(issue.getProjectObject())) {
                return scheme.getOneAndOnlyConfig();
            }
            if (scheme.isAllProjects()) {
                config = scheme.getOneAndOnlyConfig();
            }
        }
        return config;
    }
}
