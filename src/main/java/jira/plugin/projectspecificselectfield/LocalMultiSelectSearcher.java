/*
 * Gives the stock multi-select searcher a no-argument constructor by passing it a new component
 * locator and the shared component factory instance.
 */
package jira.plugin.projectspecificselectfield;

import com.atlassian.jira.issue.customfields.searchers.MultiSelectSearcher;
import com.atlassian.jira.util.JiraComponentFactory;
import com.atlassian.jira.util.JiraComponentLocator;

public class LocalMultiSelectSearcher extends MultiSelectSearcher
{
    public LocalMultiSelectSearcher()
    {
        super(new JiraComponentLocator(), JiraComponentFactory.getInstance());
    }
}
