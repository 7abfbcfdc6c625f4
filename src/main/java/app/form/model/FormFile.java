/*
 * Identifies a form file by a numeric id and an optional file path, filled from either an XML
 * element or a JSON object; neither parser sets content.
 */
package app.form.model;

import app.util.AppFiles;

import java.io.File;

import org.w3c.dom.Element;

import org.json.JSONObject;

public class FormFile {
    public int id;
    public File file;
    public byte[] content;

    public FormFile() {
    }

    public FormFile (int id) {
        this.id = id;
    }

    public void parse(Element node) {
        // A missing or non-numeric id attribute makes parseInt throw NumberFormatException.
        id = Integer.parseInt(node.getAttribute("id"));

        String s1 = node.getAttribute("fileName");
        if (!AppFiles.isNullOrEmpty(s1)) {
            file = new File(s1);
            // A bare name such as form.xml has equal name and path and is rejected, while
            // dir/form.xml passes.
            if (file.getName().equals(file.getPath()))
                throw new IllegalStateException("The file name does not contain any path information.");
        }
    }

    public void parse(JSONObject node) {
        id = node.optInt("id", 0);
        // Without this check a JSON null would become the text null and be taken as a file name; a
        // missing id defaults to 0.
        String s1 = JSONObject.NULL.equals(node.opt("fileName")) ? null : node.optString("fileName");
        if (!AppFiles.isNullOrEmpty(s1)) {
            file = new File(s1);
            if (file.getName().equals(file.getPath()))
                throw new IllegalStateException("The file name does not contain any path information.");
        }
    }
}
