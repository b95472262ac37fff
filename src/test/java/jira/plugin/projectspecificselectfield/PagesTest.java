/*
 * Checks the HTML pages the plug-in adds to Jira by fetching them with get or call and searching
 * the markup. The pages are the statistics panel on a project page, the page for creating contexts
 * in batch, and the issue edit screen with the plug-in's fields. Options are seeded through
 * optionValuesManagerUtil before a page is read. Each form post to the edit screen is followed by
 * a read of the statistics REST resource, which shows the value was stored.
 */
package jira.plugin.projectspecificselectfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PagesTest extends JiraHostTestBase
{

    /**
     * The issue key is appended; GET shows the edit screen and POST saves it.
     */
    private static final String EDIT = "/secure/EditIssue.jspa?key=";

    @Test
    public void statisticsPanelIsShownOnlyWhereTheProjectHasRelevantFields() throws Exception
    {
        String page = get("viewer", "/browse/ALPHA");
        // ALPHA has all three fields in scope, so each gets a panel whose data-url points at its
        // own statistics resource.
        for (String field : new String[] {"10100", "10101", "10102"})
        {
            assertTrue(page, page.contains("data-url=\"" + host.getBaseUrl() + REST + "statistics/ALPHA/customfield_" + field + "\""));
        }
        // projectAdmin is written into the page script per user: false for viewer and true for
        // lead.
        assertTrue(page.contains("var projectAdmin = false;"));
        assertTrue(get("lead", "/browse/ALPHA").contains("var projectAdmin = true;"));
        page = get("viewer", "/browse/GAMMA");
        // GAMMA's page still loads with 200 and only lacks the panel, since GAMMA has no relevant
        // fields.
        assertEquals(200, status);
        assertFalse(page, page.contains("projectspecificselectfield-statistics"));
    }

    @Test
    public void batchCreateContextsPageIsForJiraAdministrators() throws Exception
    {
        String page = get("admin", "/secure/admin/BatchCreateContexts.jspa");
        assertEquals(200, status);
        assertTrue(page, page.contains("var rest = '" + host.getBaseUrl() + REST + "';"));
        get("lead", "/secure/admin/BatchCreateContexts.jspa");
        // lead is refused with 403.
        assertEquals(403, status);
    }

    @Test
    public void projectSpecificSelectOffersTheEnabledOptionsSortedAndKeepsTheValue() throws Exception
    {
        for (String value : new String[] {"zeta", "Old", "Beta Corp"})
        {
            optionValuesManagerUtil.addSelectOptionValue(project("ALPHA"), field("10100"), value);
        }
        // Old is disabled, so it must drop out of the offered options while Beta Corp and zeta
        // stay.
        optionValuesManagerUtil.disableOptionValue(project("ALPHA"), field("10100"), "Old");
        String page = get("lead", EDIT + "ALPHA-1");
        // Runs of whitespace are collapsed so template indentation doesn't matter. The order is
        // None first, then the enabled values sorted (Beta Corp before zeta), then Acme, the
        // issue's current value, selected last even though no option was added for it here.
        assertTrue(page, page.replaceAll("\\s+", " ").contains("<select name=\"customfield_10100\" id=\"customfield_10100\"> <option value=\"\">None</option>"
                + " <option value=\"Beta Corp\">Beta Corp</option> <option value=\"zeta\">zeta</option>"
                + " <option value=\"Acme\" selected=\"selected\">Acme</option> </select>"));
        // The same form also sets customfield_10101 to option id 10002. The answer is the edit
        // page, now with zeta selected.
        page = call("POST", "lead", EDIT + "ALPHA-1", "customfield_10100=zeta&customfield_10101=10002");
        assertTrue(page, page.contains("<option value=\"zeta\" selected=\"selected\">zeta</option>"));
        // A project-specific value is listed with id -1; zeta now counts one issue.
        assertTrue(get("viewer", REST + "statistics/ALPHA/customfield_10100").contains("\"value\":\"zeta\",\"id\":-1,\"disabled\":false,\"count\":1,"));
        // 32768 characters is one more than the 32767 that the error message names, so the value
        // fails just past the limit.
        char[] tooLong = new char[32768];
        java.util.Arrays.fill(tooLong, 'x');
        page = call("POST", "lead", EDIT + "ALPHA-1", "customfield_10100=" + new String(tooLong));
        assertEquals(400, status);
        assertTrue(page.contains("The value is longer than 32767 characters."));
    }

    @Test
    public void selectFieldsOfferTheOptionsOfTheProjectsContext() throws Exception
    {
        String page = get("admin", EDIT + "BETA-1");
        // (?s) lets . cross line breaks. BETA's edit screen offers the options of BETA's own
        // Severity context, Minor and Major, with Major selected as the issue's value.
        assertTrue(page, page.matches("(?s).*<option value=\"10003\">Minor</option>\\s*<option value=\"10004\" selected=\"selected\">Major</option>.*"));
        // customfield_10102 is not on BETA's screen at all.
        assertFalse(page.contains("customfield_10102"));
        // Repeating customfield_10102 sends two values for the multi-select field; 10007 (macOS)
        // is then checked as selected.
        page = call("POST", "lead", EDIT + "ALPHA-3", "customfield_10101=10001&customfield_10102=10005&customfield_10102=10007");
        assertTrue(page, page.contains("<option value=\"10001\" selected=\"selected\">Medium</option>"));
        assertTrue(page.contains("<option value=\"10007\" selected=\"selected\">macOS</option>"));
        assertTrue(get("viewer", REST + "statistics/ALPHA/customfield_10101").contains("\"value\":\"Medium\",\"id\":10001,\"disabled\":false,\"count\":1,"));
    }
}
