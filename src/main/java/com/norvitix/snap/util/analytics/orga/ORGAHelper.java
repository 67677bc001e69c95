/*
 * Keeps an on-device queue of analytics screen views and events in two content provider tables,
 * where each row carries a STATUS ordinal from ORGASTATUS. The insert methods add rows as NEW with
 * a timestamp whose pattern string is rebuilt at runtime by decode. The load methods turn NEW rows
 * into network models, and the mark methods flip those rows to SENT by _id. clearSent then deletes
 * SENT rows, so the expected order is load, send, mark, clear, while attach starts the service
 * that drives this.
 */
package com.norvitix.snap.util.analytics.orga;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norvitix.snap.db.NorviTixContentProvider;
import com.norvitix.snap.network.models.ORGAEventModel;
import com.norvitix.snap.network.models.ORGAScreenModel;
import com.sotwtm.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.StringDecodeCursor;
import unnamed.StringDecoderHelpers;


public class ORGAHelper {
        /**
         * Key passed with key1 into the length step of decode and also added into a table-derived
         * length.
         */
        private static int keyA = 2070442643;
        /**
         * Key passed with key2 into the call that produces the first decoded character.
         */
        private static int keyB = -2085792046;
        /**
         * Offset folded into both the table position of the length and the starting read position
         * in decode.
         */
        private static int keyC = 1928790235;
        /** Encoded table used by {@link #decode}. */
        private static byte[] byteTable = { (byte) 0xc2, (byte) 0xc5,
                (byte) 0xc5, (byte) 0xe0, (byte) 0x7e, (byte) 0xc5,
                (byte) 0xfc, (byte) 0x08, (byte) 0xc5, (byte) 0xf6,
                (byte) 0x37, (byte) 0xc5, (byte) 0xe4, (byte) 0x16,
                (byte) 0xe8, (byte) 0x06, (byte) 0xc5, (byte) 0xf2,
                (byte) 0x25, (byte) 0xc5, (byte) 0xe5, (byte) 0x71,
                (byte) 0xc5, (byte) 0xc5, (byte) 0xc5, (byte) 0xc5 };
        /**
         * Read by decode only on the branches taken when the byte table reference is null.
         */
        private static short[] shortTable;

        /**
         * Shared instance, created lazily by getInstance and reused afterwards.
         */
        private static ORGAHelper instance;

        /**
         * Creates the instance on the first call and returns the same object on every later call.
         */
        public static ORGAHelper getInstance() {
            if (instance == null) {
                instance = new ORGAHelper();
            }

            return instance;
        }

        /**
         * Collects every screen row whose STATUS equals NEW's ordinal (0) and copies _id,
         * DATE_TIME into et and SCREEN_NAME into sn. Any exception is logged and the rows
         * collected so far are returned. A null cursor throws on moveToFirst and is caught, giving
         * an empty list.
         */
        List<ORGAScreenModel> loadScreens(Context context) {
            List<ORGAScreenModel> l = new ArrayList<ORGAScreenModel>();
            Cursor c = null;
            try {
                c = context.getContentResolver()
                        .query(NorviTixContentProvider.ScreenView.CONTENT_URI,
                                new String[]{"_id", "SCREEN_NAME", "DATE_TIME"},
                                "STATUS=" + ORGASTATUS.NEW.ordinal(),
                                null, null);

                // moveToFirst is false for an empty result, so no models are built and the list
                // stays empty.
                if (c.moveToFirst()) {
                    do {
                        String eid = c.getString(c.getColumnIndex("_id"));
                        String name = c.getString(c.getColumnIndex("SCREEN_NAME"));
                        String datetime = c.getString(c.getColumnIndex("DATE_TIME"));

                        Log.v("ORDB", "Screen id=" + eid + "   screenname=" + name + "   datetime=" + datetime);

                        ORGAScreenModel model = new ORGAScreenModel();
                        model._id = (eid);
                        model.et = datetime;
                        model.sn = name;

                        l.add(model);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error", e);
            } finally {
                // Closing in finally releases the cursor on both the normal and the exception
                // path.
                if (c != null)
                    c.close();
            }

            return l;
        }

        /**
         * Same flow as loadScreens for event rows, mapping EVENT_CATEGORY, EVENT_ACTION and
         * EVENT_LABEL to ec, ea and el and DATE_TIME to et.
         */
        List<ORGAEventModel> loadEvents(Context context) {
            List<ORGAEventModel> l = new ArrayList<ORGAEventModel>();
            Cursor c = null;
            try {
                c = context.getContentResolver()
                        .query(NorviTixContentProvider.Event.CONTENT_URI,
                                new String[]{"_id", "EVENT_CATEGORY",
                                        "EVENT_ACTION", "EVENT_LABEL",
                                        "DATE_TIME"},
                                "STATUS=" + ORGASTATUS.NEW.ordinal(), null, null);

                if (c.moveToFirst()) {
                    do {
                        String eid = c.getString(c
                                .getColumnIndex("_id"));
                        String category = c.getString(c
                                .getColumnIndex("EVENT_CATEGORY"));
                        String action = c.getString(c
                                .getColumnIndex("EVENT_ACTION"));
                        String label = c.getString(c
                                .getColumnIndex("EVENT_LABEL"));
                        String datetime = c.getString(c
                                .getColumnIndex("DATE_TIME"));

                        Log.v("ORDB", "Event id=" + eid + "   category=" + category
                                + "   action=" + action + "   label=" + label
                                + "   datetime=" + datetime);

                        ORGAEventModel model = new ORGAEventModel();
                        model._id = (eid);
                        model.et = datetime;
                        model.ec = category;
                        model.ea = action;
                        model.el = label;


                        l.add(model);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error", e);
            } finally {
                if (c != null)
                    c.close();
            }
            return l;
        }

        /**
         * Issues one update per model, with the _id concatenated into the selection. Each update
         * has its own try, so one failing row does not stop the rest. An empty list makes no
         * calls.
         */
        void markScreensSent(Context context, List<ORGAScreenModel> models) {
            for (int i = 0; i < models.size(); i++) {
                try {
                    ContentValues values = new ContentValues();
                    // Storing SENT's ordinal (1) keeps these rows out of the STATUS=0 query in
                    // loadScreens and makes them eligible for clearSent.
                    values.put("STATUS", ORGASTATUS.SENT.ordinal());

                    context.getContentResolver()
                            .update(NorviTixContentProvider.ScreenView.CONTENT_URI,
                                    values, "_id=" + models.get(i)._id, null);
                } catch (Exception e) {
                    Log.e("Error", e);
                }
            }
        }

        /**
         * Event counterpart of markScreensSent, updating one row per model by _id.
         */
        void markEventsSent(Context context, List<ORGAEventModel> models) {
            for (int i = 0; i < models.size(); i++) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("STATUS", ORGASTATUS.SENT.ordinal());

                    context.getContentResolver()
                            .update(NorviTixContentProvider.Event.CONTENT_URI,
                                    values, "_id=" + models.get(i)._id, null);
                } catch (Exception e) {
                    Log.e("Error", e);
                }
            }
        }

        /** Starts ORGAService, which sends the queued records. */
        public void attach(Context context) {
            context.startService(new Intent(context, ORGAService.class));
        }

        /**
         * Deletes SENT rows from the screen table, then from the event table. Both deletes share
         * one try, so an exception in the first skips the second.
         */
        public void clearSent(Context context) {
            try {
                context.getContentResolver()
                        .delete(NorviTixContentProvider.ScreenView.CONTENT_URI,
                                "STATUS=" + ORGASTATUS.SENT.ordinal(), null);

                context.getContentResolver()
                        .delete(NorviTixContentProvider.Event.CONTENT_URI,
                                "STATUS=" + ORGASTATUS.SENT.ordinal(), null);
            } catch (Exception e) {
                Log.e("Error", e);
            }
        }

        /**
         * Builds the five decode arguments from platform values, decodes the date pattern, formats
         * the current time with it and inserts a NEW row. Any exception, including a bad pattern,
         * is logged and no row is inserted.
         */
        public void insertScreen(Context context, String screenName) {
            try {
                // decode arguments for the date format pattern
                int key1 = View.MeasureSpec.getSize(0) - 60;
                int key2 = 121298018 - Color.alpha(0);
                short key3 = (short) (ViewConfiguration.getTouchSlop() >> 8);
                float maxVolume = AudioTrack.getMaxVolume();
                // Maps the sign of the max volume to 1, 0 or -1 and subtracts 1. For example, a
                // positive volume gives 1 - 1 = 0.
                byte key4 = (byte) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1);
                int index = -161444382 + (ViewConfiguration.getScrollDefaultDelay() >> 16);
                Object temp_O[] = {null};
                decode(key1, key2, key3, key4, index, temp_O);
                String dateformat = (String) temp_O[0];
                // The pattern is interned before SimpleDateFormat parses it.
                dateformat = dateformat.intern();

                SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
                ContentValues values = new ContentValues();
                String time = sdf.format(new Date());

                values.put("SCREEN_NAME", screenName);
                values.put("DATE_TIME", time);
                // NEW status is what makes loadScreens pick this row up.
                values.put("STATUS", ORGASTATUS.NEW.ordinal());
                context.getContentResolver().insert(NorviTixContentProvider.ScreenView.CONTENT_URI, values);
            } catch (Exception e) {
                Log.e("Error", e);
            }
        }

        /**
         * Same steps as insertScreen for an event row, but run while holding this helper's
         * monitor, so concurrent event inserts on the shared instance run one at a time.
         */
        public void insertEvent(Context context, String category, String action, String label) {
            synchronized (this) {
                try {
                    // decode arguments for the date format pattern
                    int key1 = MotionEvent.axisFromString("") - 59;
                    int key2 = 121298018 - View.MeasureSpec.makeMeasureSpec(0, 0);
                    short key3 = (short) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    byte key4 = (byte) (ViewConfiguration.getScrollBarSize() >> 8);
                    int index = (KeyEvent.getMaxKeyCode() >> 16) - 161444382;
                    Object temp_O[] = {null};
                    decode(key1, key2, key3, key4, index, temp_O);

                    String dateformat = (String) temp_O[0];
                    dateformat = dateformat.intern();

                    SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
                    ContentValues values = new ContentValues();
                    String time = sdf.format(new Date());

                    values.put("EVENT_CATEGORY", category);
                    values.put("EVENT_ACTION", action);
                    values.put("EVENT_LABEL", label);
                    values.put("DATE_TIME", time);
                    values.put("STATUS", ORGASTATUS.NEW.ordinal());

                    context.getContentResolver().insert(NorviTixContentProvider.Event.CONTENT_URI, values);
                } catch (Exception e) {
                    Log.e("Error", e);
                }
            }
        }

        /** Decodes a string from the encoded tables and stores it in {@code os[0]}. */
        private static void decode(int key1, int key2, short key3, byte key4, int index, Object[] os) {
            // Rebuilds a string from byteTable and writes it to os[0]. A length is obtained first,
            // and when the first step returns -1 the length is read from byteTable at a keyed
            // position instead. Characters are then produced by walking the table backwards from a
            // computed start index. Each character is the previous one plus ((entry + key3) ^
            // key4).
            StringDecodeCursor state = new StringDecodeCursor();
            StringBuilder builder = new StringBuilder();
            int len = StringDecoderHelpers.B(key1, keyA);
            // A result of -1 selects reading the length from the table, and this flag also shifts
            // the start index by one later.
            boolean lengthFromTable = len == -1;
            if (lengthFromTable) {
                byte[] table = byteTable;
                if (table != null) {
                    int length = table.length;
                    byte[] decoded = new byte[length];
                    for (int i = 0; i < length; i++) {
                        decoded[i] = StringDecoderHelpers.z(table[i]);
                    }
                    table = decoded;
                }
                if (table != null) {
                    // The table byte at the keyed position is XORed, narrowed to a byte and offset
                    // by the narrowed keyA. The final cast to byte keeps the length within
                    // -128..127.
                    len = (byte) ((byte) (int) (byteTable[StringDecoderHelpers.B(index, keyC)] ^ 0x51816a367b6872c5L)
                            + (int) (keyA ^ 0x51816a367b6872c5L));
                } else {
                    len = (short) ((short) (int) (shortTable[index + (int) (keyC ^ 0x51816a367b6872c5L)]
                            ^ 0x51816a367b6872c5L) + (int) (keyA ^ 0x51816a367b6872c5L));
                }
            }
            // A length of zero or less skips all character work, so os[0] receives an empty
            // string.
            if (len > 0) {
                // The start index is set so that the descending index-- reads in the loop land on
                // the entries for characters 2 through len.
                state.index = index + len - 2 + (int) (keyC ^ 0x51816a367b6872c5L) + (lengthFromTable ? 1 : 0);
                ((StringBuilder) StringDecoderHelpers.F(state, key2, keyB, builder)).append(state.current);
                // The first character becomes the base that the next delta is added to.
                state.previous = state.current;
                byte[] table = byteTable;
                if (table != null) {
                    int length = table.length;
                    byte[] decoded = new byte[length];
                    for (int i = 0; i < length; i++) {
                        decoded[i] = (byte) (int) (table[i] ^ 0x51816a367b6872c5L);
                    }
                    table = decoded;
                }
                boolean useByteTable = table != null;
                // The first character is already appended, so counting starts at 1 and the loop
                // adds len - 1 more.
                state.count = 1;
                while (state.count < len) {
                    if (useByteTable) {
                        // The long XOR is cast to int and then to byte, which keeps only its low 8
                        // bits.
                        byte value = (byte) (int) (byteTable[state.index--] ^ 0x51816a367b6872c5L);
                        // Each character depends on the one before it, so a wrong key3, key4 or
                        // index shifts every character that follows.
                        state.current = (char) (state.previous + ((byte) (value + key3) ^ key4));
                    } else {
                        short value = (short) (int) (shortTable[state.index--] ^ 0x51816a367b6872c5L);
                        state.current = (char) (state.previous + ((short) (value + key3) ^ key4));
                    }
                    builder.append(state.current);
                    state.previous = state.current;
                    state.count++;
                }
            }
            // os[0] is always assigned, which callers rely on when they cast and intern temp_O[0].
            os[0] = builder.toString();
        }

        /**
         * Ordinals are stored in the STATUS column, where NEW is 0 and SENT is 1. Reordering or
         * inserting constants would change how existing rows are read.
         */
        public enum ORGASTATUS {NEW, SENT}

    }
