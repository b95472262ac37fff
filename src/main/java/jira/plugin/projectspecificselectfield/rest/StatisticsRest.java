/*
 * Exposes a GET endpoint that returns option statistics for one project specific select field
 * within one project, as JSON or XML. The request resolves the project by key and the field by id.
 * It then applies three checks in order: both must exist, the field must be relevant to the
 * project according to OptionValuesManagerUtil, and the current user must have browse permission
 * for the project. Only then does StatisticsUtil build the statistics. Each failed check ends the
 * request with an empty error status, and a SearchException from the statistics step becomes a
 * server error.
 */
package jira.plugin.projectspecificselectfield.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import jira.plugin.projectspecificselectfield.bean.SelectCustomFieldStatistics;
import jira.plugin.projectspecificselectfield.util.OptionValuesManagerUtil;
import jira.plugin.projectspecificselectfield.util.StatisticsUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetch statistics for project specific select custom field values.
 */
@Path("/statistics")
@PublicApi
public class StatisticsRest {

    /**
     * Collaborators come from the constructor and stay final, so the resource keeps no state
     * between requests.
     */
    private final JiraAuthenticationContext authenticationContext;
    private final StatisticsUtil statisticsUtil;
    private final OptionValuesManagerUtil optionValuesManagerUtil;
    private final ProjectManager projectManager;
    private final CustomFieldManager customFieldManager;
    private final PermissionManager permissionManager;
    private static final Logger log = LoggerFactory.getLogger(StatisticsRest.class);

    /**
     * Constructor.
     */
    public StatisticsRest(StatisticsUtil statisticsUtil, OptionValuesManagerUtil optionValuesManagerUtil,
            ProjectManager projectManager, CustomFieldManager customFieldManager,
            JiraAuthenticationContext authenticationContext, PermissionManager permissionManager) {
        this.authenticationContext = authenticationContext;
        this.statisticsUtil = statisticsUtil;
        this.optionValuesManagerUtil = optionValuesManagerUtil;
        this.customFieldManager = customFieldManager;
        this.projectManager = projectManager;
        this.permissionManager = permissionManager;
    }

    /**
     * Generate option statistics for a certain project specific select custom field in a certain project.
     * Requires the custom field to be relevant for the project and the user to have browse permission for it.
     */
    @SuppressWarnings("checkstyle:designforextension")
    @GET
    @Path("/{key}/{id}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response generateStatistics(@PathParam("key") String aProjectKey, @PathParam("id") String aCustomFieldId) {
        // Both lookups run before the null check, so an unknown key or id just yields null and is
        // answered with 404 below.
        Project tmpProject = projectManager.getProjectObjByKey(aProjectKey);
        CustomField tmpCustomField = customFieldManager.getCustomFieldObject(aCustomFieldId);
        // The user is null for anonymous requests. It is passed on unchanged to the permission
        // check and to statistics generation.
        ApplicationUser tmpUser = authenticationContext.getLoggedInUser();
        if ((tmpProject == null) || (tmpCustomField == null)) {
            log.error("Missing or custom field id or project key");
            return Response.status(Status.NOT_FOUND).build();
        }
        // A field that exists but is not a supported type, is out of scope for the project's issue
        // types, or is hidden in every one of its field layouts also gets 404. Callers therefore
        // can't tell it apart from a missing field.
        if (!optionValuesManagerUtil.isRelevantProjectSpecificSelectField(tmpProject, tmpCustomField)) {
            log.error("Custom field not relevant for project or not of supported custom field type");
            return Response.status(Status.NOT_FOUND).build();
        }
        // Permission is checked after relevance, so a project the user can't browse still answers
        // 404 when the field is irrelevant, and 401 only otherwise.
        if (!permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, tmpProject, tmpUser)) {
            log.error("User " + (tmpUser != null ? tmpUser.getName() : "anonymous") + " not project manager of "
                    + tmpProject.getKey() + " " + tmpProject.getName());
            return Response.status(Status.UNAUTHORIZED).build();
        }
        log.debug("Option statistics of customfield " + tmpCustomField.getId() + " " + tmpCustomField.getName()
                + " for " + "project " + tmpProject.getKey() + " " + tmpProject.getName());
        try {
            // Only a SearchException is caught here; any other exception from the statistics step
            // propagates to the REST framework.
            SelectCustomFieldStatistics tmpStatistics =
                    statisticsUtil.generateStatistics(tmpProject, tmpUser, tmpCustomField);
            return Response.ok(tmpStatistics).build();
        } catch (SearchException e) {
            log.error("SearchException while generating statistics", e);
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
    }

}
