// Stand-in for Jira: the errors that a validation adds to.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.List;

public class ErrorCollection {

    private final List<String> errorMessages = new ArrayList<>();

    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty();
    }
}
