/*
 * Builds per-project usage statistics for the project-specific select custom fields. It finds the
 * fields that apply to a project, then for each option of a field runs a JQL count limited to that
 * project, and records the count with a URL-encoded JQL string for that search. It also counts the
 * project's issues where the field is empty. Per-option counting is skipped, with -1 recorded
 * instead, when a field has more than MAX_STATISTICS options. For the plugin's SelectOption
 * entities, disabled options that no issue uses are deleted through Active Objects while
 * statistics are generated, so generating statistics can change stored data.
 */
package jira.plugin.projectspecificselectfield.util;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;

import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import jira.plugin.projectspecificselectfield.ProjectSpecificMultiSelectCFType;
import jira.plugin.projectspecificselectfield.ProjectSpecificSelectCFType;
import jira.plugin.projectspecificselectfield.ProjectSpecificSingleSelectCFType;
import jira.plugin.projectspecificselectfield.SelectOption;
import jira.plugin.projectspecificselectfield.bean.SelectCustomFieldStatistics;
import jira.plugin.projectspecificselectfield.bean.SelectOptionStatistics;

public class StatisticsUtil {


    private final ActiveObjects activeObjects;
    private final SearchService searchService;
    private final OptionValuesManagerUtil optionValuesManagerUtil;

    /**
     * Caps how many searches one field may cost: with 20 options each gets its own count plus one
     * count for the empty case, while with 21 options every option count is -1 and no per-option
     * search runs.
     */
    public final static int MAX_STATISTICS = 20;



    public StatisticsUtil(ActiveObjects aActiveObjects,SearchService aSearchService,OptionValuesManagerUtil anOptionValuesManagerUtil) {
        this.activeObjects = aActiveObjects;
        this.searchService = aSearchService;
        this.optionValuesManagerUtil = anOptionValuesManagerUtil;
    }


    /**
     * Scans every custom field and keeps those optionValuesManagerUtil reports as relevant for the
     * project; returns an empty Vector when none match.
     */
    public List<CustomField> getRelevantProjectSpecificSelectFields(Project aProject) {
        CustomFieldManager tmpCustomFieldManager = ComponentAccessor.getCustomFieldManager();
        List<CustomField> tmpListCustomFields = tmpCustomFieldManager.getCustomFieldObjects();
        Vector<CustomField> tmpProjectSpecificSelectCustomFields = new Vector<>();
        for (CustomField tmpCustomField : tmpListCustomFields) {

            if (optionValuesManagerUtil.isRelevantProjectSpecificSelectField(aProject, tmpCustomField))
                tmpProjectSpecificSelectCustomFields.add(tmpCustomField);
        }

        return tmpProjectSpecificSelectCustomFields;
    }

    /**
     * Same scan as getRelevantProjectSpecificSelectFields but without any project filter.
     */
    public List<CustomField> getProjectSpecificSelectFields() {
        CustomFieldManager tmpCustomFieldManager = ComponentAccessor.getCustomFieldManager();
        List<CustomField> tmpListCustomFields = tmpCustomFieldManager.getCustomFieldObjects();
        Vector<CustomField> tmpProjectSpecificSelectCustomFields = new Vector<>();
        for (CustomField tmpCustomField : tmpListCustomFields) {

            if (optionValuesManagerUtil.isProjectSpecificSelectField(tmpCustomField))
                tmpProjectSpecificSelectCustomFields.add(tmpCustomField);
        }


        return tmpProjectSpecificSelectCustomFields;
    }


    /**
     * Produces one statistics bean per relevant field, in the order the fields were returned; a
     * SearchException for any field aborts the whole call.
     */
    public Vector<SelectCustomFieldStatistics> generateStatistics(Project tmpProject, ApplicationUser tmpUser) throws SearchException {
        List<CustomField> tmpProjectSpecificSelectCustomFields = getRelevantProjectSpecificSelectFields(tmpProject);
        Vector<SelectCustomFieldStatistics> tmpStatistics = new Vector<>();
        for (CustomField tmpCustomField : tmpProjectSpecificSelectCustomFields) {
            SelectCustomFieldStatistics tmpSelectCustomFieldStatistics = generateStatistics(tmpProject,tmpUser, tmpCustomField);

            tmpStatistics.add(tmpSelectCustomFieldStatistics);

        }
        return tmpStatistics;
    }

    public SelectCustomFieldStatistics generateStatistics(Project tmpProject,ApplicationUser tmpUser,CustomField tmpCustomField) throws SearchException {


        SelectCustomFieldStatistics tmpSelectCustomFieldStatistics = new SelectCustomFieldStatistics();
        tmpSelectCustomFieldStatistics.setProjectId(tmpProject.getId());
        tmpSelectCustomFieldStatistics.setCustomFieldId(tmpCustomField.getId());
        tmpSelectCustomFieldStatistics.setCustomFieldName(tmpCustomField.getName());

        // The empty-field JQL is built and encoded before any option is examined, so the link is
        // set even when its count is later recorded as -1.
        Query tmpQuery = generateQuery(tmpCustomField,tmpProject,null);
        String tmpJqlString = searchService.getJqlString(tmpQuery);
        tmpSelectCustomFieldStatistics.setJqlEncodedForNone(URLEncoder.encode(tmpJqlString));


        // SelectOption entities, which are deleted through activeObjects, and Jira Option objects
        // take separate branches; a field of neither type gets no option statistics, only the
        // empty-field data.
        if (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSelectCFType) {
            SelectOption[] tmpSelectOptions = optionValuesManagerUtil.getSelectOptions(tmpProject, tmpCustomField);

            for (SelectOption tmpSelectOption : tmpSelectOptions) {
                tmpQuery = generateQuery(tmpCustomField,tmpProject,tmpSelectOption.getOptionValue());
                // -1 is recorded as the count when the option total exceeds MAX_STATISTICS.
                long tmpCount=-1;
                if(tmpSelectOptions.length<=MAX_STATISTICS) {
                    tmpCount = searchService.searchCount(tmpUser, tmpQuery);
                }
                // disabled options that no issue uses any more are removed, counted over the issues the user cannot see too
                if (tmpSelectOption.isDisabled() && tmpCount == 0 && searchService.searchCountOverrideSecurity(tmpUser, tmpQuery) == 0) {
                    // Because tmpCount stays -1 above the limit, deletion only happens for fields
                    // with at most MAX_STATISTICS options; short-circuiting means the
                    // security-override search runs only after the user's own count is zero. A
                    // deleted option gets no statistics entry.
                    activeObjects.delete(tmpSelectOption);
                } else {
                    SelectOptionStatistics tmpSelectOptionStatistics = new SelectOptionStatistics();
                    tmpSelectOptionStatistics.setValue(tmpSelectOption.getOptionValue());
                    // SelectOption entities get the id -1 here, whereas the Option branch copies
                    // getOptionId.
                    tmpSelectOptionStatistics.setId(new Long(-1));
                    tmpSelectOptionStatistics.setDisabled(tmpSelectOption.isDisabled());
                    tmpSelectOptionStatistics.setCount(tmpCount);
                    tmpJqlString=searchService.getJqlString(tmpQuery);
                    tmpSelectOptionStatistics.setJqlEncoded(URLEncoder.encode(tmpJqlString));
                    tmpSelectCustomFieldStatistics.addSelectOptionStatistics(tmpSelectOptionStatistics);

                }

            }
        } else if (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType  || tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSingleSelectCFType) {
            List<Option> tmpOptions = optionValuesManagerUtil.getOptions(tmpProject, tmpCustomField);
            for (Option tmpOption : tmpOptions) {
                tmpQuery = generateQuery(tmpCustomField,tmpProject,tmpOption.getValue());
                SelectOptionStatistics tmpSelectOptionStatistics = new SelectOptionStatistics();
                tmpSelectOptionStatistics.setValue(tmpOption.getValue());
                tmpSelectOptionStatistics.setId(tmpOption.getOptionId());
                tmpSelectOptionStatistics.setDisabled(tmpOption.getDisabled());
                // The limit is checked against the size of the whole option list, so either every
                // option is counted or none is.
                if(tmpOptions.size()<=MAX_STATISTICS) {
                    long tmpCount = searchService.searchCount(tmpUser, tmpQuery);
                    tmpSelectOptionStatistics.setCount(tmpCount);
                }else{
                    tmpSelectOptionStatistics.setCount(-1);
                }
                tmpJqlString=searchService.getJqlString(tmpQuery);
                tmpSelectOptionStatistics.setJqlEncoded(URLEncoder.encode(tmpJqlString));
                tmpSelectCustomFieldStatistics.addSelectOptionStatistics(tmpSelectOptionStatistics);

            }
        }

        // The limit uses the entries actually added, so deleted options do not count: 20 options
        // with 2 deleted leave 18 entries and the empty count runs. For fields of neither select
        // type the list is empty, so this count always runs.
        if(tmpSelectCustomFieldStatistics.getAllSelectOptionStatistics().size()<=MAX_STATISTICS) {
            // The query is rebuilt because tmpQuery was overwritten by the option loops.
            tmpQuery = generateQuery(tmpCustomField,tmpProject,null);
            long tmpCountNone = searchService.searchCount(tmpUser, tmpQuery);
            tmpSelectCustomFieldStatistics.setCountNone(tmpCountNone);
        }else{
            tmpSelectCustomFieldStatistics.setCountNone(-1);
        }




        return tmpSelectCustomFieldStatistics;
    }

    /**
     * Always restricts to the project's id, then ANDs a clause on the field: a null value asks for
     * issues where the field is empty, and any other value asks for an exact string match.
     */
    private Query generateQuery(CustomField tmpCustomField, Project project, String tmpSelectOptionValue) {
        JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();
        builder.where().project(project.getId());
        if(tmpSelectOptionValue == null) {
            builder.where().and().customField(tmpCustomField.getIdAsLong()).isEmpty();
        }else {
            builder.where().and().customField(tmpCustomField.getIdAsLong()).eq().string(tmpSelectOptionValue);
        }
        return builder.buildQuery();
    }



}
