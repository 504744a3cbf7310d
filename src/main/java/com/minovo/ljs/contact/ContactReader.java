/*
 * Turns a picked contact Uri into a map with realname and phone. A first query on the Uri gives
 * the contact's id and display name. A second query on the phone data table uses that id to fetch
 * one number. Where nothing is found, empty strings stand in.
 */
package com.minovo.ljs.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the contact an ACTION_PICK on ContactsContract.Contacts returned: {realname, phone}.
 */
public class ContactReader {
    private static final ContactReader INSTANCE = new ContactReader();

    public static ContactReader getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> read(Context context, Uri contactUri) {
        Map<String, Object> map = new LinkedHashMap<>();
        String id = null;
        String name = "";
        String phone = "";
        try {
            Cursor c = context.getContentResolver().query(contactUri,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    id = c.getString(0);
                    name = c.getString(1);
                }
                c.close();
            }
            // The phone lookup runs only when the first query found a row, so a Uri with no row
            // gives realname "" and phone "".
            if (id != null) {
                // the picked contact's first phone number (needs READ_CONTACTS beyond the picked uri)
                Cursor p = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                if (p != null) {
                    if (p.moveToFirst()) {
                        phone = p.getString(0);
                    }
                    p.close();
                }
            }
        } catch (SecurityException e) {
            // not allowed to read further: hand on what was read
        }
        // Null columns become "" so callers always get both keys as strings. A SecurityException
        // in the phone query still returns the name already read.
        map.put("realname", name == null ? "" : name);
        map.put("phone", phone == null ? "" : phone);
        return map;
    }
}
