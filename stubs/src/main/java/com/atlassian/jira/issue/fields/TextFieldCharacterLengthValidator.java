// Stand-in for Jira: the longest text a text field takes.
package com.atlassian.jira.issue.fields;

public class TextFieldCharacterLengthValidator {

    private final long maximumNumberOfCharacters;

    /**
     * Takes the limit as an argument; Jira's own validator reads it from the application
     * properties.
     */
    public TextFieldCharacterLengthValidator(long maximumNumberOfCharacters) {
        this.maximumNumberOfCharacters = maximumNumberOfCharacters;
    }

    public boolean isTextTooLong(String text) {
        return text != null && text.length() > maximumNumberOfCharacters;
    }

    public long getMaximumNumberOfCharacters() {
        return maximumNumberOfCharacters;
    }
}
