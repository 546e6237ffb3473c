/*
 * Runs database work through one of two back ends chosen from Params: mode D opens a JDBC
 * connection straight to MySQL, and mode M goes through a MyBridge object. connect, update, query
 * and disconnect each check mode and call their MD or MB variant, and the static typed getters do
 * the same when reading a column from the current row. mode is static and every constructor call
 * overwrites it, so the static getters follow the most recently built instance. In mode M the
 * ResultSet given to them must be the ResultSetMB that queryMB returned. Failures on the direct
 * path are stored with Params.setMySQLUltimError.
 */
package com.calrotec.flyingfeet.etc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQLAccess
{
    /**
     * Static and shared by all instances and by the static getters; "D" selects direct JDBC and
     * any other value selects the bridge.
     */
    static String mode = "D";
    /**
     * Used only in mode D; connectMD sets it and disconnectMD sets it back to null.
     */
    private Connection conn = null;
    /**
     * Used only in mode M; connectMB creates it on first use.
     */
    MyBridge myBridge = null;

    public MySQLAccess()
    {
        if (Params.getInstance().getUtilitzarMyBridge())
            mode = "M";
        else
            mode = "D";
    }

    //==============================================================================================
    // Connexió
    //==============================================================================================

    public boolean connect()
    {
        if (mode.equals("D"))
            return connectMD();
        else
            return connectMB();
    }

    public boolean connectMD()
    {
        boolean connexio = false;
        String myDriver = "com.mysql.jdbc.Driver";
        Params params = Params.getInstance();
        String myUrl = "jdbc:mysql://" + params.getDbHost() + ":" + params.getDbPort() + "/" + params.getDb() + "?socketTimeout=5000&connectTimeout=5000&queryTimeoutKillsConnection&zerodatetimebehavior=convertToNull";
        String myUser = params.getDbUser();
        String myPassword = params.getDbPassword();

        // At most three attempts, and the loop runs only while conn is null, so calling this again
        // while conn is still set returns false without trying.
        for (int i = 3; conn == null && i != 0; i--) {
            try {
                // Loads the JDBC driver class by name before asking DriverManager for a
                // connection.
                Class.forName(myDriver);
                conn = DriverManager.getConnection(myUrl, myUser, myPassword);
            } catch (Exception e) {
                e.printStackTrace();
                params.setMySQLUltimError(e.getMessage());
                conn = null;
            }
            if (conn != null) {
                connexio = true;
                break;
            }
            // Also sleeps after the third failure, so three failed attempts add about 6 s of
            // waiting on top of their 5 s timeouts.
            Utils.sleep(2000);
        }
        return connexio;
    }

    public boolean connectMB()
    {
        Params params = Params.getInstance();
        // Built once per instance from Params, with an empty host and port 0 in the third and
        // fourth arguments.
        if (myBridge == null)
            myBridge = new MyBridge(params.getServidorHost(), params.getServidorPort(), "", 0, params.getDbHost(), params.getDbPort(), params.getDb(), params.getDbUser(), params.getDbPassword());

        return myBridge.connect();
    }

    //==============================================================================================
    // Serveix per fer INSERT/UPDATE/DELETE i retorna boolean
    //==============================================================================================

    public boolean update(String query)
    {
        if (mode.equals("D"))
            return updateMD(query);
        else
            return updateMB(query);
    }

    public boolean updateMD(String query)
    {
        boolean result = false;
        // Two attempts at most: if i = 0 fails it sleeps 1 s and retries, and if i = 1 fails it
        // sleeps 1 s again and stops. A null conn throws inside the try and counts as a failed
        // attempt.
        for (int i = 0; true; i++) {
            try {
                Statement statement = conn.createStatement();
                statement.executeUpdate(query);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Params.getInstance().setMySQLUltimError(e.getMessage());
            }
            if (result)
                break;
            Utils.sleep(1000);
            if (i == 1)
                break;
        }
        return result;
    }

    public boolean updateMB(String query)
    {
        // connectMB must have run first, since it is what creates myBridge.
        return myBridge.update(query);
    }

    //==============================================================================================
    // Serveix per fer les SELECT i retorna un ResultSet
    //==============================================================================================

    // Serveix per fer les SELECT
    // Retorna un ResultSet amb el que es pot fer el next per anar recuperant les dades

    public ResultSet query(String query)
    {
        if (mode.equals("D"))
            return queryMD(query);
        else
            return queryMB(query);
    }

    public ResultSet queryMD(String query)
    {
        ResultSet rs = null;

        // Same two-attempt retry as updateMD; returns null if both attempts fail.
        for (int i = 0; true; i++)
        {
            try
            {
                Statement statement = conn.createStatement();
                rs = statement.executeQuery(query);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Params.getInstance().setMySQLUltimError(e.getMessage());
                rs = null;
            }
            if (rs != null)
                break;
            Utils.sleep(1000);
            if (i == 1)
                break;
        }

        return rs;
    }

    public ResultSet queryMB(String query)
    {
        // The boolean from myBridge.query is not checked, so a ResultSetMB wrapping myBridge is
        // returned even when the query could not be sent.
        myBridge.query(query);
        return new ResultSetMB(myBridge);
    }

    //==============================================================================================
    // Desconecta
    //==============================================================================================

    public void disconnect()
    {
        if (mode.equals("D"))
            disconnectMD();
        else
            disconnectMB();
    }

    public void disconnectMD()
    {
        try
        {
            // A null conn throws here and the error is recorded like any other close failure.
            conn.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Params.getInstance().setMySQLUltimError(e.getMessage());
        }
        conn = null;
    }

    public void disconnectMB()
    {
        myBridge.disconnect();
    }

    //==============================================================================================
    // Recupera dades segons el mode (directe / MyBridge)
    //==============================================================================================

    public static String getStringNotNull(ResultSet resultSet, String label)
    {
        if (mode.equals("D"))
            return getStringNotNullMD(resultSet, label);
        else
            return getStringNotNullMB(resultSet, label);
    }

    public static String getStringNotNullMD(ResultSet resultSet, String label)
    {
        String dada;

        try
        {
            // SQL NULL and read errors both come back as "".
            dada = resultSet.getString(label);
            if (dada == null)
                return "";
            else
                return dada;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            Params.getInstance().setMySQLUltimError(e.getMessage());
            return "";
        }
    }

    public static String getStringNotNullMB(ResultSet resultSet, String label)
    {
        // The cast needs the ResultSetMB from queryMB; the current row is handed to MyBridge's
        // Base64 decoder.
        ResultSetMB resultSetMB = (ResultSetMB) resultSet;
        return MyBridge.getStringNotNull(resultSetMB.getMybridgeRow(), label);
    }

    //==============================================================================================
    // Recupera dades segons el mode (directe / MyBridge)
    //==============================================================================================

    public static String getString(ResultSet resultSet, String label)
    {
        if (mode.equals("D"))
            return getStringMD(resultSet, label);
        else
            return getStringMB(resultSet, label);
    }

    public static String getStringMD(ResultSet resultSet, String label)
    {
        try
        {
            return resultSet.getString(label);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            Params.getInstance().setMySQLUltimError(e.getMessage());
            return null;
        }
    }

    public static String getStringMB(ResultSet resultSet, String label)
    {
        ResultSetMB resultSetMB = (ResultSetMB) resultSet;
        return MyBridge.getString(resultSetMB.getMybridgeRow(), label);
    }

    //==============================================================================================
    // Recupera dades segons el mode (directe / MyBridge)
    //==============================================================================================

    public static Integer getInt(ResultSet resultSet, String label)
    {
        if (mode.equals("D"))
            return getIntMD(resultSet, label);
        else
            return getIntMB(resultSet, label);
    }

    public static Integer getIntMD(ResultSet resultSet, String label)
    {
        Integer resultat = null;
        try
        {
            resultat = resultSet.getInt(label);
            // getInt returns 0 for SQL NULL, so wasNull is what tells a stored 0 apart from NULL;
            // a failed read also leaves null.
            if (resultSet.wasNull())
                 resultat = null;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            Params.getInstance().setMySQLUltimError(e.getMessage());
        }
        return resultat;
    }

    public static Integer getIntMB(ResultSet resultSet, String label)
    {
        ResultSetMB resultSetMB = (ResultSetMB) resultSet;
        return MyBridge.getInt(resultSetMB.getMybridgeRow(), label);
    }

    //==============================================================================================
    // Recupera dades segons el mode (directe / MyBridge)
    //==============================================================================================

    public static Double getDouble(ResultSet resultSet, String label)
    {
        if (mode.equals("D"))
            return getDoubleMD(resultSet, label);
        else
            return getDoubleMB(resultSet, label);
    }

    public static Double getDoubleMD(ResultSet resultSet, String label)
    {
        Double resultat = null;
        try
        {
            resultat = resultSet.getDouble(label);
            // Same wasNull check as getIntMD, since getDouble returns 0.0 for NULL.
            if (resultSet.wasNull())
                resultat = null;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            Params.getInstance().setMySQLUltimError(e.getMessage());
        }
        return resultat;
    }

    public static Double getDoubleMB(ResultSet resultSet, String label)
    {
        ResultSetMB resultSetMB = (ResultSetMB) resultSet;
        return MyBridge.getDouble(resultSetMB.getMybridgeRow(), label);
    }

    //==============================================================================================
    // Recupera dades segons el mode (directe / MyBridge)
    //==============================================================================================

    public static BigDecimal getBigDecimal(ResultSet resultSet, String label)
    {
        if (mode.equals("D"))
            return getBigDecimalMD(resultSet, label);
        else
            return getBigDecimalMB(resultSet, label);
    }

    public static BigDecimal getBigDecimalMD(ResultSet resultSet, String label)
    {
        BigDecimal resultat = null;
        try
        {
            resultat = resultSet.getBigDecimal(label);
            // getBigDecimal already returns null for SQL NULL, so the wasNull check gives the same
            // result.
            if (resultSet.wasNull())
                resultat = null;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            Params.getInstance().setMySQLUltimError(e.getMessage());
        }
        return resultat;
    }

    public static BigDecimal getBigDecimalMB(ResultSet resultSet, String label)
    {
        ResultSetMB resultSetMB = (ResultSetMB) resultSet;
        return MyBridge.getBigDecimal(resultSetMB.getMybridgeRow(), label);
    }

    //==============================================================================================
    // Recupera dades segons el mode (directe / MyBridge)
    //==============================================================================================

    public static byte[] getBytes(ResultSet resultSet, String label)
    {
        if (mode.equals("D"))
            return getBytesMD(resultSet, label);
        else
            return getBytesMB(resultSet, label);
    }

    public static byte[] getBytesMD(ResultSet resultSet, String label)
    {
        byte[] resultat = null;
        try
        {
            resultat = resultSet.getBytes(label);
            // A NULL column and a failed read both give null.
            if (resultSet.wasNull())
                resultat = null;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            Params.getInstance().setMySQLUltimError(e.getMessage());
        }
        return resultat;
    }

    public static byte[] getBytesMB(ResultSet resultSet, String label)
    {
        ResultSetMB resultSetMB = (ResultSetMB) resultSet;
        return MyBridge.getBytes(resultSetMB.getMybridgeRow(), label);
    }
}
