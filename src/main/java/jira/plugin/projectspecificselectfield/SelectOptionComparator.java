/*
 * Orders SelectOption entities by option value, ignoring case, and places options with a null
 * value after all the others.
 */
package jira.plugin.projectspecificselectfield;

import java.util.Comparator;

public class SelectOptionComparator implements Comparator<SelectOption>
{

    @Override
    public int compare(SelectOption b1, SelectOption b2)
    {
        // Two null values compare as equal, which keeps the ordering consistent for sorting.
        if (b1.getOptionValue() == null && b2.getOptionValue() == null)
            return 0;
        if (b1.getOptionValue() == null)
            return 1;
        if (b2.getOptionValue() == null)
            return -1;
        return b1.getOptionValue().compareToIgnoreCase(b2.getOptionValue());
    }
}
