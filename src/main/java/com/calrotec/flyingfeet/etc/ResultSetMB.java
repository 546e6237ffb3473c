/*
 * Presents the rows that a MyBridge connection returns as a read-only JDBC cursor that holds just
 * one row at a time. next() asks the shared MyBridge for the following JSON row, keeps it as the
 * current row, and clears it on failure. Each by-name getter goes through fila(), which demands a
 * current row and records in wasNull whether the column key is absent, then hands the conversion
 * to a static MyBridge helper; numeric nulls become 0. Every remaining method throws through
 * noSuportat().
 */
package com.calrotec.flyingfeet.etc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

/**
 * ResultSet d'una SELECT enviada pel pont (MyBridge).
 * Cada next() llegeix la fila JSON següent de MyBridge.next(): un objecte amb una clau per columna
 * i el valor en base64; les columnes NULL no hi són. MySQLAccess llegeix els valors de la fila amb
 * getMybridgeRow() i els getX de MyBridge; els getters per nom d'aquesta classe fan el mateix.
 * Les columnes no es poden llegir per posició, i la resta de mètodes no estan suportats.
 */
public class ResultSetMB implements ResultSet {

    /**
     * Source of rows; it is not checked for null here, so a null bridge surfaces on the first
     * next() as a NullPointerException wrapped in SQLException by the general catch.
     */
    private MyBridge myBridge;
    /**
     * The only row data held; once next() replaces it the earlier row is gone, so nothing here can
     * return to it.
     */
    private JSONObject mybridgeRow = null;
    /**
     * Set by close() and never cleared; next() checks it, while getters fail instead through the
     * null row.
     */
    private boolean closed = false;
    /**
     * Updated by every by-name getter through fila(); it stays false until the first such call,
     * and a getter that later fails in the helper has already changed it.
     */
    private boolean wasNull = false;

    public ResultSetMB(MyBridge myBridge) {
        this.myBridge = myBridge;
    }

    // Fila actual: null abans del primer next() i després de l'últim
    public JSONObject getMybridgeRow() {
        return mybridgeRow;
    }

    // EOQ, ERROR i el temps d'espera esgotat acaben el resultat; sense connexió, SQLException
    @Override
    public boolean next() throws SQLException {
        // Checked before touching the bridge, so a closed result set never consumes rows from it.
        if (closed) throw new SQLException("ResultSet tancat");
        try {
            mybridgeRow = myBridge.next();
        } catch (SQLException e) {
            // Clearing the row on failure makes later getters throw in fila() rather than read a
            // stale row.
            mybridgeRow = null;
            throw e;
        } catch (Exception e) {
            mybridgeRow = null;
            // Any other failure, including a RuntimeException, is wrapped so that callers only
            // need to handle SQLException.
            throw new SQLException(e);
        }
        // A null from the bridge means no more rows; getters called after that throw in fila().
        return mybridgeRow != null;
    }

    // La connexió la tanca MySQLAccess.disconnect() o el connect() de la consulta següent
    @Override
    public void close() throws SQLException {
        closed = true;
        // Dropping the row makes every getter throw after close, because fila() finds no current
        // row.
        mybridgeRow = null;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public boolean wasNull() throws SQLException {
        // Refers to the last by-name getter call, not to any particular column.
        return wasNull;
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        // No label is mapped to a position, so the name-to-index lookup is refused along with the
        // positional getters.
        throw noSuportat();
    }

    private JSONObject fila(String columnLabel) throws SQLException {
        // Precondition: next() must have returned true; before the first next(), after the last
        // row, after a failure or after close, this throws.
        if (mybridgeRow == null) throw new SQLException("No hi ha fila actual");
        // An absent key means NULL. Example: with a current row holding only the key "id",
        // getString("nom") sets wasNull to true and getString("id") sets it back to false.
        wasNull = !mybridgeRow.has(columnLabel);
        return mybridgeRow;
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        // An absent column is still passed to the helper, so what a NULL string reads as depends
        // on MyBridge.getString; wasNull tells the cases apart.
        return MyBridge.getString(fila(columnLabel), columnLabel);
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        Integer valor = MyBridge.getInt(fila(columnLabel), columnLabel);
        // A null from the helper becomes 0, as JDBC does for SQL NULL; wasNull is the way to tell
        // it from a stored 0.
        return valor == null ? 0 : valor;
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        Long valor = MyBridge.getLong(fila(columnLabel), columnLabel);
        // Same null-to-0 rule as getInt, for long values.
        return valor == null ? 0 : valor;
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        Double valor = MyBridge.getDouble(fila(columnLabel), columnLabel);
        // The conditional promotes the int 0 to 0.0, so a null from the helper reads as 0.0.
        return valor == null ? 0 : valor;
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        JSONObject json = fila(columnLabel);
        // Unlike the numeric getters, an absent column returns null without calling the helper, so
        // NULL and zero stay distinct in the value itself.
        return wasNull ? null : MyBridge.getBigDecimal(json, columnLabel);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        // As with getString, absent columns reach the helper; there is no guard here.
        return MyBridge.getBytes(fila(columnLabel), columnLabel);
    }

    private static SQLException noSuportat() {
        // Returned rather than thrown, so each stub can write throw noSuportat() and still compile
        // in methods that return a value; as a subclass of SQLException it is caught by any
        // handler for SQLException.
        return new SQLFeatureNotSupportedException("ResultSetMB");
    }

    // ---------------------------------------------------------------------------------------------
    // No suportats
    // ---------------------------------------------------------------------------------------------

    public boolean absolute(int p0) throws SQLException { throw noSuportat(); }
    /**
     * Only next() moves the cursor; every positioning call throws, so the result set acts as
     * forward-only even though getType() cannot report it.
     */
    public void afterLast() throws SQLException { throw noSuportat(); }
    public void beforeFirst() throws SQLException { throw noSuportat(); }
    public void cancelRowUpdates() throws SQLException { throw noSuportat(); }
    /**
     * Warnings are not kept at all: clearWarnings and getWarnings throw rather than doing nothing
     * or returning null, so generic JDBC code that calls them routinely fails here.
     */
    public void clearWarnings() throws SQLException { throw noSuportat(); }
    public void deleteRow() throws SQLException { throw noSuportat(); }
    public boolean first() throws SQLException { throw noSuportat(); }
    /**
     * Array, stream, LOB and other structured accessors throw for both label and index; values can
     * only be read as strings, ints, longs, doubles, decimals or bytes.
     */
    public Array getArray(String p0) throws SQLException { throw noSuportat(); }
    public Array getArray(int p0) throws SQLException { throw noSuportat(); }
    public InputStream getAsciiStream(String p0) throws SQLException { throw noSuportat(); }
    public InputStream getAsciiStream(int p0) throws SQLException { throw noSuportat(); }
    /**
     * The scaled getBigDecimal variant is refused even by label; only the single-argument label
     * form works.
     */
    public BigDecimal getBigDecimal(String p0, int p1) throws SQLException { throw noSuportat(); }
    public BigDecimal getBigDecimal(int p0) throws SQLException { throw noSuportat(); }
    public BigDecimal getBigDecimal(int p0, int p1) throws SQLException { throw noSuportat(); }
    public InputStream getBinaryStream(String p0) throws SQLException { throw noSuportat(); }
    public InputStream getBinaryStream(int p0) throws SQLException { throw noSuportat(); }
    public Blob getBlob(String p0) throws SQLException { throw noSuportat(); }
    public Blob getBlob(int p0) throws SQLException { throw noSuportat(); }
    /**
     * getBoolean and getByte throw even by label, so a flag column has to be read with getInt or
     * getString and interpreted by the caller.
     */
    public boolean getBoolean(String p0) throws SQLException { throw noSuportat(); }
    public boolean getBoolean(int p0) throws SQLException { throw noSuportat(); }
    public byte getByte(String p0) throws SQLException { throw noSuportat(); }
    public byte getByte(int p0) throws SQLException { throw noSuportat(); }
    /**
     * Byte arrays are available only by label, through getBytes(String).
     */
    public byte[] getBytes(int p0) throws SQLException { throw noSuportat(); }
    public Reader getCharacterStream(String p0) throws SQLException { throw noSuportat(); }
    public Reader getCharacterStream(int p0) throws SQLException { throw noSuportat(); }
    public Clob getClob(String p0) throws SQLException { throw noSuportat(); }
    public Clob getClob(int p0) throws SQLException { throw noSuportat(); }
    /**
     * getConcurrency, getType and getHoldability throw instead of describing the cursor, so
     * callers cannot query its capabilities.
     */
    public int getConcurrency() throws SQLException { throw noSuportat(); }
    public String getCursorName() throws SQLException { throw noSuportat(); }
    /**
     * No date or time getter works, so such a column has to be read as a string and parsed by the
     * caller, in whatever format the bridge delivers it.
     */
    public Date getDate(String p0) throws SQLException { throw noSuportat(); }
    public Date getDate(String p0, Calendar p1) throws SQLException { throw noSuportat(); }
    public Date getDate(int p0) throws SQLException { throw noSuportat(); }
    public Date getDate(int p0, Calendar p1) throws SQLException { throw noSuportat(); }
    public double getDouble(int p0) throws SQLException { throw noSuportat(); }
    /**
     * Fetch direction and size cannot be read; rows arrive only through MyBridge.next().
     */
    public int getFetchDirection() throws SQLException { throw noSuportat(); }
    public int getFetchSize() throws SQLException { throw noSuportat(); }
    /**
     * getFloat throws by label too; getDouble(String) is the nearest supported reader.
     */
    public float getFloat(String p0) throws SQLException { throw noSuportat(); }
    public float getFloat(int p0) throws SQLException { throw noSuportat(); }
    public int getHoldability() throws SQLException { throw noSuportat(); }
    public int getInt(int p0) throws SQLException { throw noSuportat(); }
    public long getLong(int p0) throws SQLException { throw noSuportat(); }
    /**
     * Without metadata, the only way to list a row's columns is to read the keys of
     * getMybridgeRow().
     */
    public ResultSetMetaData getMetaData() throws SQLException { throw noSuportat(); }
    public Reader getNCharacterStream(String p0) throws SQLException { throw noSuportat(); }
    public Reader getNCharacterStream(int p0) throws SQLException { throw noSuportat(); }
    public NClob getNClob(String p0) throws SQLException { throw noSuportat(); }
    public NClob getNClob(int p0) throws SQLException { throw noSuportat(); }
    public String getNString(String p0) throws SQLException { throw noSuportat(); }
    public String getNString(int p0) throws SQLException { throw noSuportat(); }
    /**
     * getObject throws in every form, so tools that read columns generically cannot use this
     * class.
     */
    public <T> T getObject(String p0, Class<T> p1) throws SQLException { throw noSuportat(); }
    public <T> T getObject(int p0, Class<T> p1) throws SQLException { throw noSuportat(); }
    public Object getObject(String p0) throws SQLException { throw noSuportat(); }
    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException { throw noSuportat(); }
    public Object getObject(int p0) throws SQLException { throw noSuportat(); }
    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException { throw noSuportat(); }
    public Ref getRef(String p0) throws SQLException { throw noSuportat(); }
    public Ref getRef(int p0) throws SQLException { throw noSuportat(); }
    /**
     * No row counter is kept, so getRow cannot report a position.
     */
    public int getRow() throws SQLException { throw noSuportat(); }
    public RowId getRowId(String p0) throws SQLException { throw noSuportat(); }
    public RowId getRowId(int p0) throws SQLException { throw noSuportat(); }
    public SQLXML getSQLXML(String p0) throws SQLException { throw noSuportat(); }
    public SQLXML getSQLXML(int p0) throws SQLException { throw noSuportat(); }
    /**
     * getShort throws by label as well; getInt(String) covers the same values.
     */
    public short getShort(String p0) throws SQLException { throw noSuportat(); }
    public short getShort(int p0) throws SQLException { throw noSuportat(); }
    /**
     * No Statement is linked to this result set; it is built from the bridge alone.
     */
    public Statement getStatement() throws SQLException { throw noSuportat(); }
    public String getString(int p0) throws SQLException { throw noSuportat(); }
    public Time getTime(String p0) throws SQLException { throw noSuportat(); }
    public Time getTime(String p0, Calendar p1) throws SQLException { throw noSuportat(); }
    public Time getTime(int p0) throws SQLException { throw noSuportat(); }
    public Time getTime(int p0, Calendar p1) throws SQLException { throw noSuportat(); }
    public Timestamp getTimestamp(String p0) throws SQLException { throw noSuportat(); }
    public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException { throw noSuportat(); }
    public Timestamp getTimestamp(int p0) throws SQLException { throw noSuportat(); }
    public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException { throw noSuportat(); }
    public int getType() throws SQLException { throw noSuportat(); }
    public URL getURL(String p0) throws SQLException { throw noSuportat(); }
    public URL getURL(int p0) throws SQLException { throw noSuportat(); }
    public InputStream getUnicodeStream(String p0) throws SQLException { throw noSuportat(); }
    public InputStream getUnicodeStream(int p0) throws SQLException { throw noSuportat(); }
    public SQLWarning getWarnings() throws SQLException { throw noSuportat(); }
    /**
     * Rows cannot be inserted, deleted, updated or refreshed; the cursor is read-only.
     */
    public void insertRow() throws SQLException { throw noSuportat(); }
    /**
     * The isBeforeFirst/isAfterLast family throws, so callers have to track whether next() has
     * been called to tell the two null-row states apart.
     */
    public boolean isAfterLast() throws SQLException { throw noSuportat(); }
    public boolean isBeforeFirst() throws SQLException { throw noSuportat(); }
    public boolean isFirst() throws SQLException { throw noSuportat(); }
    public boolean isLast() throws SQLException { throw noSuportat(); }
    /**
     * isWrapperFor throws instead of answering false, and unwrap throws too, so Wrapper-aware code
     * has to catch SQLException.
     */
    public boolean isWrapperFor(Class<?> p0) throws SQLException { throw noSuportat(); }
    public boolean last() throws SQLException { throw noSuportat(); }
    public void moveToCurrentRow() throws SQLException { throw noSuportat(); }
    public void moveToInsertRow() throws SQLException { throw noSuportat(); }
    public boolean previous() throws SQLException { throw noSuportat(); }
    public void refreshRow() throws SQLException { throw noSuportat(); }
    public boolean relative(int p0) throws SQLException { throw noSuportat(); }
    public boolean rowDeleted() throws SQLException { throw noSuportat(); }
    public boolean rowInserted() throws SQLException { throw noSuportat(); }
    public boolean rowUpdated() throws SQLException { throw noSuportat(); }
    /**
     * The fetch setters throw rather than being ignored as hints, so callers cannot pass them
     * harmlessly.
     */
    public void setFetchDirection(int p0) throws SQLException { throw noSuportat(); }
    public void setFetchSize(int p0) throws SQLException { throw noSuportat(); }
    public <T> T unwrap(Class<T> p0) throws SQLException { throw noSuportat(); }
    /**
     * Every update method, by label or by index and for every type, throws; no change reaches the
     * database through this object.
     */
    public void updateArray(String p0, Array p1) throws SQLException { throw noSuportat(); }
    public void updateArray(int p0, Array p1) throws SQLException { throw noSuportat(); }
    public void updateAsciiStream(String p0, InputStream p1) throws SQLException { throw noSuportat(); }
    public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException { throw noSuportat(); }
    public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateAsciiStream(int p0, InputStream p1) throws SQLException { throw noSuportat(); }
    public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException { throw noSuportat(); }
    public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException { throw noSuportat(); }
    public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException { throw noSuportat(); }
    public void updateBinaryStream(String p0, InputStream p1) throws SQLException { throw noSuportat(); }
    public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException { throw noSuportat(); }
    public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateBinaryStream(int p0, InputStream p1) throws SQLException { throw noSuportat(); }
    public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException { throw noSuportat(); }
    public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateBlob(String p0, Blob p1) throws SQLException { throw noSuportat(); }
    public void updateBlob(String p0, InputStream p1) throws SQLException { throw noSuportat(); }
    public void updateBlob(String p0, InputStream p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateBlob(int p0, Blob p1) throws SQLException { throw noSuportat(); }
    public void updateBlob(int p0, InputStream p1) throws SQLException { throw noSuportat(); }
    public void updateBlob(int p0, InputStream p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateBoolean(String p0, boolean p1) throws SQLException { throw noSuportat(); }
    public void updateBoolean(int p0, boolean p1) throws SQLException { throw noSuportat(); }
    public void updateByte(String p0, byte p1) throws SQLException { throw noSuportat(); }
    public void updateByte(int p0, byte p1) throws SQLException { throw noSuportat(); }
    public void updateBytes(String p0, byte[] p1) throws SQLException { throw noSuportat(); }
    public void updateBytes(int p0, byte[] p1) throws SQLException { throw noSuportat(); }
    public void updateCharacterStream(String p0, Reader p1) throws SQLException { throw noSuportat(); }
    public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException { throw noSuportat(); }
    public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateCharacterStream(int p0, Reader p1) throws SQLException { throw noSuportat(); }
    public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException { throw noSuportat(); }
    public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateClob(String p0, Clob p1) throws SQLException { throw noSuportat(); }
    public void updateClob(String p0, Reader p1) throws SQLException { throw noSuportat(); }
    public void updateClob(String p0, Reader p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateClob(int p0, Clob p1) throws SQLException { throw noSuportat(); }
    public void updateClob(int p0, Reader p1) throws SQLException { throw noSuportat(); }
    public void updateClob(int p0, Reader p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateDate(String p0, Date p1) throws SQLException { throw noSuportat(); }
    public void updateDate(int p0, Date p1) throws SQLException { throw noSuportat(); }
    public void updateDouble(String p0, double p1) throws SQLException { throw noSuportat(); }
    public void updateDouble(int p0, double p1) throws SQLException { throw noSuportat(); }
    public void updateFloat(String p0, float p1) throws SQLException { throw noSuportat(); }
    public void updateFloat(int p0, float p1) throws SQLException { throw noSuportat(); }
    public void updateInt(String p0, int p1) throws SQLException { throw noSuportat(); }
    public void updateInt(int p0, int p1) throws SQLException { throw noSuportat(); }
    public void updateLong(String p0, long p1) throws SQLException { throw noSuportat(); }
    public void updateLong(int p0, long p1) throws SQLException { throw noSuportat(); }
    public void updateNCharacterStream(String p0, Reader p1) throws SQLException { throw noSuportat(); }
    public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateNCharacterStream(int p0, Reader p1) throws SQLException { throw noSuportat(); }
    public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateNClob(String p0, NClob p1) throws SQLException { throw noSuportat(); }
    public void updateNClob(String p0, Reader p1) throws SQLException { throw noSuportat(); }
    public void updateNClob(String p0, Reader p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateNClob(int p0, NClob p1) throws SQLException { throw noSuportat(); }
    public void updateNClob(int p0, Reader p1) throws SQLException { throw noSuportat(); }
    public void updateNClob(int p0, Reader p1, long p2) throws SQLException { throw noSuportat(); }
    public void updateNString(String p0, String p1) throws SQLException { throw noSuportat(); }
    public void updateNString(int p0, String p1) throws SQLException { throw noSuportat(); }
    /**
     * updateNull is refused like the typed updates, so a column cannot be cleared here either.
     */
    public void updateNull(String p0) throws SQLException { throw noSuportat(); }
    public void updateNull(int p0) throws SQLException { throw noSuportat(); }
    public void updateObject(String p0, Object p1) throws SQLException { throw noSuportat(); }
    public void updateObject(String p0, Object p1, int p2) throws SQLException { throw noSuportat(); }
    public void updateObject(int p0, Object p1) throws SQLException { throw noSuportat(); }
    public void updateObject(int p0, Object p1, int p2) throws SQLException { throw noSuportat(); }
    public void updateRef(String p0, Ref p1) throws SQLException { throw noSuportat(); }
    public void updateRef(int p0, Ref p1) throws SQLException { throw noSuportat(); }
    /**
     * updateRow, like insertRow and deleteRow, throws, so no row editing of any kind is possible.
     */
    public void updateRow() throws SQLException { throw noSuportat(); }
    public void updateRowId(String p0, RowId p1) throws SQLException { throw noSuportat(); }
    public void updateRowId(int p0, RowId p1) throws SQLException { throw noSuportat(); }
    public void updateSQLXML(String p0, SQLXML p1) throws SQLException { throw noSuportat(); }
    public void updateSQLXML(int p0, SQLXML p1) throws SQLException { throw noSuportat(); }
    public void updateShort(String p0, short p1) throws SQLException { throw noSuportat(); }
    public void updateShort(int p0, short p1) throws SQLException { throw noSuportat(); }
    public void updateString(String p0, String p1) throws SQLException { throw noSuportat(); }
    public void updateString(int p0, String p1) throws SQLException { throw noSuportat(); }
    public void updateTime(String p0, Time p1) throws SQLException { throw noSuportat(); }
    public void updateTime(int p0, Time p1) throws SQLException { throw noSuportat(); }
    public void updateTimestamp(String p0, Timestamp p1) throws SQLException { throw noSuportat(); }
    /**
     * A new by-name getter keeps wasNull consistent only if it goes through fila() like the
     * supported ones.
     */
    public void updateTimestamp(int p0, Timestamp p1) throws SQLException { throw noSuportat(); }
}
