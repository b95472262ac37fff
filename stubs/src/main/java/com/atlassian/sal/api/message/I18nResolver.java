// Stand-in for Jira: looks texts up in the host's texts (jira-texts.properties); answers the key where it finds none.
package com.atlassian.sal.api.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Properties;

public class I18nResolver {

    private final Properties texts = new Properties();

    public I18nResolver() throws IOException {
        try (InputStream in = I18nResolver.class.getResourceAsStream("/jira-texts.properties")) {
            texts.load(in);
        }
    }

    public String getText(String key) {
        return texts.getProperty(key, key);
    }

    public String getText(String key, Serializable... arguments) {
        return MessageFormat.format(getText(key), (Object[]) arguments);
    }
}
