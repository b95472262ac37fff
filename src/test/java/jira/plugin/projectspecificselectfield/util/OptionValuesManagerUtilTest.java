/*
 * Tests optionValuesManagerUtil directly, without HTTP. It covers adding project-specific values,
 * adding options to select fields, and the clear method that cleans up their text. Adding a value
 * that already exists but is disabled enables it again instead of creating a second entry. A value
 * that clears to nothing, or a project outside the field, gives null.
 */
package jira.plugin.projectspecificselectfield.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.atlassian.jira.issue.customfields.option.Option;

import jira.plugin.projectspecificselectfield.JiraHostTestBase;
import jira.plugin.projectspecificselectfield.SelectOption;

import org.junit.Test;

public class OptionValuesManagerUtilTest extends JiraHostTestBase
{

    @Test
    public void addOptionValue1StoresTheClearedValueAndEnablesAnExistingDisabledOne() throws Exception
    {
        // Tags and outer spaces are removed, so " <b>Acme</b> " is stored as Acme.
        SelectOption added = optionValuesManagerUtil.addSelectOptionValue(project("ALPHA"), field("10100"), " <b>Acme</b> ");
        assertEquals("Acme", optionValuesManagerUtil.getSelectOptionForValue(project("ALPHA"), field("10100"), "Acme").getOptionValue());
        optionValuesManagerUtil.disableOptionValue(project("ALPHA"), field("10100"), "Acme");
        SelectOption again = optionValuesManagerUtil.addSelectOptionValue(project("ALPHA"), field("10100"), "Acme");
        // Adding the disabled Acme again returns the same entry with its old id, now enabled.
        assertEquals(added.getID(), again.getID());
        assertFalse(optionValuesManagerUtil.getSelectOption(project("ALPHA"), field("10100"), added.getID()).isDisabled());
        assertEquals(1, optionValuesManagerUtil.getSelectOptions(project("ALPHA"), field("10100")).length);
        // "<i> </i>" clears to an empty value and GAMMA is outside the field; both give null.
        assertNull(optionValuesManagerUtil.addSelectOptionValue(project("ALPHA"), field("10100"), "<i> </i>"));
        assertNull(optionValuesManagerUtil.addSelectOptionValue(project("GAMMA"), field("10100"), "Acme"));
    }

    @Test
    public void addOptionValue2AddsAtTheStartAndEnablesAnExistingDisabledOne() throws Exception
    {
        // The new option goes first in ALPHA's Severity context and is stored as Urgent &
        // blocking, with tags stripped and the entity decoded.
        Option added = optionValuesManagerUtil.addOptionValue(project("ALPHA"), field("10101"), "Urgent &amp; <b>blocking</b>");
        assertEquals(added, optionValuesManagerUtil.getOptions(project("ALPHA"), field("10101")).get(0));
        assertEquals(added, optionValuesManagerUtil.getOptionForValue(project("ALPHA"), field("10101"), "Urgent & blocking"));
        optionValuesManagerUtil.disableOptionValue(project("ALPHA"), field("10101"), "Low");
        Option low = optionValuesManagerUtil.addOptionValue(project("ALPHA"), field("10101"), "Low");
        // Low comes back as the same option, id 10000, not a new one, so ALPHA has four options:
        // the original three plus Urgent.
        assertEquals(Long.valueOf(10000), low.getOptionId());
        assertFalse(low.getDisabled());
        assertEquals(4, optionValuesManagerUtil.getOptions(project("ALPHA"), field("10101")).size());
        // BETA's own context still holds its two options.
        assertEquals(2, optionValuesManagerUtil.getOptions(project("BETA"), field("10101")).size());
    }

    @Test
    public void clearStripsTagsAndEntitiesUntilNothingChanges() throws Exception
    {
        assertEquals("Big & small", optionValuesManagerUtil.clear("  <b>Big &amp; small</b> "));
        // Decoding &lt;b&gt; produces new tags, which only a further pass strips; this is why
        // clear repeats until nothing changes.
        assertEquals("Bold", optionValuesManagerUtil.clear("&lt;b&gt;Bold&lt;/b&gt;"));
        assertEquals("", optionValuesManagerUtil.clear("<p> </p>"));
    }
}
