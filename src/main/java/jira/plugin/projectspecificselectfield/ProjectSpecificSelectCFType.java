/*
 * Defines a renderable text custom field type whose view parameters carry select options stored
 * with ActiveObjects for the issue's project and field. When a view is built,
 * getVelocityParameters looks up the enabled SelectOption rows that match the issue's project id
 * and the field's numeric id. It sorts them by value and hands them to the template under one key.
 * Storing and validating the field value itself stays with the inherited text type.
 */
package jira.plugin.projectspecificselectfield;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.RenderableTextCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProjectSpecificSelectCFType extends RenderableTextCFType
{

    /**
     * ActiveObjects handle used to query SelectOption rows; it is set once in the constructor.
     */
    private final ActiveObjects ao;

    /**
     * CustomFieldType that is renderable
     * 
     * @param activeObjects
     * @param customFieldValuePersister
     * @param genericConfigManager
     * @param textFieldCharacterLengthValidator
     * @param authenticationContext
     */
    public ProjectSpecificSelectCFType
    (
        ActiveObjects activeObjects,
        CustomFieldValuePersister customFieldValuePersister,
        GenericConfigManager genericConfigManager,
        TextFieldCharacterLengthValidator textFieldCharacterLengthValidator,
        JiraAuthenticationContext authenticationContext
    )
    {
        super(customFieldValuePersister, genericConfigManager, textFieldCharacterLengthValidator, authenticationContext);
        this.ao = activeObjects;
    }

    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem)
    {
        // Only this map is returned and super is not called, so the template receives the options
        // key and none of the parent's parameters.
        Map<String, Object> tmpMap = new HashMap<String, Object>();
        // Without an issue, its project, or a field there is nothing to filter by, so an empty map
        // is returned and the template gets no options key.
        if (issue != null && issue.getProjectObject() != null && field != null)
        {
            Long tmpProjectId = issue.getProjectObject().getId();
            Long tmpCustomFieldId = field.getIdAsLong();
            // The placeholders bind in order: project id, custom field id, then false, so disabled
            // options are left out.
            SelectOption[] tmpSelectOptions = ao.find(SelectOption.class, "PROJECT_ID = ? and CUSTOM_FIELD_ID = ? and DISABLED = ?", tmpProjectId, tmpCustomFieldId, false);
            // Sorts case-insensitively by option value with null values last; for example "beta",
            // null, "Alpha" becomes "Alpha", "beta", null.
            Arrays.sort(tmpSelectOptions, new SelectOptionComparator());

            // The template reads the sorted array under this key.
            tmpMap.put("selectoptions", tmpSelectOptions);
        }
        return tmpMap;
    }
    
    @Override
    public void validateFromParams(CustomFieldParams relevantParams, ErrorCollection errorCollectionToAddTo, FieldConfig config)
    {
        // Adds no check of its own, so validation is exactly the inherited text-field validation.
        super.validateFromParams(relevantParams, errorCollectionToAddTo, config);
    }
}
