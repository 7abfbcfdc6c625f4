/*
 * Fills a KvmSerializable from a pull parser by property index. readProperties asks the parent for
 * each index's PropertyInfo, then lets newInstance choose the reader: a Marshal parses the element
 * itself, complex and KvmSerializable values are filled by recursion, and anything else goes to
 * readValue, which turns element text into a typed value. Nil elements are skipped and their
 * property left unset. Checked exceptions leave readProperties undeclared through sneakyThrow, and
 * failures other than parse and I/O errors are wrapped with the element's name.
 */
package app.services.trust;

import app.util.AppFiles;

import java.io.IOException;
import java.util.Hashtable;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;

/**
 * SoapDeserializer reads XML content into objects that expose their properties by index.
 */
public final class SoapDeserializer {

    /**
     * Passed to every getPropertyInfo call; nothing here adds entries to it.
     */
    public static Hashtable<?, ?> typeMap = new Hashtable<>();

    /**
     * Boxed types newInstance refuses to construct. readValue parses these from text instead.
     */
    public static final Class<?>[] PRIMITIVE_TYPES = {
            Integer.class, Double.class, Float.class, Boolean.class, Short.class, Long.class};

    /**
     * Returns what decides how a property is read: a Marshal type is returned itself, not a copy;
     * a SoapComplexType prototype yields a fresh instance of its class through a no-argument
     * constructor; a Class is instantiated unless it is primitive or matches PRIMITIVE_TYPES. A
     * null result sends readProperties to readValue.
     */
    public static Object newInstance(PropertyInfo propertyInfo) throws IllegalAccessException, InstantiationException {
        Object value = propertyInfo.type;
        if (value instanceof Marshal) {
            return (Marshal)value;
        } else if (value instanceof SoapComplexType) {
            return ((SoapComplexType)value).getClass().newInstance();
        } else if (value instanceof Class) {
            Class<?> cls = (Class<?>) value;
            boolean isPrimitive = cls.isPrimitive();

            if (!isPrimitive) {
                boolean boxed = false;
                for (Class<?> clas : PRIMITIVE_TYPES) {
                    // isAssignableFrom also matches supertypes, so Object.class and Number.class
                    // count as boxed and give null rather than a new object.
                    if (cls.isAssignableFrom(clas)) {
                        boxed = true;
                        break;
                    }
                }

                if (!boxed) {
                    try {
                        // String.class passes the test and yields a new String, which
                        // readProperties still sends to readValue because it is none of the reader
                        // types.
                        return cls.newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                    }
                }
            }
        }

        // Reached for primitives, boxed types, non-Class type objects and failed construction,
        // whose exceptions are swallowed above.
        return null;
    }

    /**
     * Parses a simple element's text by the expected type in info.type. Markers are compared
     * by identity, so only the exact object matches.
     */
    public static Object readValue(XmlPullParser parser, String namespace, String name, PropertyInfo info) throws IOException, XmlPullParserException {
        // Each typed branch below requires the start tag, takes its text with nextText and
        // requires the matching end tag, leaving the parser on that end tag.
        Object type = info.type;

        // Boolean.valueOf is true only for "true" in any letter case; "1", "yes" and empty text
        // all give false.
        if (type == PropertyInfo.BOOLEAN_CLASS) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            return Boolean.valueOf(text).booleanValue();
        }

        if (type == Character.class) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            // Example: "ab" throws, "a" gives 'a', and empty text gives the character with code
            // zero.
            if (text.length() > 1) {
                throw new XmlPullParserException(String.format("The value '%s' is not a valid character.", text));
            } else {
                return text.length() < 1 ? '\0' : text.charAt(0);
            }
        }

        if (type == Short.class) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            // Where AppFiles.isNullOrEmpty(text) holds the result is 0. Malformed numbers throw
            // NumberFormatException, which readProperties wraps.
            return !AppFiles.isNullOrEmpty(text) ? Short.valueOf(text).shortValue() : 0;
        }

        if (type == PropertyInfo.INTEGER_CLASS) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            // The conditional is int here, so empty text gives Integer 0 and "42" gives 42.
            return !AppFiles.isNullOrEmpty(text) ? Integer.valueOf(text).intValue() : 0;
        }

        if (type == PropertyInfo.LONG_CLASS) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            // As in the short branch, the conditional takes the non-constant operand's type: long
            // here, so empty text gives a Long zero rather than an Integer.
            return AppFiles.isNullOrEmpty(text) ? 0 : Long.valueOf(text).longValue();
        }

        if (type == Float.class) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            // Likewise typed float, so empty text gives a Float zero.
            return AppFiles.isNullOrEmpty(text) ? 0 : Float.valueOf(text).floatValue();
        }

        if (type == Double.class) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            // Double.valueOf also accepts forms such as "1e3" and "NaN".
            return AppFiles.isNullOrEmpty(text) ? 0.0D : Double.valueOf(text).doubleValue();
        }

        if (type == PropertyInfo.STRING_CLASS) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            // Text is returned unchanged, with surrounding whitespace kept.
            return text;
        }

        if (type == DateTime.class) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            // Empty text gives null rather than a default instant; other text goes to Joda's ISO
            // parser and throws if malformed.
            return !AppFiles.isNullOrEmpty(text) ? DateTime.parse(text) : null;
        }

        if (type == LocalTime.class) {
            parser.require(XmlPullParser.START_TAG, namespace, name);
            String text = parser.nextText();
            parser.require(XmlPullParser.END_TAG, namespace, name);
            // Same rule for times of day: null on empty text, a parse exception on malformed text.
            return !AppFiles.isNullOrEmpty(text) ? LocalTime.parse(text) : null;
        }

        // Any other type returns the raw text and steps past the end tag. A parse error there
        // is passed to the caller.
        try {
            // Unlike the typed branches, this path checks no tag names, so any element is
            // accepted.
            String text = parser.nextText();
            parser.next();
            return text;
        } catch (XmlPullParserException | IOException e) {
            throw e;
        }
    }

    /**
     * Reads children of the element the parser is on into parent's properties, from index 0
     * upward. The loop stops after getPropertyCount passes or once reader.next() returns an end
     * tag; a parent with zero properties reads nothing.
     */
    public static void readProperties(XmlPullParser reader, KvmSerializable parent) {
        try {
            int count = parent.getPropertyCount();
            int eventType = reader.getEventType();

            int propertyIndex = 0;
            while (propertyIndex < count) {
                // eventType holds only the last value from the reader.next() below, not the
                // parser's position after nested reads.
                if(eventType == XmlPullParser.END_TAG) {
                    break;
                }

                eventType = reader.next();

                if(eventType == XmlPullParser.START_TAG) {
                    String namespace = reader.getNamespace();
                    String name = reader.getName();

                    // The element's own namespace and name are set first; getPropertyInfo is then
                    // expected to fill in the type for this index, which drives newInstance.
                    PropertyInfo marshal = new PropertyInfo();
                    marshal.namespace = namespace;
                    marshal.name = name;

                    parent.getPropertyInfo(propertyIndex, typeMap, marshal);

                    // The nil attribute of the XML Schema instance namespace is checked first,
                    // with a null attribute as fallback; when true, the element is skipped and
                    // setProperty is not called, so the property keeps its prior value.
                    String isNil = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil");
                    if (isNil == null) {
                        isNil = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "null");
                    }
                    if (isNil != null && SoapEnvelope.stringToBoolean(isNil)) {
                        reader.nextTag();
                        // nextTag throws on non-whitespace text, and require fails unless the tag
                        // reached closes this element.
                        reader.require(XmlPullParser.END_TAG, null, name);
                    } else {
                        Object propertyValue = null;
                        try {
                            propertyValue = newInstance(marshal);

                            // A Marshal's readInstance result replaces the marshal itself as the
                            // stored value.
                            if (propertyValue instanceof Marshal) {
                                propertyValue = ((Marshal) propertyValue).readInstance(reader, namespace, name, marshal);
                            } else if (propertyValue instanceof SoapComplexType) {
                                // Nested objects are filled in place by recursion, then next()
                                // advances the parser one more event.
                                readProperties(reader, (SoapComplexType) propertyValue);
                                reader.next();
                            } else if (propertyValue instanceof KvmSerializable) {
                                readProperties(reader, (KvmSerializable) propertyValue);
                                reader.next();
                            } else {
                                propertyValue = readValue(reader, namespace, name, marshal);
                            }
                        } catch (XmlPullParserException e) {
                            // Parse and I/O errors pass through unchanged.
                            throw e;
                        } catch (IOException e) {
                            throw e;
                        } catch (Throwable e) {
                            // Any other failure is wrapped with the element's namespace, name and
                            // the parser position, keeping the cause.
                            throw new XmlPullParserException(
                                    String.format("Unable to deserialize property: {%1$s}%2$s}", namespace, name),
                                    reader, e);
                        }

                        // Reached only for non-nil elements; a null from readValue, such as an
                        // empty date, is stored as null.
                        parent.setProperty(propertyIndex, propertyValue);
                    }
                }
                propertyIndex++;
            }
        } catch (Throwable t) {
            // Checked exceptions from the nested calls leave here although the method declares
            // none.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the exception passed in is thrown as is, checked or
        // not.
        throw (T) thrown;
    }
}
