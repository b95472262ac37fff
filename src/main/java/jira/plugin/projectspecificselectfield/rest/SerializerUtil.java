/*
 * Converts Jira custom fields, options, field configuration schemes and projects into the plugin's
 * bean types for REST responses. Each method builds a new bean and copies values into it.
 * serializeContext passes the scheme's projects to serializeListOfProjects, which calls
 * serializeProject once per project, so a context bean carries nested project beans.
 */
package jira.plugin.projectspecificselectfield.rest;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.project.Project;

import java.util.List;
import java.util.Vector;

import jira.plugin.projectspecificselectfield.ProjectSpecificMultiSelectCFType;
import jira.plugin.projectspecificselectfield.ProjectSpecificSingleSelectCFType;
import jira.plugin.projectspecificselectfield.SelectOption;
import jira.plugin.projectspecificselectfield.bean.ContextBean;
import jira.plugin.projectspecificselectfield.bean.ProjectBean;
import jira.plugin.projectspecificselectfield.bean.ProjectSpecificCustomField;
import jira.plugin.projectspecificselectfield.bean.ProjectSpecificOption;

public class SerializerUtil {

    /**
     * Transform CustomField into bean.
     */
    public ProjectSpecificCustomField serializeCustomField(CustomField tmpCustomField) {
        ProjectSpecificCustomField tmpResponse = new ProjectSpecificCustomField();
        tmpResponse.setCustomFieldId(tmpCustomField.getId());
        tmpResponse.setCustomFieldName(tmpCustomField.getName());
        tmpResponse.setCustomFieldType(tmpCustomField.getCustomFieldType().getKey());
        // Editable is true only for this plugin's multi and single select types; any other type,
        // ProjectSpecificSelectCFType included, yields false. Example: a
        // ProjectSpecificSingleSelectCFType field gives editable true and multiselect false, while
        // a ProjectSpecificMultiSelectCFType field gives true for both.
        if ((tmpCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType) ||
                (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSingleSelectCFType)) {
            tmpResponse.setEditable(Boolean.TRUE);
        } else {
            tmpResponse.setEditable(Boolean.FALSE);
        }
        // Multiselect is decided separately from editable and is true for the multi select type
        // alone.
        if (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType) {
            tmpResponse.setMultiselect(Boolean.TRUE);
        } else {
            tmpResponse.setMultiselect(Boolean.FALSE);
        }
        return tmpResponse;
    }

    /**
     * Transform built-in Option into ProjectSpecificOption.
     */
    public ProjectSpecificOption serializeOption(Option tmpOption) {
        ProjectSpecificOption tmpProjectSpecificOption = new ProjectSpecificOption();
        // The Long option id is narrowed with intValue, so an id above Integer.MAX_VALUE would
        // wrap to a different int.
        tmpProjectSpecificOption.setId(tmpOption.getOptionId().intValue());
        tmpProjectSpecificOption.setValue(tmpOption.getValue());
        tmpProjectSpecificOption.setDisabled(tmpOption.getDisabled());
        tmpProjectSpecificOption.setSequence(tmpOption.getSequence());
        return tmpProjectSpecificOption;
    }

    /**
     * Transform own SelectOption into ProjectSpecificOption.
     */
    public ProjectSpecificOption serializeSelectOption(SelectOption tmpSelectOption) {
        ProjectSpecificOption tmpProjectSpecificOption = new ProjectSpecificOption();
        tmpProjectSpecificOption.setId(tmpSelectOption.getID());
        tmpProjectSpecificOption.setValue(tmpSelectOption.getOptionValue());
        tmpProjectSpecificOption.setDisabled(tmpSelectOption.isDisabled());
        // The plugin's own options get no sequence, so clients receive null for it.
        tmpProjectSpecificOption.setSequence(null);
        return tmpProjectSpecificOption;
    }

    /**
     * Transform FieldConfigScheme into ContextBean.
     */
    public ContextBean serializeContext(FieldConfigScheme aFieldConfigScheme) {
        ContextBean tmpContext = new ContextBean();
        tmpContext.setId(aFieldConfigScheme.getId());
        tmpContext.setName(aFieldConfigScheme.getName());
        // The scheme's projects go through serializeListOfProjects, which turns a null list into
        // an empty one.
        tmpContext.setAssociatedProjects(
                serializeListOfProjects(aFieldConfigScheme.getAssociatedProjectObjects()));
        return tmpContext;
    }

    /**
     * Transform Project into ProjectBean.
     */
    public ProjectBean serializeProject(Project tmpProject) {
        ProjectBean tmpProjectBean = new ProjectBean();
        tmpProjectBean.setKey(tmpProject.getKey());
        tmpProjectBean.setName(tmpProject.getName());
        return tmpProjectBean;
    }

    /**
     * Transform list of Project into list of ProjectBean.
     */
    public List<ProjectBean> serializeListOfProjects(List<Project> tmpProjects) {
        List<ProjectBean> tmpProjectBeans = new Vector<ProjectBean>();
        // A null input yields an empty list rather than null; otherwise the beans keep the input
        // order of the projects.
        if (tmpProjects != null) {
            for (Project tmpProject : tmpProjects) {
                tmpProjectBeans.add(serializeProject(tmpProject));
            }
        }
        return tmpProjectBeans;
    }
}
