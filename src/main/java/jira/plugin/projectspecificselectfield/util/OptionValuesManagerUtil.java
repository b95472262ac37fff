/*
 * Reads, creates, enables and disables values of the plugin's project specific select fields,
 * which use two storage forms. ProjectSpecificSelectCFType fields keep their values as
 * SelectOption rows in Active Objects, keyed by project id and custom field id. The multi and
 * single select types use Jira options attached to a field configuration. getRelevantFieldConfig
 * picks that configuration for a project, getOptions reads its options, and the add and disable
 * methods build on these lookups. Both add methods first pass the value through clear and check
 * isRelevantProjectSpecificSelectField before storing anything.
 */
package jira.plugin.projectspecificselectfield.util;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import jira.plugin.projectspecificselectfield.ProjectSpecificMultiSelectCFType;
import jira.plugin.projectspecificselectfield.ProjectSpecificSelectCFType;
import jira.plugin.projectspecificselectfield.ProjectSpecificSingleSelectCFType;
import jira.plugin.projectspecificselectfield.SelectOption;
import jira.plugin.projectspecificselectfield.SelectOptionComparator;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionValuesManagerUtil {

    /**
     * Active Objects holds the SelectOption rows; OptionsManager and FieldLayoutManager are the
     * Jira services used for built-in options and field visibility.
     */
    private final ActiveObjects activeObjects;
    private final OptionsManager optionsManager;
    private final FieldLayoutManager fieldLayoutManager;
    private static final Logger log = LoggerFactory.getLogger(OptionValuesManagerUtil.class);

    public OptionValuesManagerUtil(ActiveObjects activeObjects, OptionsManager optionsManager,
            FieldLayoutManager fieldLayoutManager) {
        this.activeObjects = activeObjects;
        this.optionsManager = optionsManager;
        this.fieldLayoutManager = fieldLayoutManager;
    }

    /**
     * Get option with a certain option id for a certain custom field of type
     * com.atlassian.jira.issue.customfields.impl.SelectCFType.
     */
    public Option getOption(Project tmpProject, CustomField tmpCustomField, Long tmpOptionId) {
        // Returns null when no field configuration applies to the project, because getOptions then
        // yields null.
        Option tmpOption = null;
        Options tmpOptions = getOptions(tmpProject, tmpCustomField);
        if (tmpOptions != null) {
            tmpOption = tmpOptions.getOptionById(tmpOptionId);
        }
        return tmpOption;
    }

    /**
     * Get option with a certain option id for a certain custom field of type
     * jira.plugin.projectspecificselectfield.ProjectSpecificSelectCFType.
     */
    public SelectOption getSelectOption(Project tmpProject, CustomField tmpCustomField, int tmpOptionId) {
        // The lookup uses only the Active Objects primary key; the project and custom field
        // arguments do not narrow it.
        return activeObjects.get(SelectOption.class, tmpOptionId);
    }

    /**
     * Get option with a certain value for a certain custom field of type
     * jira.plugin.projectspecificselectfield.ProjectSpecificSelectCFType.
     */
    public SelectOption getSelectOptionForValue(Project tmpProject, CustomField tmpCustomField, String tmpOptionValue) {
        // Scans this project's rows for the field in sorted order and returns the first exact,
        // case-sensitive match, or null if there is none.
        SelectOption[] tmpSelectOptions = getSelectOptions(tmpProject, tmpCustomField);
        for (SelectOption option : tmpSelectOptions) {
            if (option.getOptionValue().equals(tmpOptionValue)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Get option with a certain value for a certain custom field of type
     * com.atlassian.jira.issue.customfields.impl.SelectCFType and its sub types.
     */
    public Option getOptionForValue(Project tmpProject, CustomField tmpCustomField, String tmpOptionValue) {
        // Values are compared with equals, so matching is exact and case-sensitive, and the first
        // match in the configuration's option order wins.
        Options tmpOptions = getOptions(tmpProject, tmpCustomField);
        for (Option option : tmpOptions) {
            if (option.getValue().equals(tmpOptionValue)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Add a new option value to a custom field of type
     * jira.plugin.projectspecificselectfield.ProjectSpecificSelectCFType.
     */
    public SelectOption addSelectOptionValue(Project tmpProject, CustomField tmpCustomField, String tmpNewOptionValue) {
        // The value is cleaned first, so the duplicate lookup below compares the form that would
        // be stored. For example, ' <b>High</b> ' is both looked up and stored as 'High'.
        tmpNewOptionValue = clear(tmpNewOptionValue);
        // A value that is null, or empty after cleaning, is rejected with null, so no blank option
        // is ever stored.
        if (tmpNewOptionValue == null || tmpNewOptionValue.isEmpty()) {
            return null;
        }
        if (!isRelevantProjectSpecificSelectField(tmpProject, tmpCustomField)) {
            return null;
        }
        log.debug("Option value " + tmpNewOptionValue + " to be added to custom field " + tmpCustomField.getIdAsLong()
                + " for project " + tmpProject.getKey());
        log.debug("Custom field is of type " + tmpCustomField.getCustomFieldType().getClass().getName());
        // An existing row with the same value is re-enabled rather than duplicated, so adding the
        // same value twice leaves a single row.
        SelectOption tmpNewSelectOption = getSelectOptionForValue(tmpProject, tmpCustomField, tmpNewOptionValue);
        if (tmpNewSelectOption == null) {
            // A new row is tied to this project id and custom field id and starts enabled; save
            // persists the setter calls.
            tmpNewSelectOption = activeObjects.create(SelectOption.class);
            tmpNewSelectOption.setProjectId(tmpProject.getId());
            tmpNewSelectOption.setCustomFieldId(tmpCustomField.getIdAsLong());
            tmpNewSelectOption.setOptionValue(tmpNewOptionValue);
            tmpNewSelectOption.setDisabled(false);
            tmpNewSelectOption.save();
            log.debug("Option value " + tmpNewOptionValue + " added to " + tmpCustomField.getIdAsLong()
                    + " for project " + tmpProject.getKey());
        } else {
            tmpNewSelectOption.setDisabled(false);
            tmpNewSelectOption.save();
            log.debug("Option value " + tmpNewOptionValue + " is already available for " + tmpCustomField.getIdAsLong()
                    + " of project " + tmpProject.getKey() + " and is enabled now");
        }
        return tmpNewSelectOption;
    }

    /**
     * Add a new option value to a custom field of type
     * com.atlassian.jira.issue.customfields.impl.SelectCFType or its sub types.
     */
    public Option addOptionValue(Project tmpProject, CustomField tmpCustomField, String tmpNewOptionValue) {
        tmpNewOptionValue = clear(tmpNewOptionValue);
        if (tmpNewOptionValue == null || tmpNewOptionValue.isEmpty()) {
            return null;
        }
        if (!isRelevantProjectSpecificSelectField(tmpProject, tmpCustomField)) {
            return null;
        }
        Option tmpNewOption = getOptionForValue(tmpProject, tmpCustomField, tmpNewOptionValue);
        if (tmpNewOption == null) {
            FieldConfig tmpFieldConfig = getRelevantFieldConfig(tmpProject, tmpCustomField);
            // The option is created under the relevant field configuration with no parent and
            // sequence 0.
            tmpNewOption = optionsManager.createOption(tmpFieldConfig, null, new Long(0), tmpNewOptionValue);
            if (tmpNewOption != null) {
                log.debug("Option value " + tmpNewOptionValue + " added to " + tmpCustomField.getIdAsLong()
                        + " for project " + tmpProject.getKey());
                Options tmpOptions = getOptions(tmpProject, tmpCustomField);
                // Moving the new option to the start places it first in the option order, whatever
                // sequence was passed when it was created.
                tmpOptions.moveToStartSequence(tmpNewOption);
            } else {
                log.error("Option value " + tmpNewOptionValue + " could not be added to "
                        + tmpCustomField.getIdAsLong() + " for project " + tmpProject.getKey()
                        + "; optionsManager.createOption returned null");
            }
        } else {
            // A value that already exists, possibly disabled, is enabled again and returned
            // instead of being created a second time.
            optionsManager.enableOption(tmpNewOption);
            log.debug("Option value " + tmpNewOptionValue + " is already available for "
                    + tmpCustomField.getIdAsLong() + " of project " + tmpProject.getKey() + " and is enabled now");
        }
        return tmpNewOption;
    }

    /**
     * Disable an old option value to a custom field of type
     * jira.plugin.projectspecificselectfield.ProjectSpecificSelectCFType.
     */
    public void disableOptionValue(Project tmpProject, CustomField tmpCustomField, String tmpDisableOptionValue) {
        // Null arguments, or a value that is blank after trimming, end the call silently. Unlike
        // the add methods, this method only trims the value without passing it through clear, and
        // it makes no relevance check.
        if (null == tmpProject || null == tmpCustomField || null == tmpDisableOptionValue) {
            return;
        }
        tmpDisableOptionValue = tmpDisableOptionValue.trim();
        if (tmpDisableOptionValue.isEmpty()) {
            return;
        }
        log.debug("Option value " + tmpDisableOptionValue + " to be disabled in custom field "
                + tmpCustomField.getIdAsLong() + " for project " + tmpProject.getKey());
        log.debug("Custom field is of type " + tmpCustomField.getCustomFieldType().getClass().getName());
        // Branches by storage form: ProjectSpecificSelectCFType values live in Active Objects, and
        // the multi and single select types use Jira options. Any other type is only logged.
        if (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSelectCFType) {
            // The query matches on project, field and exact value, and every matching row is
            // disabled, so duplicate rows with the same value are all covered.
            SelectOption[] tmpDisableSelectOptions = activeObjects.find(SelectOption.class,
                    "PROJECT_ID = ? and CUSTOM_FIELD_ID = ? and OPTION_VALUE = ?", tmpProject.getId(),
                    tmpCustomField.getIdAsLong(), tmpDisableOptionValue);
            for (SelectOption selectOption : tmpDisableSelectOptions) {
                selectOption.setDisabled(true);
                selectOption.save();
                log.debug("Option value " + tmpDisableOptionValue + " is available for "
                        + tmpCustomField.getIdAsLong() + " of project " + tmpProject.getKey()
                        + " and is disabled now");
            }
        } else if ((tmpCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType)
                || (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSingleSelectCFType)) {
            Options tmpOptions = getOptions(tmpProject, tmpCustomField);
            // Every option whose value equals the trimmed input is disabled, not just the first
            // one.
            for (Option option : tmpOptions) {
                if (option.getValue().equals(tmpDisableOptionValue)) {
                    optionsManager.disableOption(option);
                    log.debug("Option value " + tmpDisableOptionValue + " is available for "
                            + tmpCustomField.getIdAsLong() + " of project " + tmpProject.getKey()
                            + " and is disabled now");
                }
            }
        } else {
            log.warn("Custom field " + tmpCustomField.getIdAsLong() + " is not in scope because it is of type "
                    + tmpCustomField.getCustomFieldType().getClass().getName());
        }
    }

    public void removeDisabledOptionValuesWithNoIssues(Project tmpProject, Long tmpCustomFieldId,
            String tmpOptionValue) {
    }

    /**
     * Deletes an existing option. Also deletes its subtree (recursively).
     */
    public void deleteOption(Option anOption) {
        // Delegates to OptionsManager, which removes the option together with its child options.
        optionsManager.deleteOptionAndChildren(anOption);
    }

    /**
     * Returns the options of the configuration chosen by getRelevantFieldConfig, or null when no
     * configuration applies; getOption checks for that null.
     */
    public Options getOptions(Project aProject, CustomField aCustomField) {
        Options tmpSelectOptions = null;
        FieldConfig tmpFieldConfig = getRelevantFieldConfig(aProject, aCustomField);
        if (tmpFieldConfig != null) {
            tmpSelectOptions = optionsManager.getOptions(tmpFieldConfig);
            log.debug("Custom field " + aCustomField.getIdAsLong() + " of project " + aProject.getKey() + " with "
                    + tmpSelectOptions.size() + " option values found");
        }
        return tmpSelectOptions;
    }

    /**
     * Get all options in their sequence for a certain custom field of type
     * jira.plugin.projectspecificselectfield.ProjectSpecificSelectCFType.
     */
    public SelectOption[] getSelectOptions(Project tmpProject, CustomField tmpCustomField) {
        // Only rows for this project and field are loaded. They are then sorted in place with
        // SelectOptionComparator, so callers receive them in their sequence.
        SelectOption[] tmpSelectOptions = activeObjects.find(SelectOption.class,
                "PROJECT_ID = ? and CUSTOM_FIELD_ID = ?", tmpProject.getId(), tmpCustomField.getIdAsLong());
        Arrays.sort(tmpSelectOptions, new SelectOptionComparator());
        return tmpSelectOptions;
    }

    /**
     * Get field configuration that is relevant for custom field configuration.
     */
    private FieldConfig getRelevantFieldConfig(Project aProject, CustomField aCustomField) {
        // Walks every configuration scheme of the field, remembering one that lists the project
        // and one that applies to all projects.
        List<FieldConfigScheme> tmpConfigSchemes = aCustomField.getConfigurationSchemes();
        log.debug("Custom field " + aCustomField.getIdAsLong() + " with " + tmpConfigSchemes.size()
                + " configuration schemes");
        FieldConfigScheme tmpConfigSchemeAllProjects = null;
        FieldConfigScheme tmpConfigSchemeProjects = null;
        for (FieldConfigScheme aFieldConfigScheme : tmpConfigSchemes) {
            List<Project> tmpContextProjects = aFieldConfigScheme.getAssociatedProjectObjects();
            // If several schemes list the project, or several are global, the last one in
            // iteration order is kept.
            if (tmpContextProjects.contains(aProject)) {
                tmpConfigSchemeProjects = aFieldConfigScheme;
                log.debug("Custom field " + aCustomField.getIdAsLong()
                        + " has a project specific configuration scheme " + aFieldConfigScheme.getName() + " with "
                        + tmpContextProjects.size() + " projects in total");
            }
            if (aFieldConfigScheme.isAllProjects()) {
                tmpConfigSchemeAllProjects = aFieldConfigScheme;
                log.debug("Custom field " + aCustomField.getIdAsLong() + " has a global configuration scheme "
                        + aFieldConfigScheme.getName());
            }
        }
        FieldConfig tmpFieldConfig = null;
        // A scheme that lists the project wins over a global one. Example: with a global scheme G
        // and a scheme P listing the project, P's config is used. For a project that no scheme
        // lists, G's config is used. With neither kind of scheme, the result is null.
        if (tmpConfigSchemeProjects != null) {
            tmpFieldConfig = tmpConfigSchemeProjects.getOneAndOnlyConfig();
        } else if (tmpConfigSchemeAllProjects != null) {
            tmpFieldConfig = tmpConfigSchemeAllProjects.getOneAndOnlyConfig();
        }
        if (tmpFieldConfig != null) {
            log.debug("Using field config " + tmpFieldConfig.getName() + " for " + aCustomField.getIdAsLong()
                    + " in project " + aProject.getKey());
        } else {
            log.error("No field config found for " + aCustomField.getIdAsLong() + " in project " + aProject.getKey());
        }
        return tmpFieldConfig;
    }

    /**
     * Returns if the tmpCustomField is one of the project specific fields.
     */
    public boolean isProjectSpecificSelectField(CustomField aCustomField) {
        if (aCustomField == null) {
            return false;
        }
        // Any of the plugin's three field types counts; a null field has already been rejected
        // above.
        if ((aCustomField.getCustomFieldType() instanceof ProjectSpecificSelectCFType)
                || (aCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType)
                || (aCustomField.getCustomFieldType() instanceof ProjectSpecificSingleSelectCFType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns if aCustomField is a ProjectSpecificSelectField for aProject and if the select field
     * is visible in any relevant issue type screen configuration. This select field might still not
     * be included in the target search issue type screen configuration.
     */
    public boolean isRelevantProjectSpecificSelectField(Project aProject, CustomField aCustomField) {
        if ((aProject == null) || (aCustomField == null)) {
            return false;
        }
        if (isProjectSpecificSelectField(aCustomField)) {
            // Collects the ids of all the project's issue types, so scope is checked against the
            // project's full set of issue types.
            List<String> tmpIssueTypeIDs = new Vector<String>();
            Collection<IssueType> tmpIssueTypes = aProject.getIssueTypes();
            for (IssueType issueType : tmpIssueTypes) {
                tmpIssueTypeIDs.add(issueType.getId());
            }
            // If Jira reports the field out of scope for this project and these issue types, the
            // field is not relevant.
            if (!aCustomField.isInScope(aProject, tmpIssueTypeIDs)) {
                return false;
            }
            // The field counts as relevant as soon as one issue type's field layout shows it. If
            // it is hidden in every layout, or the project has no issue types, the method returns
            // false.
            for (IssueType issueType : tmpIssueTypes) {
                FieldLayout tmpFieldLayout = fieldLayoutManager.getFieldLayout(aProject, issueType.getId());
                if (!tmpFieldLayout.isFieldHidden(aCustomField.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Strip HTML tags, remove possible leading and trailing blanks.
     */
    public String clear(String tmpNewOptionValue) {
        // Null and empty strings are returned unchanged.
        if (tmpNewOptionValue == null || tmpNewOptionValue.isEmpty()) {
            return tmpNewOptionValue;
        }
        String tmpClearedNewOptionValue = tmpNewOptionValue;
        // Repeats tag stripping, entity unescaping and trimming until a pass changes nothing, so
        // markup hidden behind escaped entities is also removed. Example: '&lt;b&gt;x&lt;/b&gt;'
        // unescapes to '<b>x</b>' in the first pass, loses its tags to become 'x' in the second,
        // and the unchanged third pass ends the loop. 'a &amp; b' settles at 'a & b', because each
        // pass re-escapes and then unescapes it to the same text.
        do {
            // tmpNewOptionValue holds the previous pass's result, which is what the loop condition
            // compares and what is finally returned.
            tmpNewOptionValue = tmpClearedNewOptionValue;
            tmpClearedNewOptionValue = Jsoup.clean(tmpClearedNewOptionValue, Whitelist.none());
            tmpClearedNewOptionValue = StringEscapeUtils.unescapeHtml(tmpClearedNewOptionValue);
            tmpClearedNewOptionValue = tmpClearedNewOptionValue.trim();
            if (!tmpNewOptionValue.equals(tmpClearedNewOptionValue)) {
                log.debug("New option value " + tmpNewOptionValue + " cleaned to " + tmpClearedNewOptionValue);
            }
        } while (!tmpNewOptionValue.equals(tmpClearedNewOptionValue));
        return tmpNewOptionValue;
    }

}
