/*
 * Builds a recursive list of DataTreeItems from pull-parser events. parse must be called while the
 * parser is on a Set start tag. It reads the set's name, adds one item per Item child, and
 * recurses for a Set found inside an Item. It returns on its own closing Set tag, leaving the
 * parser there for the caller to continue. toJson mirrors the same nesting.
 */
package app.xmldata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTreeSet extends ArrayList<DataTreeItem> {
	private static final String DT_XML_NS = "http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/";

	public String name;

	public DataTreeSet() {}

	public DataTreeSet(DataTreeItem parent) {}
	
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.require(XmlPullParser.START_TAG, DT_XML_NS, "Set");
		name = p.getAttributeValue(null, "name");
		while(true) {
			int tk = p.next();
			if(tk == XmlPullParser.START_TAG) {
				if("Item".equals(p.getName()) && DT_XML_NS.equals(p.getNamespace())) {
					DataTreeItem item = new DataTreeItem(this);
					p.require(XmlPullParser.START_TAG, DT_XML_NS, "Item");
					item.name = p.getAttributeValue(null, "name");
					item.value = p.getAttributeValue(null, "value");
					
					// The recursive parse consumes the nested Set's end tag, so this loop ends
					// only at the Item's own end tag or at end of document.
					while(true) {
						tk = p.next();
						if(tk == XmlPullParser.START_TAG) {
							if("Set".equals(p.getName()) && DT_XML_NS.equals(p.getNamespace())) {
								// If an Item holds more than one Set, each one replaces the
								// previous, and only the last is kept.
								item.childSet = new DataTreeSet(item);
								item.childSet.parse(p);
							}
						}else if(tk == XmlPullParser.END_TAG && "Item".equals(p.getName()) && DT_XML_NS.equals(p.getNamespace())) {
							break;
						}else if(tk == XmlPullParser.END_DOCUMENT) break;
					}
					add(item);
				}
			}else if(tk == XmlPullParser.END_TAG && "Set".equals(p.getName()) && DT_XML_NS.equals(p.getNamespace())) {
				break;
			}else if(tk == XmlPullParser.END_DOCUMENT) break;
		}
	}
	
	@Override
    public String toString() {
	    return name;
    }

	public JSONObject toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for(DataTreeItem item : this){
			JSONObject json = new JSONObject();
			json.put("name", item.name);
			json.put("value", item.value);
			// The "set" key is written only for items that have a child set.
			if(item.childSet != null) json.put("set", item.childSet.toJson());
			array.put(json);
		}
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("items", array);
		return json;
	}
}
