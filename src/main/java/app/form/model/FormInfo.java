/*
 * Holds a form's name and description, built from a JSON object or a DOM element and written back
 * to JSON by toNode; both start empty.
 */
package app.form.model;

import org.w3c.dom.Element;

import org.json.JSONObject;
import org.json.JSONException;

public class FormInfo {
        public String name = "";
        public String description = "";

        public FormInfo(JSONObject form) {
            String n = form.optString("name");
            // A JSON null description is mapped to null so the empty default is kept instead of
            // the text null.
            String d = JSONObject.NULL.equals(form.opt("description")) ? null : form.optString("description");
            if (n != null) name = n;
            if (d != null) description = d;
        }

        public JSONObject toNode() throws JSONException {
            JSONObject node = new JSONObject();
            node.put("name", name);
            node.put("description", description);
            return node;
        }

        public FormInfo(Element info) {
            // getAttribute returns an empty string for an absent attribute, so either field may
            // end up empty.
            String n = info.getAttribute("name");
            String d = info.getAttribute ("description");
            if (n != null) name = n;
            if (d != null) description = d;
        }
    }
