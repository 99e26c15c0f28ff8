/*
 * Holds the in-memory game state for tickets and subscription expiry, plus helpers to serialize
 * and encrypt it. TicketData and ExpiresData each write and read a fixed-size big-endian byte
 * layout through ByteBuffer, and ScureData wraps one of them and appends an 8-byte checksum field.
 * The repository's subscription events (newSubs, renewSubs, expiredSubs) update the expiry record,
 * which isPremium and isAuthSkip read. The SK_ methods read and write the ticket record, and the
 * string AES helpers return null on any failure.
 */
package com.sample.android.trivialdrivesample.db;

import android.util.Base64;
import android.util.Log;

import com.sample.android.trivialdrivesample.TrivialDriveApplication;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unbalance.CAes;

public class GameStateModel {

    static String KEY_ENC = "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFpcy9tbit0SUxDRHJZdUVFWWVTMEhMSEJpOGlxMmZzclg0aHJ4c3MyLzdHRDI3d3g1ZWhhMU5YaTdPU1BRMWJkZ281akhDMjZRSVhOZGdLVFdEUXBLUG4xaTJqNWlNSEdMZzdxR1pLMUdrMi8yWkJ3bWUvUTdkWFJvL0dvcEM4bU1paXV6Z0ZVVXlHRjI4STR3WFdWN0J1MG1rS2h2R0lBSWE3TVMwSEcyYXdRMTdTaEZ4R1NHTy9UMDB0SUdjbHJ3dW1lSFZsWGpBK0ZSTHV3SDRxUDRsc0VZL3AyVGJUU3FvNHhNMXJvRk5KYklhRU5XY0xXTzl3Nk02OUhpaEV0S0pvOXZWM2VzOXNWdU5IWC9Rcjg4MVp1VTFoWkZXUFo2QzNjdVp4N0ZsTnpPREUwMFJHY3Zkb0x4WWZWZUIwanZPYjZwOU1zNGNINTZKaXNOa01wNlFJREFRQUI=";
    /**
     * Passes KEY_ENC through CAes.getDecodeToStringBase64 and recomputes the result on every call.
     */
    public static String getKEY() { return CAes.getDecodeToStringBase64(KEY_ENC); }

    final static boolean USE_DEBUG = false;
    final static String TAG = "Billing:GameStateModel";

    static void TRACE(String format, Object... args) {
        if (!USE_DEBUG) return;
        Log.d(TAG, String.format(format, args));
    }
    /**
     * Logs each stack frame at error level only when USE_DEBUG is on; otherwise exceptions caught
     * by the string helpers produce no output.
     */
    static void STACK(Exception e) {
        if (!USE_DEBUG) return;
        StackTraceElement[] stes = e.getStackTrace();
        for (StackTraceElement ste : stes) {
            Log.e(TAG, ste.toString());
        }
    }

    public static final boolean USE_RC = true;
    public static final boolean USE_FA = true;
    static final boolean USE_SANDBOX = false;

    TrivialDriveApplication m_application;


    public GameStateModel(TrivialDriveApplication application) {
        m_application = application;
    }

    String ms2str(long ms) {
        Date date=new Date(ms);
        // Creates a new formatter on each call with a US locale, so digits stay fixed whatever the
        // device locale; the time is shown in the default time zone.
        SimpleDateFormat df=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        return df.format(date);
    }

    byte[] encrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec skeySpec =  new SecretKeySpec(key, "AES");
        // Cipher.getInstance("AES") uses the provider's default mode and padding, so encrypt and
        // decrypt must run with the same defaults. The key must be 16, 24 or 32 bytes, or init
        // throws.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(data);
    }

    byte[] decrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec skeySpec =  new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(data);
    }

    /**
     * Returns Base64 without line breaks, or null if encryption throws. The key bytes come from
     * the platform default charset.
     */
    String encrypt(String key, byte[] data) {
        String ret = null;
        try {
            byte[] byt = encrypt(key.getBytes(),data);
            ret = Base64.encodeToString(byt, Base64.NO_WRAP);
        } catch (Exception e) {
            STACK(e);
        }
        return ret;
    }

    /**
     * Expects the Base64 text produced by encrypt(String, byte[]). It returns null if decoding or
     * decryption fails, for example with a different key or corrupted data.
     */
    byte[] decrypt(String key, String hex) {
        byte[] ret = null;
        try {
            byte[] dec = Base64.decode(hex,Base64.DEFAULT);
            ret = decrypt(key.getBytes(), dec);
        } catch (Exception e) {
            STACK(e);
        }
        return ret;
    }

    /**
     * Returns the unsigned 32-bit CRC in the low bits of a long, from 0 to 4294967295.
     */
    long crc32(byte[] data) {
        Checksum checksum = new CRC32();
        checksum.update(data);
        return checksum.getValue();
    }

    public void newSubs() {
        updateSubs();
    }

    /**
     * Zeroing the date makes isPremium return false. The incremented count keeps isAuthSkip
     * returning true until updateSubs resets it to zero.
     */
    public void expiredSubs() {
        m_expiresData.expires_date = 0;
        m_expiresData.expired_count ++;
        TRACE("expiredSubs: expired_count=%d",m_expiresData.expired_count);
    }

    public void renewSubs() {
        updateSubs();
    }

    /**
     * Sets the expiry to one calendar month from now, with Calendar clamping the day to the target
     * month's length, and clears expired_count. Both newSubs and renewSubs therefore restart the
     * month from the current time instead of extending the old date.
     */
    void updateSubs() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 1);
        m_expiresData.expires_date = cal.getTimeInMillis();
        m_expiresData.expired_count = 0;
        TRACE("updateSubs: expires_date=%s",ms2str(m_expiresData.expires_date));
    }

    public boolean isPremium() {
        // Adds a grace period of 1000*60*3 = 180000 ms, so an expiry at T stays premium until
        // T+180000. After init or expiredSubs the date is 0, so the result is false.
        long expires_date = m_expiresData.expires_date + 1000 * 60 * 3;
        if(System.currentTimeMillis() < expires_date) return true;
        TRACE("isPremium: [WARNING] sec=%g",(double)(System.currentTimeMillis() - expires_date) / 1000.0);
        return false;
    }
    /**
     * True if an expiry has been recorded since the last update or the subscription is still
     * inside its grace window. It is false only when the count is zero and isPremium is false.
     */
    public boolean isAuthSkip() {
        if(m_expiresData.expired_count > 0) {
            TRACE("isAuthSkip: [SKIP] expired_count=%d",m_expiresData.expired_count);
            return true;
        }
        if(isPremium()) {
            TRACE("isAuthSkip: [SKIP] expires_date=%s",ms2str(m_expiresData.expires_date));
            return true;
        }
        return false;
    }

    /**
     * Adds only to the purchased count; SK_getTicketCount adds default_count separately.
     */
    public void addTicket(int n) {
        m_ticketData.ticket_count += n;
        TRACE("addTicket: n=%d ticket_count=%d",n,m_ticketData.ticket_count);
    }
    /**
     * The total is default_count + ticket_count, so 0 default tickets and 5 purchased give 5.
     */
    public int SK_getTicketCount() {
        TRACE("SK_getTicketCount: %d",m_ticketData.default_count + m_ticketData.ticket_count);
        return m_ticketData.default_count + m_ticketData.ticket_count;
    }
    /**
     * Replaces only the purchased part; the total returned by SK_getTicketCount still includes
     * default_count.
     */
    public void SK_setTicketCount(int _n) {
        TRACE("SK_setTicketCount: ticket_count=%d",_n);
        m_ticketData.ticket_count = _n;
    }
    public long SK_getLastBonusTicketTime() {
        TRACE("SK_getLastBonusTicketTime: %s",ms2str(m_ticketData.last_bonus_time));
        return  m_ticketData.last_bonus_time;
    }
    /**
     * Overwrites both fields without checking them, bonus time first and then the count.
     */
    public void SK_setTicketData(int ticket_count,long last_bonus_time) {
        TRACE("SK_setTicketData: ticket_count=%d last_bonus_time=%s",ticket_count,ms2str(last_bonus_time));
        m_ticketData.last_bonus_time = last_bonus_time;
        SK_setTicketCount(ticket_count);
    }

    /**
     * Contract for a fixed-size record: write and read must move exactly size() bytes in the same
     * field order, and init restores zeroed defaults.
     */
    abstract class ScureDataSrc {
        abstract void write(ByteBuffer buf);
        abstract void read(ByteBuffer buf);
        abstract int size();

        abstract byte[] getBytes();

        abstract void init();
    }

    /**
     * The serialized form is the record bytes followed by check_sum as a long, so SIZE covers only
     * the 8 checksum bytes.
     */
    class ScureData {
        static final int SIZE = 8;

        ScureDataSrc data;
        long check_sum;

        ScureData(ScureDataSrc _data) {
            data = _data;
            check_sum = 0;
        }
        boolean read(byte[] bytes) {
            // Rejects any array whose length differs from record plus checksum, meaning anything
            // but 28 bytes for TicketData or 24 for ExpiresData, and leaves the fields unchanged.
            if(bytes.length != data.size() + SIZE) return false;
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            data.read(buf);
            check_sum = buf.getLong();
            return true;
        }
        /**
         * check_sum is written as stored and not recomputed here, so callers must set it before
         * serializing.
         */
        byte[] getBytes() {
            ByteBuffer buf = ByteBuffer.allocate(data.size() + SIZE);
            data.write(buf);
            buf.putLong(check_sum);
            return buf.array();
        }
    }

    /**
     * Layout: version, default_count and ticket_count as 4-byte ints, then last_bonus_time as an
     * 8-byte long, for 4+4+4+8 = 20 bytes.
     */
    class TicketData extends ScureDataSrc {
        static final int SIZE = 20;

        int version;
        int default_count;
        int ticket_count;
        long last_bonus_time;
        TicketData() {
            init();
        }
        void init() {
            version = 0;
            default_count = 0;
            ticket_count = 0;
            last_bonus_time = 0;
        }
        void write(ByteBuffer buf) {
            buf.putInt(version);
            buf.putInt(default_count);
            buf.putInt(ticket_count);
            buf.putLong(last_bonus_time);
        }
        void read(ByteBuffer buf) {
            version = buf.getInt();
            default_count = buf.getInt();
            ticket_count = buf.getInt();
            last_bonus_time = buf.getLong();
        }
        byte[] getBytes() {
            ByteBuffer buf = ByteBuffer.allocate(SIZE);
            write(buf);
            return buf.array();
        }
        int size() {
            return SIZE;
        }
    }

    /**
     * Layout: version and expired_count as 4-byte ints, then expires_date as an 8-byte long, for
     * 4+4+8 = 16 bytes.
     */
    class ExpiresData extends ScureDataSrc {
        static final int SIZE = 16;

        int version;
        int expired_count;
        long expires_date;
        ExpiresData() {
            init();
        }
        void init() {
            version = 0;
            expired_count = 0;
            expires_date = 0;
        }
        void write(ByteBuffer buf) {
            buf.putInt(version);
            buf.putInt(expired_count);
            buf.putLong(expires_date);
        }
        void read(ByteBuffer buf) {
            version = buf.getInt();
            expired_count = buf.getInt();
            expires_date = buf.getLong();
        }
        byte[] getBytes() {
            ByteBuffer buf = ByteBuffer.allocate(SIZE);
            write(buf);
            return buf.array();
        }
        int size() {
            return SIZE;
        }
    }

    /**
     * Both records start zeroed and are held only in memory; each GameStateModel instance has its
     * own pair.
     */
    ExpiresData m_expiresData = new ExpiresData();
    TicketData m_ticketData = new TicketData();
}
