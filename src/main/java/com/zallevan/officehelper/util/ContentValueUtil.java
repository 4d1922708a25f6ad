/*
 * Maps between database rows and plain objects by reflection, deriving setter and getter names
 * from each declared field name. mapperData builds an instance with the no-arg constructor, and
 * for each field whose name matches a cursor column, reads that column with the matching typed
 * Cursor getter and passes it to the setter. getDataValues goes the other way, calling getters and
 * putting the results into ContentValues keyed by field name. Both skip, without any message, a
 * field that has no matching public accessor or whose call fails.
 */
package com.zallevan.officehelper.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class ContentValueUtil {

    public static Object mapperData(Class<?> dataType, Cursor cursor) {
        Object object;
        try {
            // Needs an accessible no-arg constructor; without one the method returns null rather
            // than an empty object.
            object = dataType.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        // Only fields declared on this class are listed, so inherited fields are never filled.
        Field[] fields = dataType.getDeclaredFields();

        for (Field field : fields) {
            try {
                String fieldName = field.getName();
                // For example, field userName gives setUserName; Locale.US keeps the capital
                // letter the same under locales such as Turkish, where i uppercases differently.
                String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase(Locale.US) + fieldName.substring(1);
                Class<?> type = field.getType();
                // getMethod finds only public methods whose parameter type matches the field type
                // exactly; otherwise NoSuchMethodException skips the field.
                Method setMethod = dataType.getMethod(setMethodName, type);
                // The column name must equal the field name; -1 means no such column, and the
                // field keeps its default value.
                int index = cursor.getColumnIndex(fieldName);
                if (index > -1) {
                    if (type == String.class) {
                        String stringValue = cursor.getString(index);
                        // Null or blank strings are stored as "", so a String field whose column
                        // exists never ends up null.
                        if (StringUtil.isBlank(stringValue)) {
                            stringValue = "";
                        }
                        setMethod.invoke(object, stringValue);
                    } else if (type == int.class) {
                        int intValue = cursor.getInt(index);
                        setMethod.invoke(object, intValue);
                    } else if (type == float.class) {
                        float floatValue = cursor.getFloat(index);
                        setMethod.invoke(object, floatValue);
                    } else if (type == long.class) {
                        long longValue = cursor.getLong(index);
                        setMethod.invoke(object, longValue);
                    } else if (type == boolean.class) {
                        // Booleans are read as integers, so 1 gives true, while 0 or any negative
                        // value gives false.
                        int value = cursor.getInt(index);
                        setMethod.invoke(object, value > 0);
                    } else {
                        // Every other field type is read as a blob; when the setter does not take
                        // byte[], invoke throws IllegalArgumentException and the field is skipped.
                        byte[] blobValue = cursor.getBlob(index);
                        setMethod.invoke(object, blobValue);
                    }
                }
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return object;

    }

    public static ContentValues getDataValues(Object object) {
        Field[] fields = object.getClass().getDeclaredFields();
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            try {
                String fieldName = field.getName();
                // The selectType field is never written to the values.
                if("selectType".equals(fieldName))
                    continue;
                String getMethodName = "get" + fieldName.substring(0, 1).toUpperCase(Locale.US) + fieldName.substring(1);
                Method getMethod = object.getClass().getMethod(getMethodName);
                Class<?> type = field.getType();
                if (type == String.class) {
                    String stringValue = (String) getMethod.invoke(object);
                    // Null and empty strings are left out, so that column is absent from the
                    // values entirely.
                    if(!"".equals(stringValue) && stringValue != null){
                        values.put(fieldName, stringValue);
                    }
                } else if (type == int.class) {
                    // Zero counts as unset: an int, float or long field holding 0 is not put into
                    // the values.
                    int intValue = (Integer) getMethod.invoke(object);
                    if(intValue != 0){
                        values.put(fieldName, intValue);
                    }
                } else if (type == float.class) {
                    float floatValue = (Float)getMethod.invoke(object);
                    if(floatValue != 0){
                        values.put(fieldName, floatValue);
                    }
                } else if (type == long.class) {
                    long longValue = (Long)getMethod.invoke(object);
                    if(longValue != 0){
                        values.put(fieldName, longValue);
                    }
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        // Fields of other types, such as boolean or byte[], never reach the map, so values holds
        // only non-empty strings and non-zero int, float and long fields.
        return values;
    }


}
