/*
 * Checks the context REST resources, which only Jira administrators may read. One lists a field's
 * contexts with the projects tied to each; the other lists the projects a field has no
 * project-tied context for. Other users get 401, and an unknown field id gives 404.
 */
package jira.plugin.projectspecificselectfield.rest;

import static org.junit.Assert.assertEquals;

import jira.plugin.projectspecificselectfield.JiraHostTestBase;

import org.junit.Test;

public class ContextManagerRestTest extends JiraHostTestBase
{

    @Test
    public void jiraAdministratorReadsAFieldsContexts() throws Exception
    {
        assertEquals("[{\"id\":10201,\"name\":\"Severity default\",\"projects\":[]},"
                + "{\"id\":10202,\"name\":\"Severity for Beta\",\"projects\":[{\"key\":\"BETA\",\"name\":\"Beta\"}]}]",
                get("admin", REST + "context/customfield_10101"));
        get("lead", REST + "context/customfield_10101");
        assertEquals(401, status);
        get("admin", REST + "context/customfield_99");
        assertEquals(404, status);
    }

    @Test
    public void jiraAdministratorReadsTheProjectsWithoutAContextOfAField() throws Exception
    {
        assertEquals("[{\"key\":\"GAMMA\",\"name\":\"Gamma\"}]", get("admin", REST + "context/unassociatedprojects/customfield_10102"));
        // Only the context Severity for Beta names a project, so ALPHA and GAMMA are listed for
        // 10101 even though the default context exists.
        assertEquals("[{\"key\":\"ALPHA\",\"name\":\"Alpha\"},{\"key\":\"GAMMA\",\"name\":\"Gamma\"}]",
                get("admin", REST + "context/unassociatedprojects/customfield_10101"));
        get("viewer", REST + "context/unassociatedprojects/customfield_10101");
        assertEquals(401, status);
    }
}
