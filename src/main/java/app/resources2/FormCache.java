/*
 * Keeps an in-memory index of form definition files, mapping a key taken from each file name to
 * the form's parsed header details and the file's version string, and loads full form definitions
 * on demand. getAllFormDetails builds the index under the shared lock when it is null, by listing
 * the resource directory and pull-parsing each file's Form element. Later calls return snapshots
 * until clearCache drops the index. The index is also saved to and merged back from shared
 * preferences as JSON. Each form's canAccess flag is computed from the current credentials'
 * permissions, and changes reach FormListListener implementations through the FormListHandler
 * dispatcher, where a null list means cleared.
 */
package app.resources2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.renvaro.business.forms.exceptions.UnknownFormException;

import app.auth.account.AccountCredentials;
import app.auth.account.CredentialsManager;
import app.deploy.UpdateResult;
import app.deploy.UpdateResultListener;
import app.dialog.BaseApplication;
import app.discovery.SettingsStore;
import app.form.model.Form;
import app.form.model.FormSource;
import app.identity.Permission;
import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import com.crashlytics.android.Crashlytics;
import app.services.logging.LogSeverity;
import app.signature.Uuids;
import app.signature.ChangeEvent;
import app.signature.Pair;
import app.signature.PatternFileFilter;
import app.util.AppFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FormCache implements UpdateResultListener, ValidationListener {

    /**
     * Process-wide cache set by initialize. getInstance returns null until then, and each
     * initialize call replaces it with a new cache, which also registers itself with the
     * credentials manager.
     */
    public static FormCache instance = null;
    
    /**
     * Only hasFormFile reads this field. Listing and by-id loading spell ".htmlform" out, so
     * changing it here changes only index lookups.
     */
    public String fileExtension = ".htmlform";

    public EmptyBase environment;

    /**
     * Names added through addKnownForm. isFormAccessible grants these before looking at
     * credentials at all.
     */
    public Set<String> knownFormNames = new HashSet<String>();

    /**
     * Maps a file-name key to a pair of parsed FormInfo and file version. Null means not built
     * yet, which getAllFormDetails takes as the signal to rebuild from the files.
     */
    public HashMap<String, Pair<FormInfo, String>> cachedForms = null;
    /**
     * Guards cachedForms and the build. getAllFormDetails re-enters it from loadFromPreferences,
     * which Java monitors allow on the same thread.
     */
    public final Object lock = new Object();
    /**
     * Delivers ChangeEvents to FormListListener objects: a null value becomes onFormsCleared, and
     * a list becomes onFormsLoaded.
     */
    public final FormListHandler dispatcher = new FormListHandler();

    /**
     * Adds this cache to the credentials manager's listener list, so every constructed cache stays
     * registered there.
     */
    public FormCache(EmptyBase environment) {
        this.environment = environment;
        CredentialsManager.instance.listeners.listeners.add(this);
    }

    public static void initialize(EmptyBase environment) {
        instance = new FormCache(environment);
    }

    public static FormCache getInstance() {
        return instance;
    }

    /**
     * Loads a form from a definition file.
     * @param formName Name of the form to be loaded
     * @return A form (or subclass of form) of the specified type
     * @throws UnknownFormException Invalid form name
     * @throws IOException Error loading file
     */
    public FormSource loadFormDefinition(String formName) throws UnknownFormException, IOException {
        // List the form definition files; the result is not used here.
        listFormFiles();
        
        // The elapsed time logged in the finally block counts from here, so it includes building
        // the form index whenever getAllFormDetails has to parse the files.
        long start = System.currentTimeMillis();
        
        // Names are matched with exact, case-sensitive equals against the parsed header names. A
        // name with no matching entry falls through to the unknown-type error at the end.
        for (FormInfo formName2Info : getAllFormDetails()) {
            if (!formName.equals(formName2Info.name))
                continue;

            /* Read up to the end of the script, then keep only
             * the part from <Form till </Form>.
             */
                
            BufferedReader in = new BufferedReader(new FileReader(formName2Info.file));
            
            String line;
            StringBuilder b = new StringBuilder();
            try 
            {
                // Lines are joined without newlines, and reading stops after the first line
                // containing </script>, so the Form element has to start before or on that line. A
                // file without </script> is read to its end.
                while ((line = in.readLine()) != null) {
                    b.append(line);
                    if (line.contains("</script>"))
                        break;
                }
    
                // If no "<Form" was read, no form definition can be cut out, and the form is
                // reported as unknown.
                int formStart = b.indexOf("<Form");
                if (formStart < 0)
                    throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, formName));
                String x = b.substring(formStart);  
                // Cuts just past the first </Form> that follows the start, dropping anything after
                // it on the same joined text.
                x = x.substring(0, x.indexOf("</Form>") + "</Form>".length());
                
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                // With namespaces off and no validation, element names are taken exactly as
                // written and no schema or DTD is checked.
                domFactory.setNamespaceAware(false);
                domFactory.setValidating(false);
    
                DocumentBuilder builder = domFactory.newDocumentBuilder();
    
                // Malformed XML surfaces as SAXException, which the catch blocks below rethrow as
                // UnknownFormException with the cause attached.
                Document doc = builder.parse(new InputSource(new StringReader(x)));
    
                if (formName.compareToIgnoreCase(formName) == 0) {
                    Form form = new Form();
                    // Load the form from the definition
                    form.load(doc);
                    return form;
                }
    
            } catch (ParserConfigurationException e) {
                throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, formName), e);
            } catch (SAXException e) {
                throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, formName), e);
            } catch (IOException e) {
                throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, formName), e);
            } finally {
                // Runs on return and on every exception, so the time is logged and the reader
                // closed even when the form is rejected.
                Long x = System.currentTimeMillis() - start;
                FileLogger.log(null, 
                        LogSeverity.Information, 
                        "Time in getFormDefinitionFromName():  "+x.toString(), 
                        null);
                
                in.close();
            }
            
        }

        throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_form_type_unknown, formName));
    }

    public String getFormNameById(UUID formId) throws UnknownFormException {
        // Returns the localized unknown-type text when the resource index has no file for this id.
        // Otherwise it takes the name from a cache entry keyed by the id's text, or else loads and
        // parses the full definition, which is not added to the cache.
        if (hasFormFile(formId)) {
            if (cachedForms != null && cachedForms.containsKey(formId.toString())) {
                return cachedForms.get(formId.toString()).first.name;
            } else {
                return ((Form) loadFormDefinitionById(formId)).name;
            }
        } else {
            return BaseApplication.appContext.getString(StringIds.business_unknown_form_type);
        }
    }

    /**
     * Get a new list of the form definition files.
     * @return A new list of the form files.
     */
    public final List<File> listFormFiles() {

        // Match any file with the form definition extension.
        ArrayList<File> retVal = new ArrayList<File>();
        // listFiles gives null when the directory is missing or cannot be read. That case is
        // logged and yields an empty list rather than null.
        File[] files = ResourceFileManager.getResourcesDir().listFiles(new PatternFileFilter("*.htmlform"));
        if (files != null)
        {
            for (File file : files) {
                retVal.add(file);
            }
        }
        else
        {
            Log.e("ReferenceData", "Failed to find any form defs in directory: " + ResourceFileManager.getResourcesDir());
        }
        
        return retVal;
    }

    public void reloadFromPreferences() {
        // Goes through the static instance rather than this object, so it acts on whichever cache
        // initialize set last.
        FormCache.getInstance().loadFromPreferences();
    }

    /**
     * Clear the cached form details, in memory and in the preferences.
     */
    public void clearCache() {

        // With cachedForms null under the lock, the next getAllFormDetails rebuilds from the
        // files. commit writes the removal synchronously before the lock is released.
        synchronized (lock) {
            // Clear all cached data.
            cachedForms = null;

            Context context = BaseApplication.appContext;
            SharedPreferences sharedPreferences = context.getSharedPreferences("appcache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("CachedFormDetails");
            editor.commit();
        }
    }

    public final void loadFromPreferences() {
        Context context = BaseApplication.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("appcache", Context.MODE_PRIVATE);
        // Read before the rebuild below. getAllFormDetails saves its own result under this same
        // key, so reading first is what lets the earlier stored entries be merged back in.
        String details = sharedPreferences.getString("CachedFormDetails", null);
        
        // Prefetch the listing to make sure we have a cache list.
        synchronized (lock) {
            if (cachedForms == null) {
                try 
                {
                    // The merge below needs the map to exist. Any exception here is only printed,
                    // and the method carries on.
                    getAllFormDetails();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
    
            // After onResult, clearCache has already removed this key, so details is null and the
            // cache holds only what the file scan produced.
            if (details != null) {
                try {
                    // Load the stored form details into the cache.
                    List<FormInfo> formDetails = FormInfo.fromJson(details);
                    for (FormInfo formDetail : formDetails) 
                    {
                        // Stored entries never replace ones just parsed under the same key, and
                        // are skipped when the form file is gone. Their version comes from the
                        // stored filenameVersion.
                        if (cachedForms.containsKey(formDetail.id.toString()) || !hasFormFile(formDetail.id))
                            continue;
                        cachedForms.put(formDetail.id.toString(), new Pair<FormInfo, String>(formDetail, formDetail.filenameVersion));
                    }
                    // Listeners receive a cleared event, because notifyListeners always sends a
                    // null list.
                    notifyListeners();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void saveToPreferences() {
        Context context = BaseApplication.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("appcache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        synchronized (lock)
        {
            try 
            {                
                // Only the FormInfo halves are stored. On load, the version half is restored from
                // each FormInfo's filenameVersion, which parseFormDetails sets to the same string.
                ArrayList<FormInfo> allFormDetails = new ArrayList<FormInfo>(cachedForms.size());
                for (Pair<FormInfo, String> x : cachedForms.values()) 
                {
                     allFormDetails.add(x.first);
                }
                String details = FormInfo.toJson(allFormDetails);
                editor.putString("CachedFormDetails", details);
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // Sent after the lock is released here, but when getAllFormDetails calls this it still
        // holds the lock. The event goes out on another thread either way.
        notifyListeners();
    }
    
    public final void refreshFormStatuses()
    {        
        synchronized (lock)
        {
            // Nothing has been built, so there is nothing to update and no event is sent.
            if (cachedForms == null)
                return;
         
            Iterator<Pair<FormInfo, String>> i = cachedForms.values().iterator();
            while (i.hasNext()) 
         {
            Pair<FormInfo, String> x = i.next();
            // These are the same FormInfo objects that snapshotFormDetails hands out, so callers
            // holding a snapshot see the new flag too.
            x.first.canAccess = isFormAccessible(x.first.name);
         }
         notifyListeners();
        }
    }
    
    public void addKnownForm(String name)
    {
        knownFormNames.add(name);
    }
    
    public final void notifyListeners()
    {
     // Dispatch runs on a new thread, so callers holding the lock do not wait on listeners, and
     // its order relative to the events getAllFormDetails dispatches directly is not fixed.
     new Thread()
     {
      @Override
      public void run()
      {
       // Inside the anonymous Thread, this is the thread object, so the thread becomes the event
       // source. The null value makes each listener's onFormsCleared run.
       dispatcher.dispatch(new ChangeEvent<List<FormInfo>>(this, null));
      }
      
     }.start();
    }
        
    public boolean hasFormFile(UUID formId) {
        // Asks the resource index for a file named with the id text plus fileExtension. No
        // directory listing or parsing is involved.
        return ResourceFileManager.isIndexed(formId.toString() + fileExtension);
    }
    
    /**
     * Reads only the header: the Form element's attributes and any Usage child. cachedForms must
     * already exist, because the result is stored there under formFileKey.
     */
    public final FormInfo parseFormDetails(File formFile, String formFileKey, String formFileVersion) throws XmlPullParserException
    {
        try
        {
         XmlPullParser parser;
            try {
                // Parse the file for its detail
                StringBuilder builder = new StringBuilder();
                // When no line starts with <Form, the builder stays empty and the require call
                // below fails.
                readFormXml(formFile, builder);
    
                parser = Xml.newPullParser();
    
                parser.setInput(new StringReader(builder.toString()));
                parser.next(); // Move to the root element.
                // require throws XmlPullParserException unless the current event is a start tag
                // named Form, so a file whose Form element was not found is rejected here.
                parser.require(XmlPullParser.START_TAG, null, "Form");
            } catch (IOException e) {
                throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, formFile), e);
            }

            FormInfo formInfo = new FormInfo();
    
            // A missing id attribute gives null, which UUID.fromString rejects with an unchecked
            // exception. getAllFormDetails catches that and skips this file.
            UUID id = UUID.fromString(parser.getAttributeValue(null, "id"));
            formInfo.id = id != null ? id : Uuids.EMPTY;
            formInfo.name = parser.getAttributeValue(null, "name");
            // Integer.valueOf throws NumberFormatException for a missing or non-integer version
            // such as "2.1", which again skips the file.
            formInfo.numericVersion = Integer.valueOf(parser.getAttributeValue(null, "version"));
            formInfo.category = parser.getAttributeValue(null, "category");
            // Only "true", in any letter case, gives true; a missing attribute gives false.
            formInfo.showCreationDate = Boolean.parseBoolean(parser.getAttributeValue(null, "showCreationDate"));
            formInfo.file = formFile;
    
            // Read the whole document; a "Usage" tag tells whether this can be used unscheduled
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT)
                    break;
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Usage")) {
                    // Boolean.valueOf follows the same rule. If several Usage tags appear, the
                    // last one wins, and with none the field is not set here.
                    formInfo.allowUnscheduled = Boolean.valueOf(parser.getAttributeValue(null, "unscheduled"));
                }
            }
    
            
            formInfo.canAccess = isFormAccessible(formInfo.name);
            // Stored on the FormInfo so that the saved JSON can rebuild the version half of the
            // cache pair.
            formInfo.filenameVersion = formFileVersion;

            synchronized (lock) {
                // Replaces any existing entry under this key, so the latest parse wins.
                cachedForms.put(formFileKey, new Pair<FormInfo, String>(formInfo, formFileVersion));
            }
            
            return formInfo;
        } catch (Throwable t) {
            // Pass on checked exceptions that this method does not declare.
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Returns a new list, but of the same FormInfo objects the cache holds. It needs cachedForms
     * to be built.
     */
    public final List<FormInfo> snapshotFormDetails()
    {
        synchronized (lock)
        {
            List<FormInfo> details = new ArrayList<FormInfo>();
            for (Pair<FormInfo, String> x : cachedForms.values()) 
            {
                details.add(x.first);
            }
            return details;
        }
    }
    
    /**
     * Checks in order: known names are allowed, the localized unknown-type text is refused, and
     * missing credentials are refused. Next it tests the form's own permission, then the blanket
     * all-forms permission for Access permissions on Form- resources, and finally the administer
     * permission.
     */
    public boolean isFormAccessible(String formName)
    {
        if (knownFormNames.contains(formName))
            return true;
        
        // This is the text getFormNameById returns for ids without a file, so such entries never
        // count as accessible.
        if (formName.equals(BaseApplication.appContext.getString(StringIds.business_unknown_form_type)))
            return false;

        AccountCredentials credentials = CredentialsManager.instance.credentials;
        if (credentials == null)
            return false;
        
        Permission permission = AccessPermissions.formPermission(formName);
        boolean right = credentials.permissions.contains(permission);
        if (!right)
        {
            // See if they have a blanket 'Access' permission.
            if ("Access".equals(permission.action) &&
                permission.resource.startsWith("Form-"))
            {
                   right = credentials.permissions.contains(AccessPermissions.accessAllForms);
            }
        }
        // The administer permission grants every form. The check is skipped when the form's own
        // permission is already that one, since it was tested above.
        if (!right && !permission.equals(AccessPermissions.administerPermission)) {
            right = credentials.permissions.contains(AccessPermissions.administerPermission);
        }
        
        return right;
    }
    
    /**
     * Reads the lines from the opening <Form tag up to the closing </Form tag
     * of the file into the builder.
     */
    public final void readFormXml(File formFile, StringBuilder builder) throws UnknownFormException
    {
        FileReader fileReader = null;
        BufferedReader in = null;
        try 
        {
            fileReader = new FileReader(formFile);
            in = new BufferedReader(fileReader);
            
            String line;
            // Leading whitespace is ignored when looking for the start line. A file with no such
            // line leaves the builder unchanged.
            do
            {
                line = in.readLine();
            } while (line != null && !line.trim().startsWith("<Form"));
            
            // The end test is applied only to lines after the start line. So a form that opens and
            // closes on one line keeps reading until a later line starting with </Form or the end
            // of the file.
            if (line != null)
            {
                builder.append(line);
                // The end test trims the line like the start test, so an indented "</Form" also
                // stops reading. Lines are joined without newlines.
                do 
                {
                    line = in.readLine();
                    if (line == null)
                        break;
                    builder.append(line);
                } while (!line.trim().startsWith("</Form"));
            }
        } catch (FileNotFoundException e) {
            throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, formFile), e);
        } catch (IOException e) {
            throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, formFile), e);
        } finally 
        {
            // Both readers are closed, and any close failure is swallowed, so a close error never
            // replaces the exception thrown above.
            if (in != null)
                try { in.close(); } catch (Throwable t) {}
            if (fileReader != null)
                try { fileReader.close(); } catch (Throwable t) {}
        }
    }
    
    /**
     * Returns the details read by this call, in directory listing order, or a snapshot when the
     * cache already exists. The first caller does all the parsing while others wait on the lock.
     */
    public List<FormInfo> getAllFormDetails() {
        List<FormInfo> formDetails = new ArrayList<FormInfo>();

        FileLogger.log(null, LogSeverity.Information, "*** getAllFormDetails: log 100 ***", null);
        
        // Return a snapshot if the cache has already been built; otherwise build it
        // while holding the lock.
        synchronized (lock) 
        {
            if (cachedForms != null)
                return snapshotFormDetails();
            cachedForms = new HashMap<String, Pair<FormInfo, String>>();
            
            // Sent synchronously with a null list while the lock is held, so listeners get
            // onFormsCleared before any file is parsed.
            dispatcher.dispatch(new ChangeEvent<List<FormInfo>>(this, null));
        
            // Find all the files and populate the cache.
            List<File> files = listFormFiles();
            
            List<String> formFileKeysFound = new ArrayList<String>();
            // For each file, load its metadata.
            for (File file : files) {
                String name = file.getName();
                name = AppFiles.stripExtension(name);
                // The key comes from the file name through AppFiles.stripExtension and then
                // AppFiles.substringBefore on ".". Lookups by id elsewhere use the id's text, so
                // only keys equal to it are found there.
                name = AppFiles.substringBefore(name, ".");
                
                String formFileKey = name;
                // Compared below with the version half of an existing entry, to decide whether the
                // header must be parsed again.
                String formFileVersion = ResourceFileManager.getVersion(file.getName());
                

                formFileKeysFound.add(formFileKey);
                
                try 
                {
                    FormInfo formInfo = null;
                    
                    // See if we have a cached version.
                    if (cachedForms.containsKey(formFileKey.toString()))
                    {
                        Pair<FormInfo, String> x = cachedForms.get(formFileKey);
                        if (x.second.equals(formFileVersion))
                        {
                            formInfo = x.first;
                            // Update accessibility.
                            formInfo.canAccess = isFormAccessible(formInfo.name);
                        }
                        else
                        {
                            // We have a record of it but the file has been updated- parse it again.
                            formInfo = parseFormDetails(file, formFileKey, formFileVersion);
                        }
                    }
                    else
                    {
                        formInfo = parseFormDetails(file, formFileKey, formFileVersion);
                    }
        
                    formDetails.add(formInfo);
                }
                catch (XmlPullParserException | RuntimeException e)
                {
                    // Exceptions are reported only when the flag is present and true; a null flag
                    // counts as off.
                    Boolean crash = SettingsStore.FeatureFlags.getCrashReportsEnabled();
                    if (crash != null && crash) 
                    {
                        Crashlytics.logException(e);
                    }

                    // XmlPullParserException and unchecked exceptions skip only this form. Any
                    // other throwable ends the whole build and leaves cachedForms non-null,
                    // holding only the entries added so far.
                    Log.e("ReferenceData", "Failed to load form: " + file + " - will attempt remaining forms");
                }
            }
            
            // Remove unused forms from cache.
            Iterator<String> i = cachedForms.keySet().iterator();
            while (i.hasNext())
            {
                String x =  i.next();
                if (!formFileKeysFound.contains(x))
                    i.remove();
            }
            
            // Persisted while the lock is still held, which also schedules a cleared event on
            // another thread.
            saveToPreferences();

            // Notify our form listeners that a new list is ready.
            dispatcher.dispatch(new ChangeEvent<List<FormInfo>>(this, snapshotFormDetails()));
            
            // This list can hold one FormInfo twice where keys repeated, while the cache and the
            // dispatched snapshot hold one per key.
            return formDetails;
        }
    }

    @Override
    public void onResult(UpdateResult event) {
        // Runs on a new thread. clearCache removes the stored details first, so
        // loadFromPreferences then finds none and rebuilds purely from the files on disk.
        new Thread()
        {
         @Override
         public void run()
         {
          FormCache.this.clearCache();
          FormCache.this.loadFromPreferences();
         }
         
        }.start();
    }

    @Override
    public void onValidation(ValidationStatus validationStatus) {
        // Recomputes canAccess for every cached form after credentials change, on its own thread:
        // the credentials manager calls here holding its lock, which a form load holding the
        // cache's lock may be waiting for (through the task queue's form listener).
        new Thread(this::refreshFormStatuses).start();
    }
    
    /**
     * Loads the full definition for one id straight from its resource file, without reading or
     * filling cachedForms. It reads and cuts the text like loadFormDefinition but uses the parser
     * factory's defaults.
     */
    public FormSource loadFormDefinitionById(UUID formId) {
        try {
            File file = null;

            try {
                file = ResourceFileManager.findResourceFile(formId.toString() + ".htmlform");
            } catch (FileNotFoundException e) {
                // A missing resource file becomes an UnknownFormException with the not-found text
                // and no cause.
                throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_form_definition_not_found, formId));
            }
            
            FileLogger.log(null, LogSeverity.Information, "Loading form definition for " + file, null);
            
            BufferedReader in = new BufferedReader(new FileReader(file));

            String line;
            StringBuilder b = new StringBuilder();
            try 
            {
                while ((line = in.readLine()) != null) {
                    b.append(line);
                    if (line.contains("</script>"))
                        break;
                }

                int formStart = b.indexOf("<Form");
                if (formStart < 0)
                    throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, file));
                String x = b.substring(formStart);  
                x = x.substring(0, x.indexOf("</Form>") + "</Form>".length());

                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                Document doc = builder.parse(new InputSource(new StringReader(x)));
                Form form = new Form();
                form.load(doc);
                return form;
            } catch (ParserConfigurationException e) {
                throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, file), e);
            } catch (SAXException e) {
                throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, file), e);
            } catch (IOException e) {
                throw new UnknownFormException(BaseApplication.appContext.getString(StringIds.business_error_loading_form_definition_from_file, file), e);
            } finally {
                in.close();
                FileLogger.log(null, LogSeverity.Information, "Done loading form definition for " + file, null);
            }
        } catch (Throwable t) {
            // Pass on checked exceptions that this method does not declare.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
