// Stand-in for Jira: a small host that builds a Jira from a seed file, loads the plug-in from the
// atlassian-plugin.xml on its classpath as Jira does, and serves its REST resources and pages on localhost.
package host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.MultiSelectCFType;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.PackagesResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.ws.rs.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.SystemLogChute;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JiraHost {

    private static int databases;

    private final List<Project> projects = new ArrayList<>();
    private final List<CustomField> customFields = new ArrayList<>();
    private final List<Issue> issues = new ArrayList<>();
    private final Map<String, ApplicationUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, CustomFieldType> fieldTypes = new HashMap<>();
    private final Map<CustomFieldType, String> editTemplates = new HashMap<>();
    private final List<Class<?>> componentClasses = new ArrayList<>();
    private final List<Object> components = new ArrayList<>();
    private final JiraAuthenticationContext authenticationContext = new JiraAuthenticationContext();
    private final ProjectManager projectManager = new ProjectManager(projects);
    private final CustomFieldManager customFieldManager = new CustomFieldManager(customFields);
    private final OptionsManager optionsManager = new OptionsManager();
    private final FieldLayoutManager fieldLayoutManager = new FieldLayoutManager();
    private final PermissionManager permissionManager = new PermissionManager();
    private final GlobalPermissionManager globalPermissionManager = new GlobalPermissionManager();
    private final VelocityEngine velocity = new VelocityEngine();
    private final HttpServer server;
    private final String baseUrl;
    private Condition panelCondition;
    private ContextProvider panelContextProvider;
    private String panelTemplate;
    private Class<?> actionClass;
    private final Map<String, String> actionViews = new HashMap<>();
    private boolean actionForAdministrators;

    public static void main(String[] args) throws Exception {
        JiraHost host = new JiraHost(args[0], Integer.getInteger("jira.port", 2990));
        System.out.println("Jira stand-in serving the plug-in at " + host.getBaseUrl());
    }

    public JiraHost(String seedFile, int port) throws Exception {
        System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/jira";
        velocity.setProperty("resource.loader", "class");
        velocity.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        velocity.setProperty("runtime.log.logsystem.class", SystemLogChute.class.getName());
        velocity.init();
        ComponentAccessor.init(projectManager, customFieldManager);
        // The plug-in's tables live in an in-memory HSQLDB that is lost when the JVM exits, unlike
        // Jira's database, and the text limit is fixed at 32767 characters instead of coming from
        // Jira's settings.
        components.addAll(Arrays.asList(authenticationContext, projectManager, customFieldManager, optionsManager,
                fieldLayoutManager, permissionManager, globalPermissionManager, new SearchService(issues),
                new ActiveObjects("jdbc:hsqldb:mem:jira" + databases++), new PluginLicenseManager(), new I18nResolver(),
                new ApplicationProperties(baseUrl), new GenericConfigManager(), new CustomFieldValuePersister(),
                new TextFieldCharacterLengthValidator(32767), new JiraBaseUrls(), new FeatureManager()));
        List<String[]> seed = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                seed.add(fields);
            }
        }
        seed(seed, "project");
        seed(seed, "user");
        loadPlugin();
        for (String kind : Arrays.asList("field", "context", "hidden", "issue")) {
            seed(seed, kind);
        }
        server.start();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** The host's service or the plug-in's component of that type; a plug-in component is created when first asked for. */
    public <T> T component(Class<T> type) throws Exception {
        for (Object component : components) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        for (Class<?> componentClass : componentClasses) {
            if (type.isAssignableFrom(componentClass)) {
                T component = type.cast(create(componentClass));
                components.add(component);
                return component;
            }
        }
        throw new IllegalStateException("Nothing provides " + type.getName());
    }

    /** Creates a plug-in class, handing its constructor the host's services and the plug-in's components by type. */
    private Object create(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = component(constructor.getParameterTypes()[i]);
        }
        return constructor.newInstance(arguments);
    }

    private Object create(Element element, String attribute) throws Exception {
        return create(Class.forName(element.getAttribute(attribute)));
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            children.add((Element) nodes.item(i));
        }
        return children;
    }

    private static String resource(Element module, String name) {
        for (Element resource : children(module, "resource")) {
            if (resource.getAttribute("name").equals(name)) {
                return resource.getAttribute("location");
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void loadPlugin() throws Exception {
        Element plugin;
        try (InputStream in = JiraHost.class.getResourceAsStream("/atlassian-plugin.xml")) {
            plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        for (Element entity : children(plugin, "entity")) {
            component(ActiveObjects.class).migrate((Class) Class.forName(entity.getTextContent().trim()));
        }
        for (Element componentImport : children(plugin, "component-import")) {
            component(Class.forName(componentImport.getAttribute("interface")));
        }
        for (Element component : children(plugin, "component")) {
            componentClasses.add(Class.forName(component.getAttribute("class")));
        }
        for (Class<?> componentClass : componentClasses) {
            component(componentClass);
        }
        for (Element module : children(plugin, "customfield-type")) {
            CustomFieldType type = (CustomFieldType) create(module, "class");
            type.setKey(plugin.getAttribute("key") + ":" + module.getAttribute("key"));
            fieldTypes.put(type.getKey(), type);
            editTemplates.put(type, resource(module, "edit"));
        }
        for (Element module : children(plugin, "customfield-searcher")) {
            create(module, "class");
        }
        for (Element module : children(plugin, "rest")) {
            DefaultResourceConfig config = new DefaultResourceConfig();
            String restPackage = children(module, "package").get(0).getTextContent().trim();
            for (Class<?> resourceClass : new PackagesResourceConfig(restPackage).getClasses()) {
                if (resourceClass.isAnnotationPresent(Path.class)) {
                    config.getSingletons().add(create(resourceClass));
                }
            }
            config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
            String path = "/jira/rest" + module.getAttribute("path") + "/" + module.getAttribute("version");
            serve(path, ContainerFactory.createContainer(HttpHandler.class, config));
        }
        for (Element module : children(plugin, "web-panel")) {
            // Only the last web-panel module is kept, each one replacing the one before; Jira
            // registers every panel.
            panelContextProvider = (ContextProvider) create(children(module, "context-provider").get(0), "class");
            panelCondition = (Condition) create(children(module, "condition").get(0), "class");
            // Condition and context provider get an empty parameter map, whereas Jira passes the
            // module's param elements.
            panelContextProvider.init(Collections.emptyMap());
            panelCondition.init(Collections.emptyMap());
            panelTemplate = resource(module, "view");
        }
        for (Element webwork : children(plugin, "webwork1")) {
            // Only the last webwork1 module's roles-required decides, and only the value admin
            // restricts the action; Jira applies each module's roles to its own actions.
            actionForAdministrators = webwork.getAttribute("roles-required").equals("admin");
        }
        for (Element action : children(plugin, "action")) {
            actionClass = Class.forName(action.getAttribute("name"));
            for (Element view : children(action, "view")) {
                actionViews.put(view.getAttribute("name"), view.getTextContent().trim().replaceFirst("^/", ""));
            }
        }
        serve("/jira/", this::page);
    }

    /** Serves a context to the seed's users only (HTTP Basic), with the user known to JiraAuthenticationContext. */
    private void serve(String path, HttpHandler handler) {
        // Each request needs HTTP Basic credentials of a seed user; anonymous access, which Jira
        // can allow, is refused.
        server.createContext(path, exchange -> {
            authenticationContext.setLoggedInUser(users.get(exchange.getPrincipal().getUsername()));
            try {
                handler.handle(exchange);
            } finally {
                authenticationContext.setLoggedInUser(null);
            }
        }).setAuthenticator(new BasicAuthenticator("jira") {
            @Override
            public boolean checkCredentials(String username, String password) {
                return password.equals(passwords.get(username));
            }
        });
    }

    private void seed(List<String[]> seed, String kind) {
        for (String[] line : seed) {
            if (line[0].equals(kind)) {
                seedLine(line);
            }
        }
    }

    private void seedLine(String[] line) {
        switch (line[0]) {
            case "project": // project | id | key | name | issue type ids
                List<IssueType> issueTypes = new ArrayList<>();
                for (String issueTypeId : words(line[4])) {
                    issueTypes.add(new IssueType(issueTypeId));
                }
                projects.add(new Project(Long.valueOf(line[1]), line[2], line[3], issueTypes));
                break;
            case "user": // user | name | password | jira-admin or - | projects administered | projects browsed
                ApplicationUser user = new ApplicationUser(line[1]);
                users.put(line[1], user);
                passwords.put(line[1], line[2]);
                if (line[3].equals("jira-admin")) {
                    globalPermissionManager.grantAdminister(user);
                }
                for (String key : words(line[4])) {
                    permissionManager.grant(ProjectPermissions.ADMINISTER_PROJECTS, projectManager.getProjectObjByKey(key), user);
                }
                for (String key : words(line[5])) {
                    permissionManager.grant(ProjectPermissions.BROWSE_PROJECTS, projectManager.getProjectObjByKey(key), user);
                }
                break;
            case "field": // field | id | name | complete key of the type
                customFields.add(new CustomField(Long.valueOf(line[1]), line[2], fieldTypes.get(line[3])));
                break;
            case "context": // context | id | name | field id | global or project keys | options in order, comma separated
                List<Project> contextProjects = new ArrayList<>();
                for (String key : words(line[4].equals("global") ? "" : line[4])) {
                    contextProjects.add(projectManager.getProjectObjByKey(key));
                }
                FieldConfigScheme context = new FieldConfigScheme(Long.valueOf(line[1]), line[2], contextProjects);
                customFieldManager.getCustomFieldObject(line[3]).getConfigurationSchemes().add(context);
                for (String value : values(line[5])) {
                    optionsManager.createOption(context.getOneAndOnlyConfig(), null, Long.MAX_VALUE, value);
                }
                break;
            case "hidden": // hidden | project key | issue type id | field id
                fieldLayoutManager.hideField(projectManager.getProjectObjByKey(line[1]), line[2], line[3]);
                break;
            default: // issue | key | project key | issue type id | field id=value, ...; field id=value, ...
                Project project = projectManager.getProjectObjByKey(line[2]);
                Issue issue = new Issue(line[1], project, new IssueType(line[3]));
                issues.add(issue);
                for (String value : line[4].split(";")) {
                    if (value.contains("=")) {
                        CustomField field = customFieldManager.getCustomFieldObject(value.split("=")[0].trim());
                        setValue(issue, field, values(value.split("=", 2)[1]), false);
                    }
                }
        }
    }

    private static List<String> words(String text) {
        return text.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(text.split("\\s+"));
    }

    private static List<String> values(String text) {
        List<String> values = new ArrayList<>();
        for (String value : text.split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    /** Sets a field's value from texts: option values from the seed, option ids from the edit form. */
    private void setValue(Issue issue, CustomField field, List<String> texts, boolean byId) {
        CustomFieldType type = field.getCustomFieldType();
        if (!(type instanceof SelectCFType) && !(type instanceof MultiSelectCFType)) {
            // Values of other field types are stored as the first text, or null, without
            // conversion; Jira converts them through the field type.
            issue.setCustomFieldValue(field, texts.isEmpty() ? null : texts.get(0));
            return;
        }
        Options options = optionsManager.getOptions(field.getRelevantConfig(issue));
        List<Option> selected = new ArrayList<>();
        for (String text : texts) {
            Option option = byId ? options.getOptionById(Long.valueOf(text)) : options.getOptionForValue(text, null);
            if (option != null) {
                selected.add(option);
            }
        }
        issue.setCustomFieldValue(field, type instanceof MultiSelectCFType ? selected : selected.isEmpty() ? null : selected.get(0));
    }

    private String render(String template, Map<String, Object> parameters) {
        StringWriter out = new StringWriter();
        velocity.mergeTemplate(template, "UTF-8", new VelocityContext(new HashMap<>(parameters)), out);
        return out.toString();
    }

    /** The pages: a project's page with its statistics panel, the admin action, and an issue's edit view. */
    private void page(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> parameters = parameters(exchange.getRequestURI().getRawQuery());
            ApplicationUser user = authenticationContext.getLoggedInUser();
            Project project = path.startsWith("/jira/browse/") ? projectManager.getProjectObjByKey(path.substring(13)) : null;
            Issue issue = issue(parameters);
            if (project != null && permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user)) {
                Map<String, Object> context = new HashMap<>();
                context.put("project", project);
                String panel = panelCondition.shouldDisplay(context) ? render(panelTemplate, panelContextProvider.getContextMap(context)) : "";
                respond(exchange, 200, "<h1>" + project.getName() + " (" + project.getKey() + ")</h1>\n" + panel);
            } else if (path.equals("/jira/secure/admin/BatchCreateContexts.jspa")) {
                if (actionForAdministrators && !globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user)) {
                    respond(exchange, 403, "Only Jira administrators may open this page.");
                    return;
                }
                JiraWebActionSupport action = (JiraWebActionSupport) create(actionClass);
                Map<String, Object> context = new HashMap<>();
                context.put("action", action);
                context.put("baseurl", baseUrl);
                respond(exchange, 200, render(actionViews.get(action.execute()), context));
            } else if (path.equals("/jira/secure/EditIssue.jspa") && issue != null) {
                editIssue(exchange, issue);
            } else {
                respond(exchange, 404, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            respond(exchange, 500, String.valueOf(e));
        }
    }

    private Issue issue(Map<String, List<String>> parameters) {
        for (Issue issue : issues) {
            if (issue.getKey().equals(first(parameters.get("key")))) {
                return issue;
            }
        }
        return null;
    }

    /** The edit view of the issue's fields of the plug-in's types; a POST validates and stores the values first. */
    private void editIssue(HttpExchange exchange, Issue issue) throws IOException {
        Project project = issue.getProjectObject();
        if (!permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, authenticationContext.getLoggedInUser())) {
            respond(exchange, 403, "You may not browse " + project.getKey() + ".");
            return;
        }
        ErrorCollection errors = new ErrorCollection();
        List<CustomField> fields = editableFields(issue);
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, List<String>> form = parameters(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            for (CustomField field : fields) {
                List<String> texts = new ArrayList<>(form.getOrDefault(field.getId(), Collections.emptyList()));
                texts.removeAll(Arrays.asList("", "-1"));
                field.getCustomFieldType().validateFromParams(new CustomFieldParams(texts), errors, field.getRelevantConfig(issue));
                if (!errors.hasAnyErrors()) {
                    setValue(issue, field, texts, true);
                }
            }
        }
        StringBuilder html = new StringBuilder("<h1>Edit " + issue.getKey() + "</h1>\n");
        for (String error : errors.getErrorMessages()) {
            html.append("<p class=\"error\">").append(error).append("</p>\n");
        }
        html.append("<form method=\"post\" action=\"?key=").append(issue.getKey()).append("\">\n");
        for (CustomField field : fields) {
            // The field layout item is passed as null here; Jira hands the field's layout item to
            // the type.
            Map<String, Object> parameters = new HashMap<>(field.getCustomFieldType().getVelocityParameters(issue, field, null));
            Object value = issue.getCustomFieldValue(field);
            parameters.put("customField", field);
            parameters.put("issue", issue);
            parameters.put("value", value instanceof Option ? String.valueOf(((Option) value).getOptionId()) : value);
            if (value instanceof Collection) {
                List<String> ids = new ArrayList<>();
                for (Object option : (Collection<?>) value) {
                    ids.add(String.valueOf(((Option) option).getOptionId()));
                }
                parameters.put("value", ids);
            }
            html.append("<label for=\"").append(field.getId()).append("\">").append(field.getName()).append("</label>\n")
                    .append(render(editTemplates.get(field.getCustomFieldType()), parameters)).append("<br>\n");
        }
        respond(exchange, errors.hasAnyErrors() ? 400 : 200, html.append("<button>Update</button>\n</form>").toString());
    }

    /** The fields of the plug-in's types in scope for the issue's project and not hidden for its issue type. */
    private List<CustomField> editableFields(Issue issue) {
        List<CustomField> fields = new ArrayList<>();
        for (CustomField field : customFields) {
            // Jira's edit view also lists fields of its built-in types; here they are left out.
            if (editTemplates.containsKey(field.getCustomFieldType()) && field.getRelevantConfig(issue) != null
                    && !fieldLayoutManager.getFieldLayout(issue.getProjectObject(), issue.getIssueType().getId()).isFieldHidden(field.getId())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static Map<String, List<String>> parameters(String query) throws java.io.UnsupportedEncodingException {
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            parameters.computeIfAbsent(URLDecoder.decode(nameAndValue[0], "UTF-8"), name -> new ArrayList<>())
                    .add(nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
        }
        return parameters;
    }

    private static String first(List<String> values) {
        return values == null ? null : values.get(0);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Jira</title></head><body>\n" + body
                + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
