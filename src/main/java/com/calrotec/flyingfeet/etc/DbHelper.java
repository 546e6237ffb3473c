/*
 * Keeps one shared SQLiteOpenHelper for the app's local SQLite file and defines its whole schema.
 * Callers reach it through init() or getInstance(), which both create the static instance on first
 * use, while recreate() and check() use that instance directly and so need it to exist. The
 * framework calls onCreate when the file is missing, and onUpgrade or onDowngrade whenever
 * DATABASE_VERSION differs from the stored version. Both of those go through dropAndCreate, which
 * drops every table and then calls onCreate, so any version change discards all local rows.
 * getWritableDatabase turns on write-ahead logging each time it is called.
 */
package com.calrotec.flyingfeet.etc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calrotec.flyingfeet.MyApplication;
import com.calrotec.flyingfeet.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Classe Singleton que s'encarrega del accés a la base de dades
 *
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Instancia única de l'objecte
     */
    private static DbHelper instance = null;
    /**
     * Application context taken from MyApplication, used for deleteDatabase, asset access, the
     * database path and the localized error strings.
     */
    private final Context context;
    /**
     * Any change to this number, up or down, makes the next open run onUpgrade or onDowngrade, and
     * both of those wipe and rebuild every table.
     */
    private static final int DATABASE_VERSION = 117;
    /**
     * The same name is used for the database file and for the asset that copyDemoDb copies over
     * it.
     */
    private static final String DATABASE_NAME = "flyingfeet.db";

    /**
     * Takes its context from MyApplication, so it needs no argument and holds no activity; the
     * null factory means default cursors are used.
     */
    public DbHelper() {
        super(MyApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = MyApplication.getContext();
    }

    /**
     * Creates the shared instance if it is absent, without returning it; recreate() and check()
     * rely on this having happened first.
     */
    public static void init() {
        if (instance == null) {
            instance = new DbHelper();
        }
    }

    /**
     * Closing first releases the open connections before the file is deleted. The following
     * getReadableDatabase then finds no file, which triggers onCreate and leaves an empty schema
     * at the current version.
     */
    public static void recreate() {
        instance.close();
        instance.context.deleteDatabase(DATABASE_NAME);
        instance.getReadableDatabase();
    }

    /**
     * Makes at most three attempts. Each one closes the helper, reopens a writable connection
     * (with WAL) and returns SQLite's integrity check result; an exception leads to
     * Utils.sleep(1000) and another try, and after the third failure it returns false.
     */
    public static boolean check() {
        for (int oport=3; oport>0; oport--) {
            try {
                instance.close();
                return instance.getWritableDatabase().isDatabaseIntegrityOk();
            } catch (Exception ex) {
                Utils.sleep(1000);
            }
        }
        return false;
    }

    /**
     * Overwrites the database file with the asset of the same name. The copied file carries
     * whatever user_version the asset holds, so the next open compares that value against
     * DATABASE_VERSION.
     */
    private void copyDemoDb() throws IOException {
        InputStream myinput = context.getAssets().open(DATABASE_NAME);
        int length;
        String dbpath = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
        Log.i("copyDemoDb",dbpath);
        OutputStream myoutput = new FileOutputStream(context.getDatabasePath(DATABASE_NAME).getAbsolutePath());
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream, and the > 0 test also ends the loop on a zero-length
        // read; each pass writes only the bytes actually read.
        while ((length = myinput.read(buffer)) > 0) {
            myoutput.write(buffer, 0, length);
        }
        myoutput.flush();
        myoutput.close();
        myinput.close();
    }


    /**
     * Obtenim l'instància única i la creem si no existeix
     *
     * @return una instància de la classe
     */
    public static synchronized DbHelper getInstance() {
        // Synchronized, so concurrent first calls build a single instance; init() writes the same
        // static field.
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Write-ahead logging is requested on every call, not only the first, and it lets readers
        // run while a writer holds the database.
        SQLiteDatabase db = super.getWritableDatabase();
        db.enableWriteAheadLogging();
        return db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Delegates unchanged; unlike getWritableDatabase, it does not call
        // enableWriteAheadLogging.
        return super.getReadableDatabase();
    }

    /**
     * All tables are created inside one try block. If one CREATE fails, the error is logged and
     * thrown on, so SQLiteOpenHelper rolls back and keeps the old version; MainActivity's check
     * then fails and recreates the database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.i(DbHelper.class.getName(), "onCreate");

        try {
            // Tables declared AUTOINCREMENT never reuse an id after a deletion, because SQLite
            // records the highest id used in sqlite_sequence.
            db.execSQL("CREATE TABLE FLYLOGS"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, DATAHORA TEXT, TAG TEXT, MSG TEXT)");
            db.execSQL("CREATE TABLE OPERARIS"
                    + "(IDOPERARI INTEGER PRIMARY KEY, NOM TEXT, ALIAS TEXT, CONTRASENYA TEXT, PERMISTAULES TEXT, NOMCURT TEXT)");
            db.execSQL("CREATE TABLE ARTICLES"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDARTICLE TEXT, DESCRIPCIO TEXT, PREU1 DECIMAL, PREU2 DECIMAL, PREU3 DECIMAL, PREU4 DECIMAL, PREU5 DECIMAL, IDCOMPLEMENT INTEGER, TIPUS TEXT, DEMANARPREU TEXT, IDCOMPLEMENTPARE INTEGER, ARTICLEPES TEXT)");
            db.execSQL("CREATE TABLE BOTONERES"
                    + "(ID INTEGER PRIMARY KEY, DESCRIPCIO TEXT)");
            db.execSQL("CREATE TABLE GRUPSTPV"
                    + "(ID INTEGER PRIMARY KEY, IDBOTONERA INTEGER, IDARTICLE TEXT, DESCRIPCIO TEXT, DESCRIPCIOCURTA1 TEXT, DESCRIPCIOCURTA2 TEXT, DESCRIPCIOCURTA3 TEXT, PARE INTEGER, NIVELL INTEGER, CARPETA TEXT, IMATGE TEXT, ORDRE INTEGER, PLATFIX INTEGER, TARIFAPREDETERMINADA TEXT, PREU1 DECIMAL, PREU2 DECIMAL, PREU3 DECIMAL, PREU4 DECIMAL, PREU5 DECIMAL, IDCOMPLEMENT INTEGER, COLOR INTEGER, COLORTEXT INTEGER, IMPRESSORACUINA TEXT)");
            db.execSQL("CREATE TABLE TIQUETS"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTABLET INTEGER, IDTIQUET INTEGER, IDTAULA INTEGER, ESTAT TEXT,  ULTIMPLATCUINA INTEGER, IDTEXT TEXT, IDOPERARI INTEGER, IDDTE INTEGER, DTE DECIMAL, ESBORRAT INTEGER,  COMENSALS INTEGER, CANVICOMENSALS INTEGER, PRECOMANDA INTEGER, IMPRESSIOPENDENT INTEGER, MULTITIQUET INTEGER,  BLOQUEJAT INTEGER, NUMEROFITXA INTEGER, CANVINUMEROFITXA INTEGER, IDCLIENT INTEGER, CANVICLIENT INTEGER)");
            db.execSQL("CREATE TABLE DETALLTIQUETS"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTABLET INTEGER, IDDETALLTIQUET INTEGER, IDGESTIO INTEGER, IDTIQUET INTEGER, IDARTICLE TEXT, IDGRUPTPV INTEGER, IDFAMILIA INTEGER, DESCRIPCIO TEXT, QUANTITAT DECIMAL, PREU DECIMAL, ORDREPLAT INTEGER, IDOPERARI INTEGER, APARCAT INTEGER, COMPROVANTIMPRES INTEGER, INVITACIO INTEGER, DESCOMPTE DECIMAL, IDLINIAMENUPARE INTEGER, IDCOMBINATTIQUET INTEGER, NTARIFA TEXT, IDMENUPARETABLET INTEGER, ORDRECADIRA INTEGER)");
            // MENJADORS has no primary key, and neither do TERMINALS, BOTONSCOBRAMENT, DESCOMPTES,
            // OPERARISTAULES, PUNTSDEVENDATERMINALS, CLIENTS or CODISBARRES, so any of them can
            // hold rows with the same ID side by side.
            db.execSQL("CREATE TABLE MENJADORS"
                    + "(ID INTEGER, NOM TEXT, COLORESTATLLIURE INTEGER, COLORESTATOCUPAT INTEGER, COLORESTATCOMPROVANT INTEGER, COLORESTATCOMPTE INTEGER, TARIFA TEXT, IDEXTARIFAFRANJAHORARIA TEXT)");
            db.execSQL("CREATE TABLE TAULES"
                    + "(ID INTEGER PRIMARY KEY, NUMTAULA INTEGER, IDMENJADOR INTEGER, DESCRIPCIO TEXT, IMATGE TEXT, TARIFA TEXT, X INTEGER, Y INTEGER, AMPLADA INTEGER, ALCADA INTEGER, DEMANARCOMENSALS TEXT, ARTICLEAUTOMATIC TEXT, IDTAULAAJUNTADA INTEGER)");
            db.execSQL("CREATE TABLE INTERCANVI"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, DATAHORA TEXT, IDTABLET INTEGER, IDTABLETALTATIQUET INTEGER, IDTIQUETTABLET INTEGER, IDTABLETALTALINIA INTEGER, IDTABLETLINIA INTEGER, ACCIO TEXT, ESTAT TEXT, IDTAULA INTEGER, QUANTITAT DECIMAL, IDARTICLE TEXT, PREU DECIMAL, IDOPERARI INTEGER, IDTERMINAL INTEGER, COMPLEMENTS TEXT, IDTABLETPARAM INTEGER, ARTICLEGUIO TEXT, NPLAT INTEGER, GRUPTPVARTICLE INTEGER, COBRAMENT TEXT, TEXTARTICLE TEXT, INVITACIO TEXT, DESCOMPTE DECIMAL, IDTAULA2 INTEGER, IMPRESCUINA TEXT, DESCOMPTECODIBOTO INTEGER, PARE INTEGER, NTARIFA TEXT, PUNTDEVENDA INTEGER, PARETABLET INTEGER, NCADIRA INTEGER, TIPUSACCIO TEXT, OBSERVACIONS TEXT, PRECOMANDA TEXT, BOTOTPV INTEGER, IDTABLETALTATIQUET2 INTEGER, IDTIQUETTABLET2 INTEGER, MULTITIQUET TEXT, IDTABLETORIGEN INTEGER, IDTABLETLINIAORIGEN INTEGER, IDCLIENT INTEGER)");
            db.execSQL("CREATE TABLE TERMINALS"
                    + "(ID INTEGER, NOM TEXT, IDBOTONERA INTEGER, IMPRIMIRTPV TEXT, IDBOTONERACOBRAR INTEGER, TARIFA TEXT, IDARTICLEAUTO TEXT, MENJADORDEFECTE INTEGER, HORARIBOTONERES TEXT, IMPRIMIRCUINAALCOBRAR TEXT, CLIENTSFLYINGFEET TEXT)");
            db.execSQL("CREATE TABLE COMPLEMENTS"
                    + "(ID INTEGER PRIMARY KEY, IDCOMPLEMENTARTICLE INTEGER, TIPUS TEXT, NOM TEXT, OBLIGAT TEXT, MIDA INTEGER, VALORDEFECTETEXT TEXT, VALORDEFECTEBOOLEA TEXT, COLORNOSELECCIONAT INTEGER, MAXSELECCIONATSLLISTA INTEGER, VARIACIOPREU DECIMAL, ORDENACIO DECIMAL, MOSTRAR TEXT)");
            db.execSQL("CREATE TABLE DETALLSCOMPLEMENTS"
                    + "(ID INTEGER PRIMARY KEY, IDDETALLCOMPLEMENTARTICLE INTEGER, DESCRIPCIO TEXT, DEFECTE TEXT, VARIACIOPREU DECIMAL, ORDENACIO DECIMAL)");
            db.execSQL("CREATE TABLE COMPLEMENTSTIQUETS"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTIQUET INTEGER, IDDETALLTIQUET INTEGER, IDCOMPLEMENT INTEGER, IDDETALLCOMPLEMENT INTEGER, TEXTCOMPLEMENT TEXT, ESTAT INTEGER, VARIACIOPREU DECIMAL, IDCOMBINATTIQUET INTEGER)");
            // The column list is joined from several string pieces, and each piece ends with ', '
            // so that the joined SQL keeps a comma between every pair of columns.
            db.execSQL("CREATE TABLE PARAMETRES"
                    + "(ID INTEGER PRIMARY KEY, IDMENJADORINICI INTEGER, MOSTRARCOMPLEMENTS TEXT, UTILITZARPLATS TEXT, "
                    + " COBROOBLIGAT TEXT, BLOQUEIGNIVELLS TEXT, DEMANARCOMENSALS TEXT, MULTITIQUET TEXT, NTARIFES INTEGER, "
                    + " NOMTARIFA1 TEXT, NOMTARIFA2 TEXT, NOMTARIFA3 TEXT, NOMTARIFA4 TEXT, NOMTARIFA5 TEXT, TARIFACLIENT TEXT, "
                    + " UTILITZARCADIRES TEXT, VERSIOPRIGEST TEXT, IDCOMPLEMENT INTEGER, IMPRESCUINATRASPAS TEXT, "
                    + " TPVRETORNARCANVISEMPRE TEXT, BLOQUEIGMENUS TEXT, NUMEROFITXAOBLIGATORI TEXT, TPVAJUNTARLINIES TEXT, VERSIOFF TEXT, CLIENTTIQUETS INTEGER, TIQUETMAXIMPORT DECIMAL)");
            db.execSQL("CREATE TABLE COMBINATS"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDDETALL INTEGER, IDARTICLE TEXT, NIVELL INTEGER, DESCRIPCIONIVELL TEXT, IDARTICLESECUNDARI TEXT, DESCRIPCIOARTICLE TEXT, VARIACIOPREU DECIMAL, VARIACIOPREU2 DECIMAL, VARIACIOPREU3 DECIMAL, VARIACIOPREU4 DECIMAL, VARIACIOPREU5 DECIMAL, AUTOMATIC TEXT, OBLIGATORI TEXT, MAXIMARTICLES INTEGER, ARTICLEAUTOMATIC TEXT, SORTIDAAUTOMATICA TEXT, CONTROLGLOBAL TEXT, COMBINARALTRESNIVELLS TEXT, COMBINARNIVELL TEXT, PREUVENDAFINAL TEXT)");
            db.execSQL("CREATE TABLE COMBINATSTIQUET"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTIQUET INTEGER, IDDETALLTIQUET INTEGER, IDCOMBINAT INTEGER, SELECCIONAT INTEGER, VARIACIOPREU DECIMAL, QUANTITATMENU INTEGER, NIVELLMENU INTEGER, APARCAT INTEGER)");
            db.execSQL("CREATE TABLE BOTONSCOBRAMENT"
                    + "(ID INTEGER, DESCRIPCIO TEXT, IMATGE TEXT, TIPUS TEXT, POSICIO INTEGER, IDBOTONERACOBRAR INTEGER)");
            db.execSQL("CREATE TABLE NOPERMISOS"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, IDOPERARI INTEGER, IDPERMIS INTEGER)");
            db.execSQL("CREATE TABLE DESCOMPTES"
                    + "(ID INTEGER, DESCRIPCIO TEXT, IMATGE TEXT, VALOR DECIMAL, IDTERMINAL INTEGER)");
            db.execSQL("CREATE TABLE PUNTSDEVENDA"
                    + "(ID INTEGER PRIMARY KEY, NOM TEXT, CLIENTTIQUETS INTEGER)");
            db.execSQL("CREATE TABLE DETALLEXCEPCIONSTARIFAFRANJAHORARIA"
                    + "(ID INTEGER PRIMARY KEY, IDEXTARIFAFRANJAHORARIA TEXT, DIASETMANA INTEGER, HORAINICI TEXT, HORAFI TEXT, TARIFA TEXT)");
            db.execSQL("CREATE TABLE OPERARISTAULES"
                    + "(IDOPERARI INTEGER, IDTAULA INTEGER)");
            // NOM is the key, so each counter name can appear only once; inserting an existing
            // name fails unless the caller replaces or updates the row.
            db.execSQL("CREATE TABLE COMPTADORS"
                    + "(NOM TEXT PRIMARY KEY, COMPTADOR INTEGER)");
            db.execSQL("CREATE TABLE HORARIBOTONERES"
                    + "(ID INTEGER PRIMARY KEY, HORARIBOTONERA TEXT, DIASETMANA TEXT, HORAINICI TEXT, HORAFI TEXT, IDBOTONERA INTEGER)");
            db.execSQL("CREATE TABLE TABLETS"
                    + "(CODI INTEGER PRIMARY KEY, DESCRIPCIO TEXT)");
            db.execSQL("CREATE TABLE TEXTAVISOS"
                    + "(CODI INTEGER PRIMARY KEY, AVIS TEXT)");
            db.execSQL("CREATE TABLE BOTONSAVISOS"
                    + "(CODI INTEGER PRIMARY KEY, DESCRIPCIO TEXT)");
            db.execSQL("CREATE TABLE DETALLBOTONSAVISOS"
                    + "(BOTOAVIS INTEGER KEY, TIPUS TEXT, CODI TEXT)");
            db.execSQL("CREATE TABLE AVISOSPENDENTS"
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, CODIBOTO INTEGER, MSDATA INTEGER)");
            // TODO: Revisar id autoincrement
            db.execSQL("CREATE TABLE PUNTSDEVENDATERMINALS("
                    + "PVTE_PUNTDEVENDA INTEGER, "
                    + "PVTE_TERMINAL    INTEGER)"
            );
            db.execSQL("CREATE TABLE CLIENTS (ID INTEGER, NOM TEXT)");
            db.execSQL("CREATE TABLE CODISBARRES (CODIBARRES TEXT, CODIARTICLE TEXT)");

        } catch (Exception e) {
            // The localized message comes from the stored context. Rethrowing means the caller of
            // getReadableDatabase or getWritableDatabase sees the failure.
            Log.e(DbHelper.class.getName(),
                    context.getString(R.string.error_creant_la_base_de_dades), e);
            throw e;
        }
    }

    /**
     * Ignores both version numbers: every upgrade, whatever the gap, rebuilds the schema empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.dropAndCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws when the stored version is higher; this
     * override rebuilds instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.dropAndCreate(db);
    }

    /**
     * The drop list must match the tables in onCreate. A table created there but not dropped here
     * makes its CREATE fail after a version change. A table that an older schema lacks is skipped.
     * The finally block runs onCreate even when a DROP throws, but any drops after the failing one
     * are skipped.
     */
    private void dropAndCreate(SQLiteDatabase db) {
        // The order of the drops does not matter, because no CREATE in onCreate declares a foreign
        // key.
        try {
            db.execSQL("DROP TABLE IF EXISTS FLYLOGS");
            db.execSQL("DROP TABLE IF EXISTS OPERARIS");
            db.execSQL("DROP TABLE IF EXISTS ARTICLES");
            db.execSQL("DROP TABLE IF EXISTS BOTONERES");
            db.execSQL("DROP TABLE IF EXISTS GRUPSTPV");
            db.execSQL("DROP TABLE IF EXISTS TIQUETS");
            db.execSQL("DROP TABLE IF EXISTS DETALLTIQUETS");
            db.execSQL("DROP TABLE IF EXISTS MENJADORS");
            db.execSQL("DROP TABLE IF EXISTS TAULES");
            db.execSQL("DROP TABLE IF EXISTS INTERCANVI");
            db.execSQL("DROP TABLE IF EXISTS TERMINALS");
            db.execSQL("DROP TABLE IF EXISTS COMPLEMENTS");
            db.execSQL("DROP TABLE IF EXISTS DETALLSCOMPLEMENTS");
            db.execSQL("DROP TABLE IF EXISTS COMPLEMENTSTIQUETS");
            db.execSQL("DROP TABLE IF EXISTS PARAMETRES");
            db.execSQL("DROP TABLE IF EXISTS COMBINATS");
            db.execSQL("DROP TABLE IF EXISTS COMBINATSTIQUET");
            db.execSQL("DROP TABLE IF EXISTS BOTONSCOBRAMENT");
            db.execSQL("DROP TABLE IF EXISTS NOPERMISOS");
            db.execSQL("DROP TABLE IF EXISTS DESCOMPTES");
            db.execSQL("DROP TABLE IF EXISTS PUNTSDEVENDA");
            db.execSQL("DROP TABLE IF EXISTS DETALLEXCEPCIONSTARIFAFRANJAHORARIA");
            db.execSQL("DROP TABLE IF EXISTS OPERARISTAULES");
            db.execSQL("DROP TABLE IF EXISTS COMPTADORS");
            db.execSQL("DROP TABLE IF EXISTS HORARIBOTONERES");
            db.execSQL("DROP TABLE IF EXISTS TABLETS");
            db.execSQL("DROP TABLE IF EXISTS TEXTAVISOS");
            db.execSQL("DROP TABLE IF EXISTS BOTONSAVISOS");
            db.execSQL("DROP TABLE IF EXISTS DETALLBOTONSAVISOS");
            db.execSQL("DROP TABLE IF EXISTS AVISOSPENDENTS");
            db.execSQL("DROP TABLE IF EXISTS PUNTSDEVENDATERMINALS");
            db.execSQL("DROP TABLE IF EXISTS CLIENTS");
            db.execSQL("DROP TABLE IF EXISTS CODISBARRES");
        } catch (Exception e) {
            // The exception is swallowed here. If onCreate then throws in finally, that exception
            // is the one that propagates out of onUpgrade or onDowngrade.
            Log.e(DbHelper.class.getName(),
                    context.getString(R.string.error_actualitzant_la_base_de_dades), e);
        } finally {
            // Recreation runs on the same db, inside the transaction the framework opens around
            // onUpgrade and onDowngrade.
            onCreate(db);
        }

    }

}
