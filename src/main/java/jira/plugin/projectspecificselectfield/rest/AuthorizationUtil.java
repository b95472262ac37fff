/*
 * Answers permission and license questions for the plugin's REST resources and web fragments. The
 * admin checks look up the logged-in user from the authentication context on every call and ask
 * JIRA's global and project permission managers. A failed check is logged at debug level and
 * reported as false. The license check inspects the license stored for the plugin through the
 * plugin licensing API and logs at error level when it is absent or carries an error.
 */
package jira.plugin.projectspecificselectfield.rest;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizationUtil {

    private final JiraAuthenticationContext authenticationContext;
    private final PermissionManager permissionManager;
    private final GlobalPermissionManager globalPermissionManager;
    private final PluginLicenseManager licenseManager;

    private static final Logger log = LoggerFactory.getLogger(AuthorizationUtil.class);

    public AuthorizationUtil(PermissionManager aPermissionManager, GlobalPermissionManager aGlobalPermissionManager, PluginLicenseManager aLicenseManager, JiraAuthenticationContext ajiraAuthenticationContext) {
        authenticationContext = ajiraAuthenticationContext;
        globalPermissionManager = aGlobalPermissionManager;
        licenseManager = aLicenseManager;
        permissionManager = aPermissionManager;
    }

    /* Authorization*/
    public boolean isJiraAdmin() {
        ApplicationUser tmpUser = authenticationContext.getLoggedInUser();
        // Only the global ADMINISTER permission counts here, so a user who administers only some
        // projects gets false.
        if (globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, tmpUser)) {
            return true;
        }
        log.debug("User " + tmpUser.getUsername() + " does not have general JIRA administrator permission");
        return false;
    }

    public boolean isJiraAdminOrProjectAdmin(Project tmpProject) {
        ApplicationUser tmpUser = authenticationContext.getLoggedInUser();
        // The project ADMINISTER_PROJECTS permission is tried first, and the global check runs
        // only if it fails; either one alone grants true.
        if (permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, tmpProject, tmpUser) ||
                globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, tmpUser)) {
            return true;
        }
        log.debug("User " + tmpUser.getUsername() + " not project manager of " + tmpProject.getKey() + " nor general JIRA administrator permission");
        return false;
    }

    public ApplicationUser getLoggedInUser() {
        return authenticationContext.getLoggedInUser();
    }

    public boolean hasValidLicense() {
        // The license lookup returns an optional value, and an empty one means no license is
        // stored at all.
        if (this.licenseManager.getLicense().isDefined()) {
            PluginLicense pluginLicense = licenseManager.getLicense().get();
            // A stored license is rejected when the licensing API reports an error for it, and the
            // error's name is logged.
            if (pluginLicense.getError().isDefined()) {
                log.error("A license is currently stored, however, it is invalid (" + pluginLicense.getError().get().name() + ") for Project Specific Select Field plugin");
                return false;
            }
        } else {
            log.error("No license (valid or invalid) is stored for Project Specific Select Field plugin");
            return false;
        }
        // Reached only when a license is stored and reports no error.
        return true;
    }
}
