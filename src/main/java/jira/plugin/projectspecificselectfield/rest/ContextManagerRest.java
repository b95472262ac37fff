/*
 * Exposes two read-only JSON endpoints under "context" that describe how a custom field is set up
 * across projects: the field's configuration schemes, and the projects it is not yet associated
 * with. Each endpoint resolves the field from the id in the path. It returns 404 unless that field
 * is a project-specific select field, then 401 unless the caller is a global JIRA administrator,
 * and only then builds its list. Turning schemes and projects into beans is delegated to
 * SerializerUtil.
 */
package jira.plugin.projectspecificselectfield.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.project.Project;

import java.util.List;
import java.util.Vector;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import jira.plugin.projectspecificselectfield.bean.ContextBean;
import jira.plugin.projectspecificselectfield.bean.ProjectBean;
import jira.plugin.projectspecificselectfield.util.OptionValuesManagerUtil;

@Path ("context")
@PublicApi
public class ContextManagerRest {

    private final AuthorizationUtil authorizationUtil;
    private final SerializerUtil serializerUtil;
    private final CustomFieldManager customFieldManager;
    private final OptionValuesManagerUtil optionValuesManagerUtil;

    public ContextManagerRest(AuthorizationUtil anAuthorizationUtil, SerializerUtil aSerializerUtil, CustomFieldManager aCustomFieldManager, OptionValuesManagerUtil aOptionValuesManagerUtil) {
        authorizationUtil = anAuthorizationUtil;
        serializerUtil = aSerializerUtil;
        customFieldManager = aCustomFieldManager;
        optionValuesManagerUtil = aOptionValuesManagerUtil;
    }

    @GET
    @Path ("{customfieldid}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getContexts(@PathParam("customfieldid") String aCustomFieldId) {
        CustomField tmpCustomField = customFieldManager.getCustomFieldObject(aCustomFieldId);
        // The field-type check comes before the admin check, so a field that is not a
        // project-specific select field yields 404 even to callers who are not administrators.
        if(!optionValuesManagerUtil.isProjectSpecificSelectField(tmpCustomField)) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        if (!authorizationUtil.isJiraAdmin()) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // One bean is added per configuration scheme, in the order the field returns its schemes;
        // a field with no schemes gives an empty JSON array.
        List<ContextBean> tmpResponse = new Vector<>();
        List<FieldConfigScheme> tmpFieldConfigSchemes = tmpCustomField.getConfigurationSchemes();
        for (FieldConfigScheme fieldConfigScheme: tmpFieldConfigSchemes) {
            tmpResponse.add(serializerUtil.serializeContext(fieldConfigScheme));
        }
        return Response.ok(tmpResponse).build();
    }

    @GET
    @Path ("unassociatedprojects/{customfieldid}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getUnassoziatedProjects(@PathParam("customfieldid") String aCustomFieldId) {
        CustomField tmpCustomField = customFieldManager.getCustomFieldObject(aCustomFieldId);
        if(!optionValuesManagerUtil.isProjectSpecificSelectField(tmpCustomField)) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        if (!authorizationUtil.isJiraAdmin()) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        List<ProjectBean> tmpUnassociatedProjectsResponse = new Vector<>();
        List<Project> tmpAllProjects = ComponentAccessor.getProjectManager().getProjectObjects();
        List<Project> tmpAssociatedProjects = tmpCustomField.getAssociatedProjectObjects();
        // Null lists are treated as empty: no projects at all gives an empty array, and no
        // associated projects returns every project.
        if (tmpAllProjects != null) {
            for (Project project: tmpAllProjects) {
                // Example: with projects A, B and C and the field associated only with B, the
                // response holds A and C in the order the project manager lists them.
                if (tmpAssociatedProjects != null && tmpAssociatedProjects.contains(project)) {
                    continue;
                }
                tmpUnassociatedProjectsResponse.add(serializerUtil.serializeProject(project));
            }
        }
        return Response.ok(tmpUnassociatedProjectsResponse).build();
    }
}
