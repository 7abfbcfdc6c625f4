/*
 * Builds the menu model: a top-level list plus a map from each category name to its own list,
 * where every entry is a FormInfo, a category name string, or null for a spacer. Only forms that
 * can be accessed and are not in the "Invisible" category are used. If MenuLayout.xml is indexed,
 * its Form, Category and Spacer elements set the order and nesting; otherwise forms are grouped by
 * category and sorted by name. getInstance loads once and caches the result; the accessors and
 * load lock on the instance.
 */
package app.resources3;

import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import app.resources2.FormCache;
import app.resources2.FormInfo;
import app.services.logging.LogSeverity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ItemRepository {

    /**
     * Raw list that mixes FormInfo objects, category name strings and null spacer entries.
     */
    public List items;
    public Map<String, List> categories;

    public static ItemRepository instance;
    /**
     * The instance is stored only after load returns, so an IOException reaches the caller and the
     * next call tries again.
     */
    public static synchronized ItemRepository getInstance() throws IOException {

        if(instance == null) {
            ItemRepository repository = new ItemRepository();
            repository.load();
            instance = repository;
        }

        return instance;
    }


    /**
     * Walks one level of layout elements and recurses into each Category, appending to whichever
     * list it is given.
     */
    public final void parseNodes(NodeList nodes, List items, List<FormInfo> allFormInfos, Set<String> formNames)
    {
        for(int j=0; j<nodes.getLength(); j++)
        {
            Node node = nodes.item(j);
            if(node instanceof Element)
            {
                Element element = (Element)node;
                if(element.getTagName().equals("Form"))
                {
                    for (FormInfo formInfo: allFormInfos) {
                        // Case-insensitive match on the name attribute where the first match wins;
                        // a Form element naming no accessible form adds nothing.
                        if(formInfo.name.equalsIgnoreCase(element.getAttribute("name")))
                        {
                            element.getAttribute("name");
                            items.add(formInfo);
                            formNames.add(formInfo.name.toLowerCase());
                            if(element.hasAttribute("displayName"))
                                formInfo.title = element.getAttribute("displayName");
                            break;
                        }
                    }
                }
                else if(element.getTagName().equals("Category"))
                {
                    String category = element.getAttribute("name");
                    // The category name goes into the parent list, and its children fill the
                    // category's own list; a repeated Category name adds its children to the same
                    // list but puts the name in the parent twice.
                    items.add(category);
                    if(!categories.containsKey(category))
                        categories.put(category, new ArrayList());
                    parseNodes(element.getChildNodes(), categories.get(category), allFormInfos,formNames);
                }
                else if(element.getTagName().equals("Spacer"))
                    items.add(null);
            }
        }
    }


    public void load() throws IOException {

        synchronized (this) {

            // Both collections are replaced before being filled, so a second call to load rebuilds
            // the menu from scratch.
            items = new ArrayList();
            categories = new HashMap<>();
            ArrayList<FormInfo> fis = new ArrayList<>();
            for (FormInfo formInfo : FormCache.instance.getAllFormDetails()) {
                if (formInfo.canAccess && !formInfo.category.equalsIgnoreCase("Invisible")) {
                    fis.add(formInfo);
                }
            }
            //use layout file if present
            TreeSet<String> formNames = new TreeSet<>();
            if (ResourceFileManager.isIndexed("MenuLayout.xml")) {
                File layout = ResourceFileManager.getResourceFile("MenuLayout.xml");
                InputStream layoutStream = new FileInputStream(layout);

                try {

                    DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document document = documentBuilder.parse(layoutStream);

                    Node root = document.getFirstChild();
                    parseNodes(root.getChildNodes(), items, fis, formNames);
                } catch (Exception e) {
                    FileLogger.log(null, LogSeverity.Error, "Error loading menu layout XML: " + e.getMessage(), null);
                } finally {
                    // Closes the stream on every path, including a parse failure.
                    layoutStream.close();
                }
            } else {
                ArrayList<FormInfo> orpans = new ArrayList<FormInfo>();
                for (FormInfo formInfo : FormCache.instance.getAllFormDetails()) {
                    if (formInfo.canAccess && !formInfo.category.equalsIgnoreCase("Invisible")) {
                        orpans.add(formInfo);
                    }
                }

                HashMap<String, List<FormInfo>> categorizedForms = new HashMap<String, List<FormInfo>>();
                for (FormInfo formInfo : orpans) {
                    if (formNames.contains(formInfo.name.toLowerCase()))
                        continue;

                    String category = formInfo.category;
                    if (!categorizedForms.containsKey(category))
                        categorizedForms.put(category, new ArrayList<FormInfo>());
                    categorizedForms.get(category).add(formInfo);
                }

                ArrayList<String> sortingStuff = new ArrayList<String>();
                for (String category : categorizedForms.keySet()) {
                    List<FormInfo> categoryFormInfos = categorizedForms.get(category);
                    Collections.sort(categoryFormInfos, new NameComparator(this));
                    // Forms with an empty category go straight into the top-level list, sorted
                    // among themselves. For example, A and C with no category and B in "Repairs"
                    // give items [A, C, "Repairs"] and categories {Repairs: [B]}.
                    if (category.equals(""))
                        items.addAll(categoryFormInfos);
                    else {
                        if (!categories.containsKey(category)) {
                            categories.put(category, new ArrayList());
                            // Collects each category name once so that the names can be sorted
                            // before being added to the top level.
                            sortingStuff.add(category);
                        }
                        List list = categories.get(category);
                        list.addAll(categoryFormInfos);
                    }
                }
                // NameComparator compares plain strings too, so category names sort
                // case-insensitively.
                Collections.sort(sortingStuff, new NameComparator(this));

                // Category names follow the uncategorised forms in the top-level list.
                items.addAll(sortingStuff);

                for (String category : categories.keySet()) {
                    List item = categories.get(category);
                    if (item.size() == 0)
                        items.remove(category);
                }
            }
        }
    }

    public List getItems()
    {
        synchronized (this) {
            // Returns the live list, not a copy, so callers see a later load only if they fetch it
            // again.
            return items;
        }
    }

    public List getCategoryItems(String categoryName)
    {
        synchronized (this) {
            // Returns null for a name that has no category list.
            return categories.get(categoryName);
        }
    }

}
