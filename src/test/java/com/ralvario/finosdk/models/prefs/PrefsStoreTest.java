/*
 * Checks the preference store under Robolectric: the singleton's access rules, typed settings read
 * by SettingKey with a caller default while unset, and the static plain-string write and read
 * helpers.
 */
package com.ralvario.finosdk.models.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreStoredByKeyWithDefaultsWhenUnset() {
        // Expected to throw while no context has been given; afterwards the no-argument
        // getInstance returns the instance that getInstance(context) made.
        assertThrows(IllegalArgumentException.class, PrefsStore::getInstance);
        PrefsStore store = PrefsStore.getInstance(context);
        assertSame(store, PrefsStore.getInstance());

        // Unset settings give back the caller's default for each type.
        assertEquals("none", store.getString(PrefsStore.SettingKey.UserId, "none"));
        assertEquals(-1, store.getInt(PrefsStore.SettingKey.SGST, -1));
        assertFalse(store.getBoolean(PrefsStore.SettingKey.IS_DB_COPIED, false));

        store.setString(PrefsStore.SettingKey.UserId, "teller7");
        store.setInt(PrefsStore.SettingKey.SGST, 9);
        store.setBoolean(PrefsStore.SettingKey.IS_DB_COPIED, true);
        assertEquals("teller7", store.getString(PrefsStore.SettingKey.UserId));
        assertEquals(9, store.getInt(PrefsStore.SettingKey.SGST, -1));
        assertTrue(store.getBoolean(PrefsStore.SettingKey.IS_DB_COPIED, false));
    }

    @Test
    public void plainValuesAreWrittenAndReadBack() {
        assertTrue(PrefsStore.writeString(context, PrefsStore.LAST_TXN_ID_KEY, "TXN42"));
        assertEquals("TXN42", PrefsStore.readString(context, PrefsStore.LAST_TXN_ID_KEY));
        // A key never written reads as null.
        assertNull(PrefsStore.readString(context, "unknown"));
    }
}
