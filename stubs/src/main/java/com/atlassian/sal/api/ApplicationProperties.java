// Stand-in for Jira: the base URL of the host.
package com.atlassian.sal.api;

public class ApplicationProperties {

    private final String baseUrl;

    public ApplicationProperties(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
