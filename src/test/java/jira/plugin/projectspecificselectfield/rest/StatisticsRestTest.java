/*
 * Checks the statistics resource. For a field in a project, it counts the issues per option and
 * gives each count a percentage and a search link, plus the same three figures for issues with no
 * value. Generating statistics also deletes disabled project-specific values that no issue uses.
 * One test builds StatisticsUtil directly with a SearchService whose normal count finds no issues,
 * to show a value is kept when only the security-overriding count finds its issue. Other tests
 * cover XML output, the cut-off past twenty options and access rules.
 */
package jira.plugin.projectspecificselectfield.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;

import java.util.Collections;

import jira.plugin.projectspecificselectfield.JiraHostTestBase;
import jira.plugin.projectspecificselectfield.util.StatisticsUtil;

import org.junit.Test;

public class StatisticsRestTest extends JiraHostTestBase
{

    private static final String SEVERITY = REST + "statistics/ALPHA/customfield_10101";

    @Test
    public void statisticsCountEachOptionAndTheIssuesWithoutValue() throws Exception
    {
        // ALPHA's four issues split as Low 1, Medium 0, High 2 and one with no value, so 1/4 gives
        // 25% and 2/4 gives 50%. Each jql is a form-encoded query such as project = 10000 AND
        // cf[10101] = "Low", and key is that same project id, 10000.
        assertEquals("{\"key\":10000,\"id\":\"customfield_10101\",\"name\":\"Severity\",\"options\":["
                + "{\"value\":\"Low\",\"id\":10000,\"disabled\":false,\"count\":1,\"percentage\":\"25%\",\"jql\":\"project+%3D+10000+AND+cf%5B10101%5D+%3D+%22Low%22\"},"
                + "{\"value\":\"Medium\",\"id\":10001,\"disabled\":false,\"count\":0,\"percentage\":\"0%\",\"jql\":\"project+%3D+10000+AND+cf%5B10101%5D+%3D+%22Medium%22\"},"
                + "{\"value\":\"High\",\"id\":10002,\"disabled\":false,\"count\":2,\"percentage\":\"50%\",\"jql\":\"project+%3D+10000+AND+cf%5B10101%5D+%3D+%22High%22\"}],"
                + "\"countnone\":1,\"percentagenone\":\"25%\",\"jqlnone\":\"project+%3D+10000+AND+cf%5B10101%5D+is+EMPTY\"}",
                get("viewer", SEVERITY));
        // Linux's count of 2 shows as 40%, so this multi-select field's percentages use a base of
        // five, not the four issues behind Severity.
        assertTrue(get("viewer", REST + "statistics/ALPHA/customfield_10102").matches(
                ".*\"Linux\",\"id\":10005,\"disabled\":false,\"count\":2,\"percentage\":\"40%\".*\"Windows\".*\"count\":1,.*\"countnone\":2,.*"));
        // With XML accepted, the same data comes back as elements named after the JSON keys.
        accept = "application/xml";
        String xml = get("viewer", SEVERITY);
        assertTrue(xml, xml.contains("<statistics><key>10000</key><id>customfield_10101</id><name>Severity</name><options><value>Low</value>"));
    }

    @Test
    public void countsAreMinusOnePastTwentyOptions() throws Exception
    {
        // Options 4 to 20 join Low, Medium and High, for 20 options in all; counts are still
        // given.
        for (int i = 4; i <= 20; i++)
        {
            optionValuesManagerUtil.addOptionValue(project("ALPHA"), field("10101"), "Option " + i);
        }
        assertTrue(get("viewer", SEVERITY).matches(".*\"High\",\"id\":10002,\"disabled\":false,\"count\":2,.*\"countnone\":1,.*"));
        // A 21st option turns the counts to -1, as High and countnone both show.
        optionValuesManagerUtil.addOptionValue(project("ALPHA"), field("10101"), "Option 21");
        assertTrue(get("viewer", SEVERITY).matches(".*\"High\",\"id\":10002,\"disabled\":false,\"count\":-1,.*\"countnone\":-1,.*"));
    }

    @Test
    public void disabledProjectSpecificOptionsThatNoIssueUsesAreDeleted() throws Exception
    {
        for (String value : new String[] {"Acme", "Initech", "Globex"})
        {
            optionValuesManagerUtil.addSelectOptionValue(project("ALPHA"), field("10100"), value);
        }
        // Acme and Initech are disabled; Acme is used by one issue and Initech by none.
        optionValuesManagerUtil.disableOptionValue(project("ALPHA"), field("10100"), "Acme");
        optionValuesManagerUtil.disableOptionValue(project("ALPHA"), field("10100"), "Initech");
        String body = get("viewer", REST + "statistics/ALPHA/customfield_10100");
        // Acme stays listed as disabled with its one issue (25%); Globex is enabled and stays with
        // count 0; 3 of the 4 issues have no value, which gives 75%.
        assertTrue(body, body.matches(".*\"options\":\\[\\{\"value\":\"Acme\",\"id\":-1,\"disabled\":true,\"count\":1,\"percentage\":\"25%\".*"
                + "\\{\"value\":\"Globex\",\"id\":-1,\"disabled\":false,\"count\":0,.*\\],\"countnone\":3,\"percentagenone\":\"75%\".*"));
        // Reading the statistics deleted Initech, the disabled value no issue uses, leaving two of
        // the three.
        assertEquals(2, optionValuesManagerUtil.getSelectOptions(project("ALPHA"), field("10100")).length);
    }

    @Test
    public void disabledOptionsUsedByIssuesTheUserCannotSeeAreKept() throws Exception
    {
        optionValuesManagerUtil.addSelectOptionValue(project("ALPHA"), field("10100"), "Acme");
        optionValuesManagerUtil.disableOptionValue(project("ALPHA"), field("10100"), "Acme");
        final SearchService search = host.component(SearchService.class);
        // the user sees none of the issues, as with Jira's issue security; ALPHA-1 still uses Acme
        SearchService hidingEveryIssue = new SearchService(Collections.emptyList())
        {
            // Only the security-overriding count is passed on to the host's search; the plain
            // searchCount sees the empty list and returns 0.
            @Override
            public long searchCountOverrideSecurity(ApplicationUser user, Query query) throws SearchException
            {
                return search.searchCountOverrideSecurity(user, query);
            }
        };
        // Built directly rather than taken from host, so the cleanup runs with hidingEveryIssue.
        new StatisticsUtil(host.component(ActiveObjects.class), hidingEveryIssue, optionValuesManagerUtil)
                .generateStatistics(project("ALPHA"), null, field("10100"));
        // Acme is kept, so the cleanup decided by the security-overriding count.
        assertEquals(1, optionValuesManagerUtil.getSelectOptions(project("ALPHA"), field("10100")).length);
    }

    @Test
    public void statisticsNeedBrowsePermissionAndARelevantField() throws Exception
    {
        get("lead", REST + "statistics/BETA/customfield_10101");
        // lead is refused BETA with 401; GAMMA has no relevant field, and an unknown field id
        // gives 404.
        assertEquals(401, status);
        get("viewer", REST + "statistics/GAMMA/customfield_10101");
        assertEquals(404, status);
        get("viewer", REST + "statistics/ALPHA/customfield_99");
        assertEquals(404, status);
    }
}
