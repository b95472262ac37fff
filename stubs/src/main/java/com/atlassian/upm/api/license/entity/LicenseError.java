// Stand-in for Jira: why a stored licence is invalid.
package com.atlassian.upm.api.license.entity;

public enum LicenseError {
    EXPIRED, TYPE_MISMATCH, VERSION_MISMATCH
}
