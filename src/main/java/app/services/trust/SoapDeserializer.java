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
     * Shared type map handed to each parent when it describes a property.
     */
    public static Hashtable<?, ?> typeMap = new Hashtable<>();

    /**
     * Boxed types newInstance2 refuses to construct. readValue parses these from text instead.
     */
    public static final Class<?>[] PRIMITIVE_TYPES = {
            Integer.class, Double.class, Float.class, Boolean.class, Short.class, Long.class};

    /**
     * Returns the serializer itself, a fresh instance of the complex type's class, or a new
     * instance of a non-primitive, non-boxed class. Otherwise it returns null, and the caller
     * falls back to readValue.
     */
    public static Object newInstance2(PropertyInfo propertyInfo) throws IllegalAccessException, InstantiationException {
        Object value = propertyInfo.type;
        if (value instanceof Marshal) {
            return (Marshal)value;
        } else if (value instanceof SoapComplexType) {
            return ((SoapComplexType)value).getClass().newInstance();
        } else if (value instanceof Class) {
            Class<?> cls = (Class<?>) value;
            boolean isPrimitive = cls.isPrimitive();

            if (!isPrimitive) {
                boolean flag = false;
                for (Class<?> clas : PRIMITIVE_TYPES) {
                    // isAssignableFrom also matches supertypes such as Number or Object, so those
                    // are never instantiated either.
                    if (cls.isAssignableFrom(clas)) {
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    // A class without an accessible no-arg constructor yields null instead of
                    // throwing.
                    try {
                        return cls.newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * Parses a simple element's text by the expected type in propertyinfo.type. Markers are compared
     * by identity, so only the exact object matches.
     */
    public static Object readValue(XmlPullParser xmlpullparser, String s, String s1, PropertyInfo propertyinfo) throws IOException, XmlPullParserException {
        Object obj = propertyinfo.type;

        if (obj == PropertyInfo.BOOLEAN_CLASS) {
            // 2 and 3 are XmlPullParser.START_TAG and END_TAG.
            xmlpullparser.require(2, s, s1);
            String s3 = xmlpullparser.nextText();
            xmlpullparser.require(3, s, s1);
            return Boolean.valueOf(s3).booleanValue();
        }

        if (obj == Character.class) {
            xmlpullparser.require(XmlPullParser.START_TAG, s, s1);
            String s4 = xmlpullparser.nextText();
            xmlpullparser.require(XmlPullParser.END_TAG, s, s1);
            // Text longer than one character fails. Empty text gives the NUL character.
            if (s4.length() > 1) {
                throw new XmlPullParserException(String.format("The value '%s' is not a valid character.", s4));
            } else {
                return s4.length() < 1 ? '\0' : s4.charAt(0);
            }
        }

        if (obj == Short.class) {
            xmlpullparser.require(XmlPullParser.START_TAG, s, s1);
            String s5 = xmlpullparser.nextText();
            xmlpullparser.require(XmlPullParser.END_TAG, s, s1);
            // Where AppFiles.isNullOrEmpty(text) holds the result is 0. Malformed numbers throw
            // NumberFormatException, which readProperties wraps.
            return !AppFiles.isNullOrEmpty(s5) ? Short.valueOf(s5).shortValue() : 0;
        }

        if (obj == PropertyInfo.INTEGER_CLASS) {
            xmlpullparser.require(XmlPullParser.START_TAG, s, s1);
            String s6 = xmlpullparser.nextText();
            xmlpullparser.require(XmlPullParser.END_TAG, s, s1);
            return !AppFiles.isNullOrEmpty(s6) ? Integer.valueOf(s6).intValue() : 0;
        }

        if (obj == PropertyInfo.LONG_CLASS) {
            xmlpullparser.require(XmlPullParser.START_TAG, s, s1);
            String s7 = xmlpullparser.nextText();
            xmlpullparser.require(XmlPullParser.END_TAG, s, s1);
            // The int 0 is promoted to long, so an empty value is still boxed as Long, not
            // Integer.
            return AppFiles.isNullOrEmpty(s7) ? 0 : Long.valueOf(s7).longValue();
        }

        if (obj == Float.class) {
            xmlpullparser.require(XmlPullParser.START_TAG, s, s1);
            String s8 = xmlpullparser.nextText();
            xmlpullparser.require(XmlPullParser.END_TAG, s, s1);
            // The 0 is promoted to float, so the result is always a Float.
            return AppFiles.isNullOrEmpty(s8) ? 0 : Float.valueOf(s8).floatValue();
        }

        if (obj == Double.class) {
            xmlpullparser.require(XmlPullParser.START_TAG, s, s1);
            String s9 = xmlpullparser.nextText();
            xmlpullparser.require(XmlPullParser.END_TAG, s, s1);
            return AppFiles.isNullOrEmpty(s9) ? 0.0D : Double.valueOf(s9).doubleValue();
        }

        if (obj == PropertyInfo.STRING_CLASS) {
            xmlpullparser.require(XmlPullParser.START_TAG, s, s1);
            String s10 = xmlpullparser.nextText();
            xmlpullparser.require(XmlPullParser.END_TAG, s, s1);
            return s10;
        }

        if (obj == DateTime.class) {
            xmlpullparser.require(XmlPullParser.START_TAG, s, s1);
            String s11 = xmlpullparser.nextText();
            xmlpullparser.require(XmlPullParser.END_TAG, s, s1);
            // Empty text gives null rather than a parsed value.
            return !AppFiles.isNullOrEmpty(s11) ? DateTime.parse(s11) : null;
        }

        if (obj == LocalTime.class) {
            xmlpullparser.require(XmlPullParser.START_TAG, s, s1);
            String s12 = xmlpullparser.nextText();
            xmlpullparser.require(XmlPullParser.END_TAG, s, s1);
            return !AppFiles.isNullOrEmpty(s12) ? LocalTime.parse(s12) : null;
        }

        // Any other type returns the raw text and steps past the end tag. A parse error there
        // is passed to the caller.
        try {
            String s4 = xmlpullparser.nextText();
            xmlpullparser.next();
            return s4;
        } catch (XmlPullParserException | IOException e) {
            throw e;
        }
    }

    /**
     * Fills parent properties by position, not by element name, stopping at count or at the
     * parent's end tag. Every event read advances the index, including text events.
     */
    public static void readProperties(XmlPullParser reader, KvmSerializable parent) {
        try {
            int count = parent.getPropertyCount();
            int eventType = reader.getEventType();

            int propertyIndex = 0;
            while (propertyIndex < count) {
                // eventType changes only at next(), so a child's end tag reached inside the body
                // never stops the loop.
                if(eventType == XmlPullParser.END_TAG) {
                    break;
                }

                eventType = reader.next();

                if(eventType == XmlPullParser.START_TAG) {
                    String namespace = reader.getNamespace();
                    String name = reader.getName();

                    PropertyInfo marshal = new PropertyInfo();
                    marshal.namespace = namespace;
                    marshal.name = name;

                    // The parent fills in the property's expected type on marshal before its value
                    // is read.
                    parent.getPropertyInfo(propertyIndex, typeMap, marshal);

                    // Nil is flagged by xsi:nil, with xsi:null checked as a fallback.
                    String isNil = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil");
                    if (isNil == null) {
                        isNil = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "null");
                    }
                    if (isNil != null && SoapEnvelope.stringToBoolean(isNil)) {
                        // A nil element moves to its end tag, and the property is left unset.
                        reader.nextTag();
                        reader.require(3, null, name);
                    } else {
                        Object propertyValue = null;
                        try {
                            propertyValue = newInstance2(marshal);

                            if (propertyValue instanceof Marshal) {
                                propertyValue = ((Marshal) propertyValue).readInstance(reader, namespace, name, marshal);
                            } else if (propertyValue instanceof SoapComplexType) {
                                readProperties(reader, (SoapComplexType) propertyValue);
                                // The nested read stops on the child's end tag, and this call
                                // steps past it.
                                reader.next();
                            } else if (propertyValue instanceof KvmSerializable) {
                                readProperties(reader, (KvmSerializable) propertyValue);
                                reader.next();
                            } else {
                                propertyValue = readValue(reader, namespace, name, marshal);
                            }
                        } catch (XmlPullParserException e) {
                            // Parser and IO errors pass through unchanged. Anything else is
                            // wrapped with the property's namespace and name.
                            throw e;
                        } catch (IOException e) {
                            throw e;
                        } catch (Throwable e) {
                            throw new XmlPullParserException(
                                    String.format("Unable to deserialize property: {%1$s}%2$s}", namespace, name),
                                    reader, e);
                        }

                        parent.setProperty(propertyIndex, propertyValue);
                    }
                }
                propertyIndex++;
            }
        } catch (Throwable t) {
            // Rethrows unchanged, including checked exceptions the signature does not declare.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
