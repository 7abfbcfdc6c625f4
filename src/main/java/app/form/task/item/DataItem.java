package app.form.task.item;

import app.util.AppFiles;

import org.json.JSONObject;
import org.json.JSONException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a single item of information collected / recorded during a task.
 */
public abstract class DataItem {

    /**
     * The name of the data item.
     */
    public String name;

    /**
     * Clones a data item.
     */
    @Override
    public Object clone() {

        // Copies by writing this item into a new DOM document and loading it into a new instance
        // of the same class. Only state carried by toXml and loadXml is copied.
        Object rtn = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
            Document targetDoc = documentBuilder.newDocument();

            // newInstance needs an accessible no-argument constructor. If it fails, clone returns
            // null instead of throwing.
            rtn = this.getClass().newInstance();
            ((DataItem) rtn).loadXml(this.toXml(targetDoc));
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException | InstantiationException e) {
            // the clone is null in this case
        }

        return rtn;
    }

    @Override
    public String toString(){
        return String.format("%1$s [%2$s]", this.name, this.getTypeName());
    }

    /**
     * Writes collected / recorded task information to xml.
     *
     * @param targetDoc The target document.
     * @return The xml element that represents the task information.
     */
    public Element toXml(Document targetDoc){
        Element rtn = targetDoc.createElement("DataItem");

        // name and type are what loadXml and forTypeName read back. type must match a name in
        // forTypeName, or the item cannot be rebuilt.
        rtn.setAttribute("name", this.name);
        rtn.setAttribute("type", this.getTypeName());

        return rtn;
    }

    /**
     * Writes collected / recorded task information to a model instance.
     *
     * @return The model instance that represents the task information.
     */
    public JSONObject toData() throws JSONException {
        JSONObject model = new JSONObject();

        model.put("name", this.name);
        model.put("type", this.getTypeName());

        return model;
    }

    /**
     * Loads task information from xml.
     *
     * @param parent The parent xml element that represents the task information.
     */
    public void loadXml(Element parent){
        // A missing name attribute gives an empty string.
        this.name = parent.getAttribute("name");
    }

    /**
     * Loads task information from a model instance.
     *
     * @param model The model instance that represents the task information.
     */
    public void loadData(JSONObject model) throws JSONException {
        this.name = model.get("name").toString();
    }

    /**
     * Creates a data item of the model's type and loads it from the model.
     */
    public static DataItem create(JSONObject model) throws JSONException {

        // The type entry picks the subclass before any other field is read. An unknown type throws
        // IllegalArgumentException from forTypeName.
        DataItem rtn = DataItem.forTypeName(model.get("type").toString());
        rtn.loadData(model);

        return rtn;
    }

    /**
     * Gets the type name of the item.
     *
     * @return A unique type name.
     */
    public abstract String getTypeName();

    /**
     * Gets the display string of the information that has been recorded.
     * @return The display string that describes the recorded information.
     */
    public abstract String getDisplayValue();

    /**
     * Gets the recorded information as text; items without a typed value give the display string.
     */
    public String getValue() {
        return getDisplayValue();
    }

    /**
     * Creates an typed instance of DataItem using the type name string
     * @param typeName A unique type name.
     * @return An unset DataItem instance of the correct type.
     */
    public static DataItem forTypeName(String typeName){

        AppFiles.checkNotNull((Object) typeName, "typeName");

        // Each name here must equal getTypeName of the class it builds, so a saved item comes back
        // as the same type. Matching is case-sensitive.
        if (typeName.equals("dateTime")){
            return new DateTimeDataItem();
        }
        else if (typeName.equals("decimal")){
            return new DecimalDataItem();
        }
        else if (typeName.equals("int")){
            return new IntDataItem();
        }
        else if (typeName.equals("string")){
            return new StringDataItem();
        }
        else if (typeName.equals("time")){
            return new TimeField();
        }
        else if (typeName.equals("event")){
            return new EventDataItem();
        }
        else if (typeName.equals("signature")){
            return new SignatureDataItem();
        }
        else if (typeName.equals("image")){
            return new ImageDataItem();
        }
        else if (typeName.equals("binary")){
            return new BinaryDataItem();
        }
        else if (typeName.equals("task")){
            return new TaskDataItem();
        }
        else if (typeName.equals("request")){
            return new RequestDataItem();
        }
        else{
            throw new IllegalArgumentException("Unexpected data item type " + typeName);
        }
    }
}
