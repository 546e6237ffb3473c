/*
 * Checks whether this tablet is licensed. It reads one comma-separated list of tablet ids from the
 * LLICENCIES table through MySQLAccess and looks for the id held in Params. The result is OK when
 * the id is found, NOOK when there is no connection, no row or no match, and ERROR when any
 * exception is raised.
 */
package com.calrotec.flyingfeet.etc;

import java.sql.ResultSet;

public class Llicencies {

    public final static int OK = 0;
    public final static int NOOK = 1;
    public final static int ERROR = 2;

    public static int test() {
        int retorn = NOOK;

        MySQLAccess mySQL = new MySQLAccess();
        try {
            if (mySQL.connect()) {

                ResultSet res = mySQL.query("SELECT LLICENCIES AS IDS FROM LLICENCIES.LLICENCIES WHERE CODI='D'");
                if (res != null) {
                    if (res.next()) {
                        retorn = NOOK;
                        // llista d'ids de tauletes amb llicència, separats per comes
                        String ids = new String(MySQLAccess.getBytes(res, "IDS"));
                        for (String id : ids.split(",")) {
                            Integer idn;
                            try {
                                idn = Integer.valueOf(id);
                            } catch (Exception e) {
                                // An entry that is not a number maps to 0, so it matches only if
                                // the tablet id is itself 0.
                                idn = 0;
                            }
                            if (Params.getInstance().getIdTablet().equals(idn)) {
                                retorn = OK;
                                break;
                            }
                        }
                    }
                    res.close();
                }
                mySQL.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            retorn = ERROR;
        }
        return retorn;
    }

}
