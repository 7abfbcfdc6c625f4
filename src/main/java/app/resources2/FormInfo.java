/*
 * Describes one form (id, names, access and scheduling flags, version and file) and moves it
 * through three forms: JSON text, an Android Parcel, and Java serialization. The JSON form has two
 * layers. Each array element is itself a string holding one form object, so fromJson and toJson
 * both go through BaseApplication.objectMapper twice. The Parcel constructor reads fields in the
 * order writeToParcel writes them, with four flags packed into one boolean array. Neither path
 * stores title, so getDisplayName falls back to name for forms built this way.
 */
package app.resources2;

import android.os.Parcel;
import android.os.Parcelable;

import app.dialog.BaseApplication;
import app.signature.Uuids;

import app.util.AppFiles;

import org.json.JSONArray;
import org.json.JSONObject;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FormInfo implements Parcelable, Serializable
{
    /**
     * Set to Uuids.EMPTY by the no-arg constructor and replaced by fromJson and the Parcel
     * constructor. Both writers call toString on it, so it must not be null.
     */
    public UUID id;
    public String name; // The name of the form
    public String title;
    public String category;

    public int numericVersion;
    public String filenameVersion;

    /**
     * Stored as a path string and rebuilt with new File. toJson and writeToParcel call toString on
     * it, so a form without a file makes them throw NullPointerException.
     */
    public File file;

    public boolean hasFormula;

    /**
     * Defaults to true for new instances; fromJson and the Parcel constructor overwrite it with
     * the stored flag.
     */
    public boolean showCreationDate = true;

    public boolean allowUnscheduled;

    public boolean canAccess;

    /**
     * New instances hold Uuids.EMPTY until a real id is read.
     */
    public FormInfo()
    {
        id = Uuids.EMPTY;
    }

    /**
     * Parses the outer text as a JSONArray, then parses each element's string as its own
     * JSONObject. The get, getBoolean and getInt calls throw JSONException when a key is missing,
     * and UUID.fromString throws IllegalArgumentException on a malformed id.
     */
    public static List<FormInfo> fromJson(String json) throws IOException, JSONException
    {
        JSONArray array =
                BaseApplication.objectMapper.readValue(json, JSONArray.class);

        // Presized to the element count; an empty array yields an empty list.
        List<FormInfo> forms = new ArrayList<FormInfo>(array.length());

        for (int i = 0; i < array.length(); i++)
        {
            // Elements are strings rather than nested objects, matching how toJson stores each
            // form as a pre-encoded string.
            String json1 = array.getString(i);

            FormInfo form = new FormInfo();

            JSONObject jsonForm =
                    BaseApplication.objectMapper.readValue(json1, JSONObject.class);

            form.id = UUID.fromString(jsonForm.get("id").toString());
            form.name = jsonForm.get("name").toString();
            form.category = jsonForm.get("category").toString();
            form.canAccess = jsonForm.getBoolean("canAccess");
            form.allowUnscheduled = jsonForm.getBoolean("allowUnscheduled");
            form.hasFormula = jsonForm.getBoolean("hasFormula");
            form.numericVersion = jsonForm.getInt("numericVersion");
            form.filenameVersion = jsonForm.get("filenameVersion").toString();
            // The key is "filename" while the field is file; this key must match the one toJson
            // writes.
            form.file = new File(jsonForm.get("filename").toString());
            form.showCreationDate = jsonForm.getBoolean("showCreationDate");

            forms.add(form);
        }

        return forms;
    }

    /**
     * Writes each form to its own JSON string and adds it to the array as a string element, then
     * writes the whole array once more. fromJson undoes both layers.
     */
    public static String toJson(List<FormInfo> forms) throws IOException, JSONException
    {
        JSONArray array = new JSONArray();

        for (FormInfo form : forms)
        {
            JSONObject jsonForm = new JSONObject();

            jsonForm.put("id", form.id);
            jsonForm.put("name", form.name);
            jsonForm.put("category", form.category);
            jsonForm.put("canAccess", form.canAccess);
            jsonForm.put("allowUnscheduled", form.allowUnscheduled);
            jsonForm.put("hasFormula", form.hasFormula);
            jsonForm.put("numericVersion", form.numericVersion);
            jsonForm.put("filenameVersion", form.filenameVersion);
            jsonForm.put("showCreationDate", form.showCreationDate);
            jsonForm.put("filename", form.file.toString());

            String json = BaseApplication.objectMapper.writeValueAsString(jsonForm);
            array.put(json);
        }

        return BaseApplication.objectMapper.writeValueAsString(array);
    }

    public String getDisplayName()
    {
        // Shows name when AppFiles.isNullOrEmpty(title) holds, which covers forms loaded from JSON or a Parcel, since
        // neither sets title.
        return AppFiles.isNullOrEmpty(title) ? name : title;
    }

    // Parcelable implementation.

    public static final Parcelable.Creator<FormInfo> CREATOR
            = new Parcelable.Creator<FormInfo>()
    {
        public FormInfo createFromParcel(Parcel in)
        {
            return new FormInfo(in);
        }

        public FormInfo[] newArray(int size)
        {
            return new FormInfo[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order is the read order in FormInfo(Parcel): id, name, category, flag array,
     * numericVersion, filenameVersion, then the file path. Title is not written.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id.toString());
        dest.writeString(this.name);
        dest.writeString(this.category);
        // The position of each flag here fixes the index 0 to 3 read back in the Parcel
        // constructor. Reordering one side without the other swaps flags.
        boolean[] booleans = {
                this.canAccess,
                this.allowUnscheduled,
                this.hasFormula,
                this.showCreationDate
        };
        dest.writeBooleanArray(booleans);
        dest.writeInt(this.numericVersion);
        dest.writeString(this.filenameVersion);
        dest.writeString(this.file.toString());
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them. It does not call the no-arg
     * constructor, so id comes only from the parcel.
     */
    public FormInfo(Parcel in) {
        this.id = UUID.fromString(in.readString());
        this.name = in.readString();
        this.category = in.readString();

        // The array length must match the four booleans written, because readBooleanArray fills a
        // caller-sized array.
        boolean[] booleans = new boolean[4];
        in.readBooleanArray(booleans);

        this.canAccess = booleans[0];
        this.allowUnscheduled = booleans[1];
        this.hasFormula = booleans[2];
        this.showCreationDate = booleans[3];

        this.numericVersion = in.readInt();
        this.filenameVersion = in.readString();
        this.file = new File(in.readString());
    }
}
