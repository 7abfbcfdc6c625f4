/*
 * Reads a flat list of name/value pairs from an indexed resource file into LabeledPair items. The
 * constructor resolves the path, and readFile opens the file through a SignatureInputStream and a
 * pull parser. parseItems finds each Item element in the list namespace, and readText takes its
 * Name and then its Value. When the path is not indexed, or reading fails, the list holds a single
 * message pair with an empty value instead of data. toJson writes the pairs under "list".
 */
package app.xmldata;

import android.util.Xml;

import app.dialog.BaseApplication;
import app.resources2.StringIds;
import app.form.model.LabeledPair;
import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import app.signature.Pair;
import com.app.signature.SignatureInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses XML list data and exposes
 * it in a fairly standard format
 *
 */
public class XmlItemList {
	private static final String LIST_XML_NS = "http://1stTouch.com/Schemas/ListXmlSchema/1.0/";

	public List<LabeledPair> items = new ArrayList<LabeledPair>();

	public XmlItemList(String filepath) {
		if (ResourceFileManager.isIndexed(filepath)) {

			File dataFile = null;
			try {
				dataFile = ResourceFileManager.getResourceFile(filepath);
				readFile(dataFile);
			} catch (Throwable t) {
				FileLogger.logError(t, "Error loading DataList " + filepath, (dataFile != null ? dataFile.getPath() : null));

				// The list is cleared so that items parsed before the failure are dropped and only
				// the error entry remains.
				items.clear();
				String errText = BaseApplication.appContext.getString(StringIds.forms_datasource_error);
				items.add(new LabeledPair(errText, ""));
			}

		} else {
			String msgText = BaseApplication.appContext.getString(StringIds.forms_no_datasource);
			items.add(new LabeledPair(msgText, ""));

		}
	}

	private void readFile(File dataFile) throws IOException, XmlPullParserException {
		InputStreamReader reader = null;
		SignatureInputStream ins = null;

		try {
			ins = new SignatureInputStream(new FileInputStream(dataFile));
			// prepare is called before the reader wraps the stream, matching the order used when a
			// tree is loaded.
			ins.prepare();

			reader = new InputStreamReader(ins);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);

			parseItems(parser);

		} finally {

			// Both the reader and the wrapper's underlying source are closed, each one swallowing
			// its own IOException.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}

			// close the wrapped file stream
			if (ins != null) {
				try {
					ins.source.close();
				} catch (IOException e) {
				}
			}

		}
	}

	private void parseItems(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.next();

        while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (LIST_XML_NS.equals(parser.getNamespace()) && "Item".equals(parser.getName())) {
		    		// Name must be the first element child of Item and Value the next; any other
		    		// order makes require throw, and that reaches the constructor's catch.
		    		String name = readText(parser, "Name");
		    		String value = readText(parser, "Value");
		    		LabeledPair item = new LabeledPair(name, value);
		    		items.add(item);
		    	}
			}

			// After readText the parser sits on the Value end tag, so this call moves on toward
			// the Item end tag and the next Item.
			eventType = parser.next();
        }
	}

	private String readText(XmlPullParser parser, String nodeName) throws IOException, XmlPullParserException {
		String result = "";
		// nextTag skips whitespace before the expected start tag, but throws if it meets other
		// text first.
		parser.nextTag();
	    parser.require(XmlPullParser.START_TAG, LIST_XML_NS, nodeName);

	    boolean done = false;

	    // The last text event before the first end tag wins, so <Name>Red</Name> gives "Red" and
	    // an empty <Name/> leaves the result as "".
	    while (done == false) {
	    	int eventType = parser.next();

	    	if (eventType == XmlPullParser.TEXT) {
	    		result = parser.getText();
	    	}

	    	else if (eventType == XmlPullParser.END_TAG) {
	    		done = true;
	    	}
	    }

	    // A child element inside Name or Value would end the loop at that child's end tag, and
	    // this check would then throw.
	    parser.require(XmlPullParser.END_TAG, LIST_XML_NS, nodeName);
	    return result;
	}

	public JSONObject toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for(Pair item : items){
			JSONObject obj = new JSONObject();
			// Each LabeledPair is read through its Pair first and second fields, and both are cast
			// to String.
			obj.put("name", (String)item.first);
			obj.put("value", (String)item.second);
			array.put(obj);
		}
		JSONObject json = new JSONObject();
		json.put("list", array);

		return json;
	}

}
