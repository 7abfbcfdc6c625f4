/*
 * Loads a named, hierarchical lookup tree from an indexed resource file. The constructor resolves
 * the name, reads the file through a SignatureInputStream and parses it with a pull parser. The
 * root DataTree element supplies the name, and DataTreeSet.parse builds the nested sets. On any
 * failure the error is logged and rootSet is left null. toJson then exposes the name and the tree.
 */
package app.xmldata;

import android.util.Xml;

import app.util.AppFiles;

import app.dialog.BaseApplication;
import app.resources2.StringIds;
import app.logging.FileLogger;
import app.logging.ResourceFileManager;
import com.app.signature.SignatureInputStream;

import org.json.JSONObject;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataTree {
	private static final String DT_XML_NS = "http://1stTouch.com/Schemas/DataTreeXmlSchema/1.0/";
	
	public String name;
	public DataTreeSet rootSet;

	public DataTree(String name) {
		super();
		// the message texts below are looked up but not used
		if(AppFiles.isNullOrEmpty(name)) {
			BaseApplication.appContext.getString(StringIds.forms_no_datasource_defined);
		}else if(ResourceFileManager.isIndexed(name)) {
			File src = null;
			InputStreamReader rdr = null;
			FileInputStream fis = null;
			try {
				
				src = ResourceFileManager.getResourceFile(name);
				fis = new FileInputStream(src);
				SignatureInputStream strm = new SignatureInputStream(fis);
				// prepare is called on the wrapper before the reader is built on it, so parsing
				// starts only after that step.
				strm.prepare();
				rdr = new InputStreamReader(strm);

				parseReader(rdr);
			} catch(Throwable t) {
				// The log gets the resolved file path when resolution succeeded, otherwise only
				// the requested name.
				FileLogger.logError(t, "Error loading DataTree " + name, src == null ? name : src.getPath());
				rootSet = null;
				
				BaseApplication.appContext.getString(StringIds.forms_failed_to_load_datasource, name, t.getMessage());
			} finally {
				// Only one stream is closed: the reader when it was created, otherwise the bare
				// file stream.
				if(rdr != null) try { rdr.close(); }catch(IOException e){}
				else if(fis != null) try { fis.close(); }catch(IOException e){}
			}
		}else {
			BaseApplication.appContext.getString(StringIds.forms_datasource_not_found, name);
		}
    }
	
	private void parseReader(InputStreamReader reader) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(reader);
		p.next(); // First tag and attributes
		// If the first tag is not DataTree in the expected namespace, require throws, and the
		// constructor's catch logs the error.
		p.require(XmlPullParser.START_TAG, DT_XML_NS, "DataTree");
		name = p.getAttributeValue(null, "name");
		while(true) {
			int tk = p.next();
			if(tk == XmlPullParser.START_TAG) {
				// Sets nested under Items are consumed inside DataTreeSet.parse, so only top-level
				// Sets reach here, and a later one replaces the earlier rootSet.
				if("Set".equals(p.getName()) && DT_XML_NS.equals(p.getNamespace())) {
					rootSet = new DataTreeSet();
					rootSet.parse(p);
				}
			}else if(tk == XmlPullParser.END_DOCUMENT) break;
		}
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		// org.json drops a key that is put with a null value, so the output has no "set" key when
		// nothing was loaded.
		json.put("set", rootSet == null ? null : rootSet.toJson());
		return json;
	}
}
