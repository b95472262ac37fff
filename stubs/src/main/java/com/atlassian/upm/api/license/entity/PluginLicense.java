// Stand-in for Jira: a stored licence.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public interface PluginLicense {

    Option<LicenseError> getError();
}
