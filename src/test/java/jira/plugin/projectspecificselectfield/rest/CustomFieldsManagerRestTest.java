/*
 * Exercises the customfield REST resources. They list the plug-in's fields and the fields relevant
 * to one project, and they read, add, update, delete and move the options of a field in a project.
 * Each test sends requests through call or get, matches the JSON body exactly or by regular
 * expression, and then checks the shared status. Project-specific values are seeded directly
 * through optionValuesManagerUtil. The order helper cuts an option list down to its values, so the
 * effect of a move can be compared as a short string.
 */
package jira.plugin.projectspecificselectfield.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jira.plugin.projectspecificselectfield.JiraHostTestBase;

import org.junit.Test;

public class CustomFieldsManagerRestTest extends JiraHostTestBase
{

    /**
     * Severity (customfield_10101) in ALPHA, whose options start as Low 10000, Medium 10001 and
     * High 10002 at sequences 0 to 2.
     */
    private static final String SEVERITY = REST + "customfield/ALPHA/customfield_10101";
    /**
     * The exact body returned, with status 400, for every add and update in these tests.
     */
    private static final String LICENCE = "{\"errors\":{\"value\":\"This add-on has no valid licence. Please ask your Jira administrators for help\"}}";

    @Test
    public void jiraAdministratorListsAllProjectSpecificFields() throws Exception
    {
        String body = get("admin", REST + "customfield");
        assertEquals(200, status);
        // customfield_10100 is the project-specific select type, reported by its module key and
        // not editable; 10101 is an editable single select and 10102 an editable multi-select.
        assertTrue(body, body.matches("\\[\\{\"editable\":false,\"multiselect\":false,\"id\":\"customfield_10100\",\"name\":\"Customer\","
                + "\"type\":\"jira.plugin.projectspecificselectfield:projectspecificselect\"},"
                + "\\{\"editable\":true,\"multiselect\":false,\"id\":\"customfield_10101\".*"
                + "\\{\"editable\":true,\"multiselect\":true,\"id\":\"customfield_10102\".*\\]"));
        get("lead", REST + "customfield");
        // A user who is not an administrator gets 401 here, not 403.
        assertEquals(401, status);
    }

    @Test
    public void relevantFieldsLeaveOutFieldsOutOfScopeOrHiddenEverywhere() throws Exception
    {
        String alpha = get("lead", REST + "customfield/ALPHA");
        assertEquals(200, status);
        assertTrue(alpha, alpha.contains("customfield_10100") && alpha.contains("customfield_10101") && alpha.contains("customfield_10102"));
        String beta = get("admin", REST + "customfield/BETA");
        // BETA keeps 10101 but not 10102.
        assertTrue(beta, beta.contains("customfield_10101") && !beta.contains("customfield_10102"));
        String gamma = get("admin", REST + "customfield/GAMMA");
        // A project with no relevant fields gives an empty array; only an unknown project key
        // gives 404.
        assertEquals("[]", gamma);
        get("admin", REST + "customfield/NONE");
        assertEquals(404, status);
        get("viewer", REST + "customfield/ALPHA");
        // viewer can open ALPHA's page in PagesTest but is refused this resource.
        assertEquals(401, status);
    }

    @Test
    public void optionsComeFromTheProjectsContextOrTheStoredOptionsSortedByValue() throws Exception
    {
        // Select options come in context sequence (Low, Medium, High), not alphabetically, and
        // each carries its sequence.
        assertTrue(get("lead", SEVERITY).matches("\\[\\{\"value\":\"Low\",\"id\":10000,\"sequence\":0,\"disabled\":false\\},"
                + "\\{\"value\":\"Medium\".*\\{\"value\":\"High\",\"id\":10002,\"sequence\":2,\"disabled\":false\\}\\]"));
        assertTrue(get("admin", REST + "customfield/BETA/customfield_10101").matches("\\[\\{\"value\":\"Minor\".*\\{\"value\":\"Major\".*"));
        optionValuesManagerUtil.addSelectOptionValue(project("ALPHA"), field("10100"), "zeta");
        optionValuesManagerUtil.addSelectOptionValue(project("ALPHA"), field("10100"), "Acme");
        // Project-specific values have no sequence and are sorted by value, so Acme comes before
        // zeta although zeta was added first.
        assertTrue(get("lead", REST + "customfield/ALPHA/customfield_10100").matches(
                "\\[\\{\"value\":\"Acme\",\"id\":\\d+,\"disabled\":false\\},\\{\"value\":\"zeta\".*"));
        get("viewer", SEVERITY);
        assertEquals(401, status);
        get("admin", REST + "customfield/GAMMA/customfield_10100");
        // GAMMA has no relevant fields, so even an existing field id gives 404 there.
        assertEquals(404, status);
    }

    @Test
    public void addingAndUpdatingOptionsAnswerTheLicenceMessage() throws Exception
    {
        // POST to the field adds and PUT to an option id updates; both give the licence error, and
        // a final read shows neither value appeared.
        assertEquals(LICENCE, call("POST", "lead", SEVERITY, "{\"value\":\"Urgent\",\"disabled\":false}"));
        assertEquals(400, status);
        assertEquals(LICENCE, call("POST", "lead", REST + "customfield/ALPHA/customfield_10100", "{\"value\":\"Acme\"}"));
        assertEquals(LICENCE, call("PUT", "lead", SEVERITY + "/10000", "{\"value\":\"Lowest\"}"));
        assertEquals(400, status);
        assertFalse(get("lead", SEVERITY).contains("Urgent") || get("lead", SEVERITY).contains("Lowest"));
    }

    @Test
    public void deleteRemovesAnOptionOfASelectField() throws Exception
    {
        call("DELETE", "lead", SEVERITY + "/10001", null);
        assertEquals(200, status);
        // Deleting Medium renumbers what is left: Low stays at 0 and High moves from 2 to 1.
        assertTrue(get("lead", SEVERITY).matches(".*\"Low\",\"id\":10000,\"sequence\":0.*\"High\",\"id\":10002,\"sequence\":1.*"));
        call("DELETE", "lead", SEVERITY + "/10001", null);
        assertEquals(404, status);
        // 10003 is a BETA option (Minor), so it is not found in ALPHA's context either.
        call("DELETE", "lead", SEVERITY + "/10003", null);
        assertEquals(404, status);
        optionValuesManagerUtil.addSelectOptionValue(project("ALPHA"), field("10100"), "Acme");
        int id = optionValuesManagerUtil.getSelectOptions(project("ALPHA"), field("10100"))[0].getID();
        // An existing project-specific value can't be deleted through this path and gives 404.
        call("DELETE", "lead", REST + "customfield/ALPHA/customfield_10100/" + id, null);
        assertEquals(404, status);
    }

    private String order() throws Exception
    {
        // Replaces each option object with its bare value, so the list reads [Low,Medium,High].
        return get("lead", SEVERITY).replaceAll("\\{\"value\":\"(\\w+)\"[^}]*\\}", "$1");
    }

    @Test
    public void moveToFirstLastOrAfterAnotherOption() throws Exception
    {
        // The answer is the moved option with its new sequence, 0 for First.
        assertEquals("{\"value\":\"High\",\"id\":10002,\"sequence\":0,\"disabled\":false}",
                call("POST", "lead", SEVERITY + "/10002/move", "{\"position\":\"First\"}"));
        assertEquals("[High,Low,Medium]", order());
        call("POST", "lead", SEVERITY + "/10002/move", "{\"position\":\"Last\"}");
        assertEquals("[Low,Medium,High]", order());
        // after names an option URL, and the option is placed right behind it: Low after Medium
        // turns Low,Medium,High into Medium,Low,High.
        call("POST", "lead", SEVERITY + "/10000/move", "{\"after\":\"/rest/api/2/customFieldOption/10001\"}");
        assertEquals("[Medium,Low,High]", order());
        // High after Medium lands between Medium and Low, giving Medium,High,Low.
        call("POST", "lead", SEVERITY + "/10002/move", "{\"after\":\"/rest/api/2/customFieldOption/10001\"}");
        assertEquals("[Medium,High,Low]", order());
    }

    @Test
    public void moveAnswers404ForUnknownOrMalformedIds() throws Exception
    {
        call("POST", "lead", SEVERITY + "/99/move", "{\"position\":\"First\"}");
        assertEquals(404, status);
        // A non-numeric id in the path or in the after URL also gives 404, not 400, and so does an
        // after option from another context.
        call("POST", "lead", SEVERITY + "/abc/move", "{\"position\":\"First\"}");
        assertEquals(404, status);
        call("POST", "lead", SEVERITY + "/10000/move", "{\"after\":\"/customFieldOption/x\"}");
        assertEquals(404, status);
        call("POST", "lead", SEVERITY + "/10000/move", "{\"after\":\"/customFieldOption/10003\"}");
        assertEquals(404, status);
        // None of the failed moves changed the order.
        assertEquals("[Low,Medium,High]", order());
    }

    @Test
    public void requestsWithoutAValidUserAnswer401() throws Exception
    {
        get(null, REST + "customfield/ALPHA");
        // No credentials and an unknown user name both get 401.
        assertEquals(401, status);
        get("nobody", REST + "statistics/ALPHA/customfield_10101");
        assertEquals(401, status);
    }
}
