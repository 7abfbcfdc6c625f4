/*
 * Task content with its attachments, read from and written to SOAP as four properties in namespace
 * NS: Attachments, Compressed, Content and Format at positions 0 to 3. Content travels as Base64
 * text and is kept as raw bytes in data, while compressed says whether those bytes are gzip data.
 * getContent turns the bytes into a string and gunzips them first when needed, so callers read
 * text without handling either encoding.
 */
package app.taskqueue.soap;

import android.util.Base64;

import app.services.trust.SoapComplexType;

import app.util.AppFiles;

import org.ksoap2.serialization.PropertyInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

public class TaskData extends SoapComplexType {
    public static final String NS="http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
    static final String NAME="TaskData";


    public TaskData() {
        super(NAME);
    }

    /**
     * Used as the type of the Attachments property, so the array is read as an AttachmentInfoList
     * of AttachmentInfo items; each TaskData has its own instance.
     */
    public AttachmentInfoDescriptor attachmentsDescriptor=new AttachmentInfoDescriptor();

    public Collection<AttachmentInfo> attachments=null;
    public byte[] data=null;
    public boolean compressed=false;
    /**
     * Stays Xml until a Format value is set.
     */
    public FormatType format=FormatType.Xml;

    @Override
    public void getPropertyInfo(int position,Hashtable t,PropertyInfo info) {
        switch (position) {
            case 0:
                // All four positions set NS along with the name; the three switches and getPropertyCount() must
                // agree on this order.
                info.namespace=NS;
                info.name="Attachments";
                info.type=attachmentsDescriptor;
                return;

            case 1:
                info.namespace=NS;
                info.name="Compressed";
                info.type=PropertyInfo.BOOLEAN_CLASS;
                return;

            case 2:
                info.namespace=NS;
                info.name="Content";
                info.type= PropertyInfo.STRING_CLASS;
                return;

            case 3:
                info.namespace=NS;
                info.name="Format";
                info.type=PropertyInfo.STRING_CLASS;
                return;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int position) {
        switch (position) {
            case 0:
                // The field itself is returned; no copy is made here.
                return attachments;

            case 1:
                return compressed;

            case 2:
                return Base64.encodeToString(data,Base64.DEFAULT);

            case 3:
                // format must be non-null here, or name() throws NullPointerException.
                return format.name();

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    // Returns the content as text, gunzipping it first when it is compressed.
    @SneakyThrows
    public String getContent() {
        if(compressed) {
            // The compressed path needs data; this check runs before any stream is opened.
            AppFiles.checkNotNull(data,"compressedData");

            // Fewer than four bytes is too short for a gzip stream, so a 3-byte array throws here
            // instead of reaching GZIPInputStream.
            if(data.length<4) {
                throw new IllegalArgumentException("Invalid compressed data.");
            }

            ByteArrayInputStream bis=null;
            GZIPInputStream zis=null;

            try {
                bis=new ByteArrayInputStream(data);

                ByteArrayOutputStream bos=new ByteArrayOutputStream();

                zis=new GZIPInputStream(bis);

                AppFiles.copy(zis,bos);

                // The gunzipped bytes are decoded as UTF-8. @SneakyThrows lets an IOException from
                // a corrupt stream escape without a throws clause.
                return new String(bos.toByteArray(),"utf-8");
            } finally {
                // Closing in finally releases the streams whether copying succeeds or throws; zis
                // is closed before bis.
                if(zis!=null) {
                    zis.close();
                }

                if(bis!=null) {
                    bis.close();
                }
            }
        } else {
            // Uncompressed bytes are decoded with the platform default charset, unlike the UTF-8
            // used after gunzipping.
            return new String(data);
        }
    }

    @Override
    public void setProperty(int position, Object value) {
        switch (position) {
            case 0:
                // Unchecked cast whose element type is not verified, so a wrongly typed collection
                // fails only when its items are used.
                attachments=(Collection<AttachmentInfo>) value;
                return;

            case 1:
                // Expects a Boolean; null throws NullPointerException on unboxing.
                compressed=(Boolean)value;
                return;

            case 2:
                data=Base64.decode((String)value,Base64.DEFAULT);
                return;

            case 3:
                // Text must match a FormatType name exactly, such as "Json"; other text throws
                // IllegalArgumentException.
                format=FormatType.valueOf((String)value);
                return;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return 4;
    }
}
