/*
 * Holds form metadata read from the attributes of a DOM document's first Form element, plus
 * optional lists of name fields and key fields read from its NameFields and KeyFields children.
 * load drives the whole read and hands name fields to readNameFields. Each list is only filled
 * when a caller set it to a non-null list before load, so the lists double as switches. The Form
 * element that was read is kept in element.
 */
package app.form.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Metadata describing a Form
 */
public class Form implements FormSource
{
    public String name;
    public int version;
    public UUID id;

    public boolean tasksNotSubmittable;

    public boolean useCustomCompletionMessage;
    public String customCompletionMessage;

    public List<String> nameFields;
    public List<KeyField> keyFields;

    /**
     * The Form element the metadata was read from.
     */
    public Element element;

    /**
     * Reads the attributes of the document's first Form element into this model.
     * Name and key fields are only read when their lists are already set.
     */
    public void load(Document doc) {
        // getElementsByTagName searches the whole document in document order. item(0) gives null
        // when no Form element exists, and then load changes nothing but element.
        NodeList nodes = doc.getElementsByTagName("Form");
        element = ((Element) nodes.item(0));
        if (element != null) {
            String id;
            // A missing id attribute yields an empty string and keeps the current id; a malformed
            // one makes UUID.fromString throw IllegalArgumentException.
            if (!(id = element.getAttribute("id")).isEmpty()) {
                this.id = UUID.fromString(id);
            }

            String name;
            // getAttribute returns an empty string for a missing attribute, so name becomes empty
            // rather than staying unchanged.
            if ((name = element.getAttribute("name")) != null) {
                this.name = name;
            }

            String version;
            if (!(version = element.getAttribute("version")).isEmpty()) {
                // A non-numeric version such as 1.2 makes parseInt throw NumberFormatException,
                // which stops the rest of the load.
                this.version = Integer.parseInt(version);
            }

            // the category attribute is read but not used
            element.getAttribute("category");

            String tasksNotSubmittable;
            if ((tasksNotSubmittable = element.getAttribute("tasksNotSubmittable")) != null) {
                // Boolean.parseBoolean is true only for true in any letter case, so a missing or
                // other value gives false.
                this.tasksNotSubmittable = Boolean.parseBoolean(tasksNotSubmittable);
            }

            String useCustomCompletionMessage;
            if ((useCustomCompletionMessage = element.getAttribute("useCustomCompletionMessage")) != null) {
                this.useCustomCompletionMessage = Boolean.parseBoolean(useCustomCompletionMessage);
            }

            String customCompletionMessage;
            if ((customCompletionMessage = element.getAttribute("customCompletionMessage")) != null) {
                this.customCompletionMessage = customCompletionMessage;
            }

            if (this.nameFields != null) {
                readNameFields(element);
            }

            if (this.keyFields != null) {
                Element e = element;
                // The list is replaced, so entries from an earlier load are dropped.
                keyFields = new ArrayList<>();
                if (e.getElementsByTagName("KeyFields").getLength() > 0) {
                    // Only the first KeyFields element is read, and every KeyField descendant of
                    // it is taken, however deeply nested.
                    NodeList keyFieldNodes = ((Element) e.getElementsByTagName("KeyFields").item(0))
                            .getElementsByTagName("KeyField");
                    for (int i = 0; i < keyFieldNodes.getLength(); i++) {
                        Element keyFieldNode = (Element) keyFieldNodes.item(i);
                        KeyField keyField = new KeyField();
                        String fieldName = keyFieldNode.getAttribute("name");
                        // A fresh KeyField starts with a null name, so this test passes for each
                        // node and the name is always set with a Name change fired.
                        if (!fieldName.equals(keyField.name)) {
                            keyField.name = fieldName;
                            keyField.fireChange("Name");
                        }
                        String isCall = keyFieldNode.getAttribute("isCall");
                        if (isCall != null) {
                            boolean callValue = Boolean.parseBoolean(isCall);
                            // isCall starts false, so IsCall fires only for a node whose isCall
                            // reads true.
                            if (callValue != keyField.isCall) {
                                keyField.isCall = callValue;
                                keyField.fireChange("IsCall");
                            }
                        }
                        String displayName = keyFieldNode.getAttribute("displayName");
                        if (displayName != null && !displayName.equals(keyField.displayName)) {
                            keyField.displayName = displayName;
                            keyField.fireChange("DisplayName");
                        }
                        keyFields.add(keyField);
                    }
                }
            }
        }
    }

    /**
     * Replaces nameFields with the name attribute of every NameField under the first NameFields
     * element, in document order. A NameField without a name adds an empty string, and a form with
     * no NameFields element leaves the list empty.
     */
    public final void readNameFields(Element element) {
        nameFields = new ArrayList<>();
        if (element.getElementsByTagName("NameFields").getLength() > 0) {
            NodeList nameFieldNodes =
                    ((Element) element.getElementsByTagName("NameFields").item(0))
                            .getElementsByTagName("NameField");
            for (int i = 0; i < nameFieldNodes.getLength(); i++) {
                nameFields.add(((Element) nameFieldNodes.item(i)).getAttribute("name"));
            }
        }
    }
}
