/*
 * Exposes a JSON REST resource under "customfield" that lets Jira admins and project admins list
 * project-specific select custom fields and read, add, update, delete and reorder their options
 * per project. Each option endpoint first resolves the project key and field id. It returns 404
 * unless the option helper deems the field relevant to that project, then 401 unless the caller is
 * a Jira or project admin; add and update also require a valid license. Work then branches on the
 * field's type: multi- and single-select fields go through Jira Option and Options objects, while
 * the plain project-specific select type uses the plugin's SelectOption records. Delete and move
 * are accepted only for multi- and single-select fields, and validation failures return 400 with
 * an ErrorMessage tied to the "value" property.
 */
package jira.plugin.projectspecificselectfield.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.sal.api.message.I18nResolver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import jira.plugin.projectspecificselectfield.ProjectSpecificMultiSelectCFType;
import jira.plugin.projectspecificselectfield.ProjectSpecificSelectCFType;
import jira.plugin.projectspecificselectfield.ProjectSpecificSingleSelectCFType;
import jira.plugin.projectspecificselectfield.SelectOption;
import jira.plugin.projectspecificselectfield.bean.ErrorMessage;
import jira.plugin.projectspecificselectfield.bean.ProjectSpecificCustomField;
import jira.plugin.projectspecificselectfield.bean.ProjectSpecificOption;
import jira.plugin.projectspecificselectfield.bean.ProjectSpecificOptionMove;
import jira.plugin.projectspecificselectfield.util.OptionValuesManagerUtil;
import jira.plugin.projectspecificselectfield.util.StatisticsUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes are "customfield" (all fields), "customfield/{projectkey}" (fields for one project),
 * ".../{customfieldid}" (list or add options), ".../{id}" (update or delete one option) and
 * ".../{id}/move" (reorder).
 */
@Path("customfield")
@PublicApi
public class CustomFieldsManagerRest {

	/**
	 * Resolves the project key in every per-project endpoint; a null result is handled by the
	 * relevance check or by an explicit 404.
	 */
	private final ProjectManager		 projectManager;
	/**
	 * Turns Jira fields, Jira options and SelectOption records into the beans returned as JSON.
	 */
	private final SerializerUtil		 serializerUtil;
	/**
	 * Supplies the admin checks that gate every endpoint and the license check that gates add and
	 * update.
	 */
	private final AuthorizationUtil	 authorizationUtil;
	/**
	 * Source of the field lists: all project-specific select fields, or only those relevant to one
	 * project.
	 */
	private final StatisticsUtil		 statisticsUtil;
	private final CustomFieldManager	 customFieldManager;
	/**
	 * Reads and writes option values for both option models, and decides whether a field applies
	 * to a project.
	 */
	private final OptionValuesManagerUtil	 optionValuesManagerUtil;
	/**
	 * Resolves the localized texts placed in ErrorMessage bodies.
	 */
	private final I18nResolver i18n;
	
	private static final Logger		 log		= LoggerFactory.getLogger(CustomFieldsManagerRest.class);
	
	/**
	 * All collaborators are injected through this constructor, and each is kept unchanged for the
	 * life of the resource.
	 */
	public CustomFieldsManagerRest(ProjectManager projectManager, StatisticsUtil statisticsUtil, AuthorizationUtil authorizationUtil, 
			CustomFieldManager customFieldManager, OptionValuesManagerUtil optionValuesManagerUtil, 
			SerializerUtil serializerUtil, I18nResolver i18n) {
		this.serializerUtil 		= serializerUtil;
		this.authorizationUtil		= authorizationUtil;
		this.projectManager  		= projectManager;
		this.statisticsUtil			= statisticsUtil;
		this.customFieldManager 	= customFieldManager;
		this.optionValuesManagerUtil= optionValuesManagerUtil;
		this.i18n = i18n;
	}
	
	/** 
	 *  Returns a List of all project specific select custom fields
	 */
	@GET
	@Produces({javax.ws.rs.core.MediaType.APPLICATION_JSON})
	public Response getCustomFields() {
		
		// This global list is restricted to Jira admins; project admins must use the per-project
		// variant.
		if (!authorizationUtil.isJiraAdmin()) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		
		final List<CustomField> tmpCustomFields = statisticsUtil.getProjectSpecificSelectFields();
		// Each field is serialized in the order the statistics helper returns it, so no matching
		// fields gives a 200 with an empty JSON array.
		final List<ProjectSpecificCustomField> tmpResponse = new Vector<ProjectSpecificCustomField>();
		
		for (final CustomField tmpCustomField : tmpCustomFields ) {
			tmpResponse.add(serializerUtil.serializeCustomField(tmpCustomField));
		}
		
		return Response.ok(tmpResponse).build();
	}
	
	/**
	 * Returns a List of the project specific select custom fields relevant for one project, for Jira or project admins
	 */
	@GET
	@Path("/{projectkey}")
	@Produces({javax.ws.rs.core.MediaType.APPLICATION_JSON})
	public Response getCustomFields(@PathParam("projectkey") String aProjectKey) {
		
		final Project tmpProject = projectManager.getProjectObjByKey(aProjectKey);
		// The unknown-project check comes before the permission check, so a bad key always yields
		// 404, not 401.
		if( tmpProject == null) {
			log.error("Missing or bad project key");
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		if (!authorizationUtil.isJiraAdminOrProjectAdmin(tmpProject)) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		
		// Only fields the helper considers relevant to this project are returned, unlike the
		// unrestricted list above.
		List<CustomField> tmpCustomFields = statisticsUtil.getRelevantProjectSpecificSelectFields(tmpProject);
		
		final List<ProjectSpecificCustomField> tmpResponse = new Vector<ProjectSpecificCustomField>();
		for (final CustomField tmpCustomField : tmpCustomFields ) {
			tmpResponse.add(serializerUtil.serializeCustomField(tmpCustomField));
		}
		
		return Response.ok(tmpResponse).build();
	}
	
	
	/**
	 * Returns all options of a custom field for a project, depending on the custom field type
	 */
	@GET
	@Path("/{projectkey}/{customfieldid}")
	@Produces({javax.ws.rs.core.MediaType.APPLICATION_JSON})
	public Response getOptions(@PathParam("projectkey") String aProjectKey, @PathParam("customfieldid") String aCustomFieldId) {
		final Project tmpProject = projectManager.getProjectObjByKey(aProjectKey);
		final CustomField tmpCustomField = customFieldManager.getCustomFieldObject(aCustomFieldId);
		
		// Runs before authorization, so an unknown project or field id, or a field not applicable
		// to the project, gives 404 whatever the caller's rights.
		if( !optionValuesManagerUtil.isRelevantProjectSpecificSelectField(tmpProject, tmpCustomField)) {
			log.error("Missing or bad project key or custom field id");
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		
		if (!authorizationUtil.isJiraAdminOrProjectAdmin(tmpProject)) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		
		final List<ProjectSpecificOption> tmpResponse = new Vector<ProjectSpecificOption>();
		
		// in case of project specific select
		if (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSelectCFType) {
			// The plain project-specific select type stores its options as SelectOption records,
			// returned here as an array.
			SelectOption[] tmpSelectOptions =  optionValuesManagerUtil.getSelectOptions(tmpProject, tmpCustomField);
			for (SelectOption tmpSelectOption : tmpSelectOptions) {
				tmpResponse.add(serializerUtil.serializeSelectOption(tmpSelectOption));
			}
		}		
		// in case of multi select or single select
		else  if ((tmpCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType) || 
				   (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSingleSelectCFType)) {
			// Jira's Options type is a List of Option, so the same helper call serves this loop
			// and the Options-based update and move code.
			@SuppressWarnings("unchecked")
			final List<Option> tmpOptions = optionValuesManagerUtil.getOptions(tmpProject, tmpCustomField);
			for (Option tmpOption : tmpOptions) {
				
				tmpResponse.add(serializerUtil.serializeOption(tmpOption));
			}	
		}
		
		
		// A field of any other type passes the relevance check but matches neither branch, so the
		// result is 200 with an empty list.
		return Response.ok(tmpResponse).build();
	}
	
	
	/**
	 * Adds a new custom field option
	 */
	@POST
	@Path("/{projectkey}/{customfieldid}")
	@Produces({javax.ws.rs.core.MediaType.APPLICATION_JSON})
	@Consumes(javax.ws.rs.core.MediaType.APPLICATION_JSON)
	public Response addOption(@PathParam("projectkey") String aProjectKey, @PathParam("customfieldid") String aCustomFieldId, ProjectSpecificOption aProjectSpecificOption) {
		final Project tmpProject = projectManager.getProjectObjByKey(aProjectKey);
		final CustomField tmpCustomField = customFieldManager.getCustomFieldObject(aCustomFieldId);
		
		if( !optionValuesManagerUtil.isRelevantProjectSpecificSelectField(tmpProject, tmpCustomField)) {
			log.error("Missing or bad project key or custom field id");
			return Response.status(Response.Status.NOT_FOUND).build();
		}

		if (!authorizationUtil.isJiraAdminOrProjectAdmin(tmpProject)) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}

		// license check
		if (!authorizationUtil.hasValidLicense()) {
			// The message joins the license text, ". " and the contact-administrator text with its
			// first character upper-cased; the text is looked up twice, once for the first letter
			// and once for the rest.
			ErrorMessage errorMessage = new ErrorMessage("value", i18n.getText("upm.plugin.license.status.version_mismatch") + ". " + i18n.getText("common.concepts.contact.administrator", new Serializable[]{"", ""}).substring(0, 1).toUpperCase() + i18n.getText("common.concepts.contact.administrator", new Serializable[]{"", ""}).substring(1));
			return Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).build();
		}

		// The value is passed through clear() before validation, so the blank and duplicate checks
		// see the cleaned value, and so does the echoed response.
		aProjectSpecificOption.setValue(optionValuesManagerUtil.clear(aProjectSpecificOption.getValue()));

		// value  must not be blank
		if ( (aProjectSpecificOption.getValue() == null) || aProjectSpecificOption.getValue().isEmpty()) {
			// Both a missing value and one that clear() reduced to empty are rejected here with
			// 400.
			ErrorMessage errorMessage = new ErrorMessage("value", i18n.getText("admin.errors.customfields.invalid.select.list.value"));
			return Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).build();
		}
				
		// Multi- and single-select fields use Jira Option objects; the duplicate check and the
		// insert both go through the helper scoped to this project.
		if ( (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType) || 
		       (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSingleSelectCFType)) {
			
			// value can not exist already
			Option tmpOption = optionValuesManagerUtil.getOptionForValue(tmpProject, tmpCustomField, aProjectSpecificOption.getValue());
			// An existing option with the same value gives 400 and nothing is added.
			if (tmpOption != null) {
				ErrorMessage errorMessage = new ErrorMessage("value", i18n.getText("admin.errors.customfields.value.already.exists"));
				return Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).build();
			}
			
			// add new option with value
			tmpOption = optionValuesManagerUtil.addOptionValue(tmpProject, tmpCustomField, aProjectSpecificOption.getValue());
			// The new option's id is written into the request bean, which is returned as the
			// response body.
			aProjectSpecificOption.setId(tmpOption.getOptionId().intValue());
			
			// take care of disabled
			if (aProjectSpecificOption.isDisabled() != null) {
				// Disabled is applied only when the client sent it; store() persists the change
				// made after creation.
				tmpOption.setDisabled(aProjectSpecificOption.isDisabled());
				tmpOption.store();
			}
			
			return Response.ok(aProjectSpecificOption).build();
		}
		else if (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSelectCFType) {
			
			// value can not exist already
			SelectOption tmpSelectOption = optionValuesManagerUtil.getSelectOptionForValue(tmpProject, tmpCustomField, aProjectSpecificOption.getValue());
			if (tmpSelectOption != null) {
				ErrorMessage errorMessage = new ErrorMessage("value", i18n.getText("admin.errors.customfields.value.already.exists"));
				return Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).build();
			}
			
			// add new option with value
			tmpSelectOption = optionValuesManagerUtil.addSelectOptionValue(tmpProject, tmpCustomField, aProjectSpecificOption.getValue());
			aProjectSpecificOption.setId(tmpSelectOption.getID());
			
			// take care of disabled
			if (aProjectSpecificOption.isDisabled() != null) {
				tmpSelectOption.setDisabled(aProjectSpecificOption.isDisabled());
				tmpSelectOption.save();
			}
			
			return Response.ok(aProjectSpecificOption).build();
		}
		else {
			// Fields of any other type give 404 after validation, and nothing is stored.
			return Response.status(Response.Status.NOT_FOUND).build();
		}
	}	
	
	
	/**
	 * update a custom field option
	 */
	@PUT
	@Path("/{projectkey}/{customfieldid}/{id}")
	@Produces({javax.ws.rs.core.MediaType.APPLICATION_JSON})
	@Consumes(javax.ws.rs.core.MediaType.APPLICATION_JSON)
	public Response updateOption(@PathParam("projectkey") String aProjectKey, @PathParam("customfieldid") String aCustomFieldId, @PathParam("id") int aOptionId, ProjectSpecificOption aProjectSpecificOption) {
		final Project tmpProject = projectManager.getProjectObjByKey(aProjectKey);
		final CustomField tmpCustomField = customFieldManager.getCustomFieldObject(aCustomFieldId);
		
		if( !optionValuesManagerUtil.isRelevantProjectSpecificSelectField(tmpProject, tmpCustomField)) {
			log.error("Missing or bad project key or custom field id");
			return Response.status(Response.Status.NOT_FOUND).build();
		}

		if (!authorizationUtil.isJiraAdminOrProjectAdmin(tmpProject)) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}

		// license check
		if (!authorizationUtil.hasValidLicense()) {
			ErrorMessage errorMessage = new ErrorMessage("value", i18n.getText("upm.plugin.license.status.version_mismatch") + ". " + i18n.getText("common.concepts.contact.administrator", new Serializable[]{"", ""}).substring(0, 1).toUpperCase() + i18n.getText("common.concepts.contact.administrator", new Serializable[]{"", ""}).substring(1));
			return Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).build();
		}
		
		// As in add, the incoming value is cleaned before any comparison or write.
		aProjectSpecificOption.setValue(optionValuesManagerUtil.clear(aProjectSpecificOption.getValue()));
		
		// in case of multi select or single select
		if ((tmpCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType) || 
		     (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSingleSelectCFType)) {
			
			// check whether option ID exists
			Option tmpOption = null;
			try {
				final Long tmpOptionIdLong = new Long(aOptionId);
				// The option is looked up within this project and field, so an id that belongs
				// elsewhere gives 404.
				tmpOption = optionValuesManagerUtil.getOption(tmpProject, tmpCustomField, tmpOptionIdLong);
				if (tmpOption == null) {
					log.error("Option ID not found");
					return Response.status(Response.Status.NOT_FOUND).build();
				}
			} catch (NumberFormatException e) {
				log.error("Option ID is not long");
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			@SuppressWarnings("unchecked")
			final Options tmpOptions = optionValuesManagerUtil.getOptions(tmpProject, tmpCustomField);
			
			// A null value means "keep the current value", while an empty string after clear() is
			// rejected.
			if ( aProjectSpecificOption.getValue() != null) {
				// value  must not be blank
				if (aProjectSpecificOption.getValue().isEmpty()) {
					ErrorMessage errorMessage = new ErrorMessage("value", i18n.getText("admin.errors.customfields.invalid.select.list.value"));
					return Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).build();
				}
				// new value cannot exist already at another option
				final Option tmpOptionForValue = tmpOptions != null ? tmpOptions.getOptionForValue(aProjectSpecificOption.getValue(), null) : null;
				// A match on the same option id is allowed, so resending an option's own value is
				// not a duplicate; only another option holding the value blocks the rename.
				if ( tmpOptionForValue != null && !tmpOptionForValue.getOptionId().equals(tmpOption.getOptionId())) {
					ErrorMessage errorMessage = new ErrorMessage("value", i18n.getText("admin.errors.customfields.value.already.exists"));
					return Response.status(Response.Status.BAD_REQUEST).entity(errorMessage).build();
				}
				tmpOptions.setValue(tmpOption, aProjectSpecificOption.getValue());
			}
			else {
				// The response is filled with the stored value, so the client always sees the
				// option's full state.
				aProjectSpecificOption.setValue(tmpOption.getValue());
			}
			
			// take care of disabled
			if (aProjectSpecificOption.isDisabled() != null) {
				// Disabled true disables the option; any other sent value enables it.
				if (tmpOptions != null  && aProjectSpecificOption.isDisabled()) {
					tmpOptions.disableOption(tmpOption);
				}
				else {
					tmpOptions.enableOption(tmpOption);
				}
			}
			else {
				// When disabled was not sent, the current flag is echoed back unchanged.
				aProjectSpecificOption.setDisabled(tmpOption.getDisabled());
			}
		} // in case of project specific select
		else if (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSelectCFType) {
		
			// check whether option ID exists
			SelectOption tmpOption = optionValuesManagerUtil.getSelectOption(tmpProject, tmpCustomField, aOptionId);
			
			// The plain select type looks options up by int id directly.
			if (tmpOption == null) {
				log.error("Option ID '" + aOptionId + "' not found for custom field " + tmpCustomField.getId() + " for project " + tmpProject.getKey());
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			
			// existing value cannot be changed
			if ( (aProjectSpecificOption.getValue() == null) || aProjectSpecificOption.getValue().equals(tmpOption.getOptionValue())) {
				aProjectSpecificOption.setValue(tmpOption.getOptionValue());
			} 
			else {
				log.error("Option values cannot be changes for custom field " + tmpCustomField.getId() + " for project " + tmpProject.getKey());
				return Response.status(Response.Status.FORBIDDEN).build();
			}
			
			// take care of disabled
			if (aProjectSpecificOption.isDisabled() != null) {
				// Only the disabled flag can change for this type, and it is saved only when sent.
				tmpOption.setDisabled(aProjectSpecificOption.isDisabled());
				tmpOption.save();
			}
			else {
				aProjectSpecificOption.setDisabled(tmpOption.isDisabled());
			}
		} 
		else {
			log.error("Custom field " + tmpCustomField.getId() + " not of valid custom field type");
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		
		
		// The body is the request bean completed with the stored value and disabled state.
		return Response.ok(aProjectSpecificOption).build();
	}
	
	
	/**
	 * delete a custom field option
	 */
	@DELETE
	@Path("/{projectkey}/{customfieldid}/{id}")
	@Produces({javax.ws.rs.core.MediaType.APPLICATION_JSON})
	@Consumes(javax.ws.rs.core.MediaType.APPLICATION_JSON)
	public Response deleteOption(@PathParam("projectkey") String aProjectKey, @PathParam("customfieldid") String aCustomFieldId, @PathParam("id") int aOptionId) {
		final Project tmpProject = projectManager.getProjectObjByKey(aProjectKey);
		final CustomField tmpCustomField = customFieldManager.getCustomFieldObject(aCustomFieldId);
		
		if( !optionValuesManagerUtil.isRelevantProjectSpecificSelectField(tmpProject, tmpCustomField)) {
			log.error("Missing or bad project key or custom field id");
			return Response.status(Response.Status.NOT_FOUND).build();
		}

		if (!authorizationUtil.isJiraAdminOrProjectAdmin(tmpProject)) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}

		// delete only possible for multi select or single select
		if ((tmpCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType) || 
		     (tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSingleSelectCFType)) {
			// The int path id is widened to long to match the Option lookup.
			Option aOption = optionValuesManagerUtil.getOption(tmpProject, tmpCustomField, (long)aOptionId);
			if (aOption == null) {
				log.error("Option id " + aOptionId + " not available for " + tmpCustomField.getId() + " for project " + tmpProject);
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			
			// delete option
			optionValuesManagerUtil.deleteOption(aOption);
		}
		else {
			// Plain project-specific select fields, and any other type, cannot delete options here
			// and get 404.
			log.error("Custom field " + tmpCustomField.getId() + " not of valid custom field type for delete of option");
			return Response.status(Response.Status.NOT_FOUND).build();			
		}
		
		return Response.ok().build();
	}
	
	
	/**
	 * Moves a custom field option to the start, the end or after another option
	 */
	@POST
	@Path("/{projectkey}/{customfieldid}/{id}/move")
	@Produces({javax.ws.rs.core.MediaType.APPLICATION_JSON})
	@Consumes(javax.ws.rs.core.MediaType.APPLICATION_JSON)
	public Response moveOption(@PathParam("projectkey") String aProjectKey, @PathParam("customfieldid") String aCustomFieldId, 
								@PathParam("id") String aOptionId, ProjectSpecificOptionMove aOptionMove) {
		final Project tmpProject = projectManager.getProjectObjByKey(aProjectKey);
		final CustomField tmpCustomField = customFieldManager.getCustomFieldObject(aCustomFieldId);
		
		if( !optionValuesManagerUtil.isRelevantProjectSpecificSelectField(tmpProject, tmpCustomField)) {
			log.error("Missing or bad project key or custom field id");
			return Response.status(Response.Status.NOT_FOUND).build();
		}

		if (!authorizationUtil.isJiraAdminOrProjectAdmin(tmpProject)) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}

		
		// allowed only for multi select or single select
		if ((tmpCustomField.getCustomFieldType() instanceof ProjectSpecificMultiSelectCFType) || 
			(tmpCustomField.getCustomFieldType() instanceof ProjectSpecificSingleSelectCFType)) {
			
			
			@SuppressWarnings("unchecked")
			final Options tmpOptions = optionValuesManagerUtil.getOptions(tmpProject, tmpCustomField);

			Option tmpOption = null;
			try {
				// The id arrives as a String here, so a non-numeric id raises
				// NumberFormatException and gives 404.
				final Long tmpOptionIdLong = new Long(aOptionId);
				tmpOption = optionValuesManagerUtil.getOption(tmpProject, tmpCustomField, tmpOptionIdLong);
				if (tmpOption == null) {
					log.error("Option ID not found " + aOptionId);
					return Response.status(Response.Status.NOT_FOUND).build();
				}
			} catch (NumberFormatException e) {
				log.error("NumberFormatException Option ID is not Long " + aOptionId);
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			
			// First and Last take precedence; "after" is used only when neither position is set.
			if (aOptionMove.position == ProjectSpecificOptionMove.Position.First) {
				tmpOptions.moveToStartSequence(tmpOption);
			}
			else if (aOptionMove.position == ProjectSpecificOptionMove.Position.Last) {
				tmpOptions.moveToLastSequence(tmpOption);
			}
			else if (aOptionMove.after != null) {
				
				// get option ID from the last path segment
				Option tmpAfterOption = null;
				try {
					// Only the text after the last '/' is parsed, so "a/b/42" gives "42"; with no
					// '/' the index is -1 plus 1, which is 0, and the whole string is parsed.
					final String tmpAfterOptionId = aOptionMove.after.substring(aOptionMove.after.lastIndexOf('/')+1);
					final Long tmpAfterOptionIdLong = new Long(tmpAfterOptionId);
					// The reference option must belong to the same project and field, otherwise
					// 404.
					tmpAfterOption = optionValuesManagerUtil.getOption(tmpProject, tmpCustomField, tmpAfterOptionIdLong);
					if (tmpAfterOption == null) {
						log.error("Option ID after not found " + tmpAfterOptionId);
						return Response.status(Response.Status.NOT_FOUND).build();
					}
				} catch (NumberFormatException e) {
					log.error("NumberFormatException Option ID after cannot be transfered into type Long " + aOptionMove.after);
					return Response.status(Response.Status.NOT_FOUND).build();
				} catch (StringIndexOutOfBoundsException e) {
					log.error("StringIndexOutOfBoundsException Option ID after cannot be transfered into type Long " + aOptionMove.after);
					return Response.status(Response.Status.NOT_FOUND).build();
				}
				
				// move option and all after
				Map<Integer, Option> positionsToOptions = new HashMap<Integer, Option>();
				// Moving forward targets the reference option's own sequence, and moving backward
				// targets one past it. For example, an option at 2 placed after one at 5 maps to
				// 5, and an option at 6 placed after one at 3 maps to 4.
				if (tmpOption.getSequence() < tmpAfterOption.getSequence()) {
					positionsToOptions.put(new Integer(tmpAfterOption.getSequence().intValue()), tmpOption);
				}
				else {
					positionsToOptions.put(new Integer(tmpAfterOption.getSequence().intValue()+1), tmpOption);
				}
				
				tmpOptions.moveOptionToPosition(positionsToOptions);
			}
			else {
				// With no position and no "after", only a log entry is written and nothing moves;
				// the method still returns 200 with the option.
				log.error("Unknown move action " + aOptionMove.after);
			}
			
			// The body is the option object fetched before the move, serialized as an option bean.
			return Response.ok(serializerUtil.serializeOption(tmpOption)).build();
		}
		else {
			// Plain project-specific select fields cannot be reordered here and get 404.
			log.error("Custom field " + tmpCustomField.getId() + " not of valid custom field type");
			return Response.status(Response.Status.NOT_FOUND).build();			
		}
	}
	
}
