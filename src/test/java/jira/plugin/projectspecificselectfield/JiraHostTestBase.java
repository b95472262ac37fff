/*
 * Gives each test a fresh host started from the seed file, plus helpers that look up projects and
 * custom fields and send HTTP requests to that host. JUnit runs startHost before every test and
 * stopHost after it, so no data carries from one test to the next. call and get only work between
 * the two, because they read the host's base URL. call writes the response code into the shared
 * status field, which subclasses assert on after each request. accept sets the Accept header only
 * for paths under REST.
 */
package jira.plugin.projectspecificselectfield;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import host.JiraHost;
import jira.plugin.projectspecificselectfield.util.OptionValuesManagerUtil;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the stand-in Jira on the tests' seed, loading the plug-in from its descriptor, for each test.
 */
public abstract class JiraHostTestBase
{

    /**
     * Base path of the plug-in's REST resources; call checks whether a path starts with it to pick
     * the Accept header.
     */
    protected static final String REST = "/rest/projectspecificselectfield/1.0/";

    protected JiraHost host;
    protected OptionValuesManagerUtil optionValuesManagerUtil;
    /**
     * Code of the latest response; every request overwrites it, so check it before sending the
     * next one.
     */
    protected int status;
    /**
     * A test may change this, for example to application/xml; JUnit 4 builds a new instance per
     * test, so the change never reaches another test.
     */
    protected String accept = "application/json";

    @Before
    public void startHost() throws Exception
    {
        host = new JiraHost("src/test/resources/test-seed.txt", 0);
        optionValuesManagerUtil = host.component(OptionValuesManagerUtil.class);
    }

    @After
    public void stopHost()
    {
        host.stop();
    }

    protected Project project(String key)
    {
        return ComponentAccessor.getProjectManager().getProjectObjByKey(key);
    }

    protected CustomField field(String id)
    {
        // Takes only the number, so field("10100") looks up customfield_10100.
        return ComponentAccessor.getCustomFieldManager().getCustomFieldObject("customfield_" + id);
    }

    /** Calls the host as the user (null: no credentials); keeps the status, answers the body. */
    protected String call(String method, String user, String path, String json) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(host.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // Other paths are Jira pages, so they ask for HTML.
        connection.setRequestProperty("Accept", path.startsWith(REST) ? accept : "text/html");
        if (user != null)
        {
            // The password sent is the user name itself: "lead" sends Basic bGVhZDpsZWFk, the
            // Base64 of "lead:lead".
            String credentials = user + ":" + user;
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (json != null)
        {
            connection.setDoOutput(true);
            // A body starting with "{" goes out as JSON, anything else as a form, such as
            // "customfield_10100=zeta".
            connection.setRequestProperty("Content-Type", json.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        status = connection.getResponseCode();
        // getInputStream throws for codes of 400 and up, so error bodies are read from
        // getErrorStream, which may be null when there is no body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter matches only at the start of input, so one next() reads the whole body;
        // a null stream becomes empty input.
        Scanner scanner = new Scanner(in == null ? new java.io.ByteArrayInputStream(new byte[0]) : in, "UTF-8").useDelimiter("\\A");
        // An empty body gives "" instead of a NoSuchElementException.
        return scanner.hasNext() ? scanner.next() : "";
    }

    protected String get(String user, String path) throws Exception
    {
        return call("GET", user, path, null);
    }
}
