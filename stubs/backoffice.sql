-- =====================================================================================
-- Stand-in for the restaurant's back-office MySQL database (the PRIGEST database the app
-- syncs with through the bridge, and the licence database LLICENCIES), for MariaDB 10.11.
-- It holds just the tables and columns that the app's SQL reads and writes, and a small
-- sample of back-office data. Loading it resets everything:
--     mysql -uroot -h127.0.0.1 < stubs/backoffice.sql
--
-- Column names are exactly those the app reads (through the bridge they are case-sensitive
-- JSON keys). A column the app reads with getDouble()/getBigDecimal() and then dereferences
-- is NOT NULL DEFAULT 0. Tables whose rows are counted and then copied have primary keys on
-- their joined lookups, so the count and the copy agree. PARAMETRES holds one row, '000'.
-- OPE1_CLAU holds ENCODE(password, <the literal that OperariDAO passes to DECODE>).
-- LLICENCIES.LLICENCIES lists no tablet: the app's licence check refuses every tablet.
-- =====================================================================================

SET NAMES utf8mb4;

CREATE DATABASE IF NOT EXISTS PRIGEST    CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS LLICENCIES CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;

-- etc/Llicencies: SELECT LLICENCIES AS IDS FROM LLICENCIES.LLICENCIES WHERE CODI='D'
-- (IDS: comma-separated tablet ids)
DROP TABLE IF EXISTS LLICENCIES.LLICENCIES;
CREATE TABLE LLICENCIES.LLICENCIES (
  CODI        CHAR(1)  NOT NULL,
  LLICENCIES  TEXT     NOT NULL,
  PRIMARY KEY (CODI)
) ENGINE=InnoDB;

USE PRIGEST;

-- ------------------------------------------------------------------ order exchange
-- etc/SyncPeriodica (TESTTABLET insert, push of the local INTERCANVI rows, pull),
-- model/IntercanviDAO (MAX/MIN of INTM_DETALL), model/ComptadorDAO, model/Intercanvi.populate
DROP TABLE IF EXISTS INTERCANVITPVMOBIL;
CREATE TABLE INTERCANVITPVMOBIL (
  INTM_DETALL               INT           NOT NULL AUTO_INCREMENT,
  INTM_DATAHORA             DATETIME      NULL,
  INTM_IDTABLET             INT           NULL,      -- 0: a row made by the back office
  INTM_IDTABLETALTATIQUET   INT           NULL,
  INTM_IDTIQUETTABLET       INT           NULL,
  INTM_IDTABLETALTALINIA    INT           NULL,
  INTM_IDTABLETLINIA        INT           NULL,
  INTM_ACCIO                VARCHAR(30)   NULL,
  INTM_ESTAT                VARCHAR(20)   NULL,      -- the tablets write 'INICIAT'
  INTM_IDTAULA              INT           NULL,
  INTM_QUANTITAT            DECIMAL(15,4) NOT NULL DEFAULT 0,
  INTM_ARTICLE              VARCHAR(50)   NULL,
  INTM_PREU                 DECIMAL(15,4) NOT NULL DEFAULT 0,
  INTM_OPERARI              INT           NULL,
  INTM_TERMINAL             INT           NULL,
  INTM_COMPLEMENTS          TEXT          NULL,
  INTM_IDTABLETPARAM        INT           NULL,
  INTM_ARTICLEGUIO          TEXT          NULL,
  INTM_NPLAT                INT           NULL,
  INTM_GRUPTPVARTICLE       INT           NULL,
  INTM_COBRAMENT            TEXT          NULL,
  INTM_TEXT                 MEDIUMTEXT    NULL,
  INTM_INVITACIO            CHAR(1)       NULL,
  INTM_DESCOMPTE            DECIMAL(15,4) NOT NULL DEFAULT 0,
  INTM_IDTAULA2             INT           NULL,
  INTM_IMPRESCUINA          CHAR(1)       NULL,
  INTM_DESCOMPTECODIBOTO    INT           NULL,
  INTM_PARE                 INT           NULL,
  INTM_NTARIFA              VARCHAR(5)    NULL,
  INTM_PUNTDEVENDA          INT           NULL,
  INTM_PARETABLET           INT           NULL,
  INTM_NCADIRA              INT           NULL,
  INTM_TIPUSACCIO           VARCHAR(20)   NULL,
  INTM_OBSERVACIONS         MEDIUMTEXT    NULL,
  INTM_PRECOMANDA           CHAR(1)       NULL,
  INTM_BOTOTPV              INT           NULL,
  INTM_IDTABLETALTATIQUET2  INT           NULL,
  INTM_IDTIQUETTABLET2      INT           NULL,
  INTM_MULTITIQUET          CHAR(1)       NULL,
  INTM_IDTABLETORIGEN       INT           NULL,
  INTM_IDTABLETLINIAORIGEN  INT           NULL,
  INTM_CLIENT               INT           NULL,
  PRIMARY KEY (INTM_DETALL),
  KEY IX_INTM_TABLET_ESTAT (INTM_IDTABLET, INTM_ESTAT)
) ENGINE=InnoDB;

-- model/TiquetDAO.sync (Sync initial and ticket sync): one row per ticket open on the back
-- office; the back office deletes the row (and its lines) when the ticket is charged or
-- deleted. Also model/ComptadorDAO.sync: MAX(INTQ_IDTIQUETTABLET) WHERE INTQ_IDTABLETALTATIQUET=<tablet>.
DROP TABLE IF EXISTS INTERCANVITPVMOBILTIQUETS;
CREATE TABLE INTERCANVITPVMOBILTIQUETS (
  INTQ_IDTABLETALTATIQUET  INT            NOT NULL,          -- tablet that created the ticket
  INTQ_IDTIQUETTABLET      INT            NOT NULL,          -- ticket number on that tablet
  INTQ_IDTAULA             INT            NULL,              -- TAULES.TAUL_TAULA
  INTQ_ESTAT               CHAR(1)        NULL,              -- 'O' open, 'C' receipt printed
  INTQ_ULTIMPLATCUINA      INT            NOT NULL DEFAULT 0, -- last course sent to the kitchen
  INTQ_IDTEXT              VARCHAR(100)   NULL,              -- free text ("Cadira 2", ...)
  INTQ_IDOPERARI           INT            NULL,              -- OPERARIS1.OPE1_OPERARI
  INTQ_IDDTE               INT            NULL,              -- discount button, BOTONSOPCIONS.BOOP_CODI
  INTQ_DTE                 DECIMAL(15,4)  NOT NULL DEFAULT 0, -- discount percentage
  INTQ_COMENSALS           INT            NOT NULL DEFAULT 0,
  INTQ_PRECOMANDA          CHAR(1)        NULL,              -- 'S' pre-order not confirmed
  INTQ_MULTITIQUET         CHAR(1)        NULL,              -- 'S' additional ticket of the table
  INTQ_BLOQUEJAT           CHAR(1)        NULL,              -- 'S' locked (being split)
  INTQ_NUMEROFITXA         INT            NULL,              -- card/pager number
  INTQ_IDCLIENT            INT            NULL,              -- CLIENTS.CLIE_CLIENT
  PRIMARY KEY (INTQ_IDTABLETALTATIQUET, INTQ_IDTIQUETTABLET)
) ENGINE=InnoDB;

-- model/TiquetDAO.sync: the lines of those tickets.
DROP TABLE IF EXISTS INTERCANVITPVMOBILDETALLTIQUETS;
CREATE TABLE INTERCANVITPVMOBILDETALLTIQUETS (
  INTD_IDTABLETALTATIQUET  INT            NOT NULL,          -- the ticket: INTQ_IDTABLETALTATIQUET
  INTD_IDTIQUETTABLET      INT            NOT NULL,          --             INTQ_IDTIQUETTABLET
  INTD_IDTABLET            INT            NOT NULL,          -- tablet that created the line
  INTD_IDDETALLTIQUET      INT            NOT NULL,          -- line id on that tablet
  INTD_IDGESTIO            INT            NULL,              -- the back office's own line id
  INTD_IDARTICLE           VARCHAR(20)    NULL,              -- ARTICLES.ARTI_ARTICLE
  INTD_IDGRUPTPV           INT            NULL,              -- GRUPSTPV.GTPV_DETALL (button)
  INTD_IDFAMILIA           INT            NULL,
  INTD_DESCRIPCIO          VARCHAR(255)   NULL,
  INTD_QUANTITAT           DECIMAL(15,4)  NOT NULL DEFAULT 0,
  INTD_PREU                DECIMAL(15,4)  NOT NULL DEFAULT 0, -- unit price, complements included
  INTD_ORDREPLAT           INT            NOT NULL DEFAULT 1, -- course
  INTD_IDOPERARI           INT            NULL,
  INTD_COMPROVANTIMPRES    CHAR(1)        NULL,              -- 'S' on a printed receipt
  INTD_INVITACIO           CHAR(1)        NULL,              -- 'S' on the house
  INTD_DESCOMPTE           DECIMAL(15,4)  NOT NULL DEFAULT 0, -- line discount percentage
  INTD_IDLINIAMENUPARE     INT            NULL,              -- menu line: its INTD_IDDETALLTIQUET
  INTD_NTARIFA             VARCHAR(5)     NULL,              -- tariff '0'..'5'
  INTD_IDMENUPARETABLET    INT            NULL,              -- menu line: its INTD_IDTABLET
  INTD_ORDRECADIRA         INT            NOT NULL DEFAULT 1, -- chair
  PRIMARY KEY (INTD_IDTABLET, INTD_IDDETALLTIQUET),
  KEY IX_INTD_TIQUET (INTD_IDTABLETALTATIQUET, INTD_IDTIQUETTABLET)
) ENGINE=InnoDB;

-- etc/SyncAvisos: SELECT * ... WHERE INAT_ESTAT='P' AND ((INAT_TIPUS='T' AND INAT_CODI=<tablet>)
-- OR (INAT_TIPUS='O' AND INAT_CODI=<operator>)) ORDER BY INAT_DATA, INAT_HORA;
-- UPDATE ... SET INAT_ESTAT='E' WHERE INAT_DETALL=<id>
DROP TABLE IF EXISTS INTERCANVIAVISOSTABLET;
CREATE TABLE INTERCANVIAVISOSTABLET (
  INAT_DETALL   INT      NOT NULL AUTO_INCREMENT,
  INAT_ESTAT    CHAR(1)  NOT NULL DEFAULT 'P',     -- 'P' pending, 'E' sent
  INAT_TIPUS    CHAR(1)  NULL,                     -- 'T' tablet, 'O' operator
  INAT_CODI     INT      NULL,
  INAT_DATA     DATE     NULL,
  INAT_HORA     TIME     NULL,
  INAT_AVIS     TEXT     NULL,
  PRIMARY KEY (INAT_DETALL)
) ENGINE=InnoDB;

-- ------------------------------------------------------------------ parameters
-- model/ParamsPrigestDAO (PARAMETRES LEFT JOIN PARAMETRES2/3 ... LIMIT 1), etc/Sync
-- (PAR2_ULTIMCANVIPERFLYINGFEET), model/PuntVendaDAO and model/ClientDAO (PARA_REGISTRE='000')
DROP TABLE IF EXISTS PARAMETRES;
CREATE TABLE PARAMETRES (
  PARA_REGISTRE                CHAR(3)        NOT NULL,
  PARA_MENJADORINICI           INT            NULL,
  PARA_TPVMOSTRARCOMPLEMENTS   CHAR(1)        NULL,
  PARA_TPVCOBROOBLIGAT         CHAR(1)        NULL,
  PARA_UTILITZARPLATS          CHAR(1)        NULL,
  PARA_DEMANARCOMENSALS        CHAR(1)        NULL,
  PARA_VARISTICKETTAULA        CHAR(1)        NULL,
  PARA_NTARIFES                INT            NULL,
  PARA_NOMTARIFA1              VARCHAR(30)    NULL,
  PARA_NOMTARIFA2              VARCHAR(30)    NULL,
  PARA_NOMTARIFA3              VARCHAR(30)    NULL,
  PARA_NOMTARIFA4              VARCHAR(30)    NULL,
  PARA_NOMTARIFA5              VARCHAR(30)    NULL,
  PARA_UTILITZARCADIRES        CHAR(1)        NULL,
  PARA_COMPLEMENTARTICLE       INT            NULL,
  PARA_VERSIO                  VARCHAR(20)    NULL,     -- x.y.z, at least the app's versionName
  PARA_TPVBLOQUEIGNIVELLS      CHAR(1)        NULL,
  PARA_TPVBLOQUEIGMENUS        CHAR(1)        NULL,
  PARA_TPVIMPRESCUINATRASPAS   CHAR(1)        NULL,
  PARA_TPVRETORNARCANVISEMPRE  CHAR(1)        NULL,
  PARA_NUMEROFITXAOBLIGATORI   CHAR(1)        NULL,
  PARA_CLIENTMANUAL1           INT            NULL,
  PARA_TIQUETMAXIMPORT         DECIMAL(15,2)  NULL,
  PARA_TIPUSNOMCLIENTS         CHAR(1)        NULL,     -- 'F': clients by fiscal name
  PRIMARY KEY (PARA_REGISTRE)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS PARAMETRES2;
CREATE TABLE PARAMETRES2 (
  PAR2_REGISTRE                 CHAR(3)   NOT NULL,
  PAR2_TPVAJUNTARLINIES         CHAR(1)   NULL,
  PAR2_ULTIMCANVIPERFLYINGFEET  DATETIME  NULL,   -- a change makes the next login a total sync
  PRIMARY KEY (PAR2_REGISTRE)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS PARAMETRES3;
CREATE TABLE PARAMETRES3 (
  PAR3_REGISTRE  CHAR(3)      NOT NULL,
  PAR3_VERSIOFF  VARCHAR(20)  NULL,      -- lowest app version x.y.z, '' for none
  PRIMARY KEY (PAR3_REGISTRE)
) ENGINE=InnoDB;

-- ------------------------------------------------------------------ points of sale, terminals
-- model/PuntVendaDAO
DROP TABLE IF EXISTS PUNTSDEVENDA;
CREATE TABLE PUNTSDEVENDA (
  PVEN_CODI          INT          NOT NULL,
  PVEN_NOM           VARCHAR(50)  NULL,
  PVEN_CLIENTMANUAL  INT          NULL,      -- NULL/0: PARA_CLIENTMANUAL1
  PRIMARY KEY (PVEN_CODI)
) ENGINE=InnoDB;

-- model/PuntDeVendaTerminalsDAO
DROP TABLE IF EXISTS PUNTSDEVENDATERMINALS;
CREATE TABLE PUNTSDEVENDATERMINALS (
  PVTE_PUNTDEVENDA  INT  NULL,
  PVTE_TERMINAL     INT  NULL
) ENGINE=InnoDB;

-- model/MenjadorDAO: a row hides that room from that point of sale
DROP TABLE IF EXISTS PUNTSDEVENDAMENJADORS;
CREATE TABLE PUNTSDEVENDAMENJADORS (
  PVME_PUNTDEVENDA  INT  NULL,
  PVME_MENJADOR     INT  NULL
) ENGINE=InnoDB;

-- model/OperariDAO, when the tablet has a point of sale
DROP TABLE IF EXISTS PUNTSDEVENDAOPERARIS;
CREATE TABLE PUNTSDEVENDAOPERARIS (
  PVOP_PUNTDEVENDA  INT  NULL,
  PVOP_OPERARI      INT  NULL
) ENGINE=InnoDB;

-- model/TerminalDAO.sync (Sync initial); also model/CombinatDAO (TERM_TPVPREUSSENSEIVA) and
-- model/DescompteDAO (TERM_TPVBOTONERAOPCIONS) join it on TERM_TERMINAL.
DROP TABLE IF EXISTS TERMINALS;
CREATE TABLE TERMINALS (
  TERM_TERMINAL               INT          NOT NULL,
  TERM_NOM                    VARCHAR(50)  NULL,
  TERM_IDBOTONERA             INT          NULL,     -- product panel (GRUPSTPV.GTPV_REGISTRE); NULL = none
  TERM_IMPRIMIRTPV            CHAR(1)      NULL,     -- 'S' print the receipt when charging
  TERM_IDBOTONERACOBRAR       INT          NULL,     -- payment panel (BOTONERADETALL.BODE_CODIBOTONERA)
  TERM_TARIFA                 VARCHAR(2)   NULL,     -- '1'..'5', or '' for none
  TERM_IDARTICLEAUTO          VARCHAR(20)  NULL,     -- article added once per diner, '' none
  TERM_MENJADORDEFECTE        INT          NULL,     -- MENJADORS.MENJ_CODI
  TERM_HORARIBOTONERES        VARCHAR(10)  NULL,     -- DETALLHORARIBOTONERES.DEHB_HORARIBOTONERA
  TERM_IMPRIMIRCUINAALCOBRAR  CHAR(1)      NULL,     -- 'S' send the kitchen print when charging
  TERM_CLIENTSFLYINGFEET      CHAR(1)      NULL,     -- 'S' clients button shown
  TERM_TPVPREUSSENSEIVA       CHAR(1)      NULL,     -- 'S' guide prices stored without VAT
  TERM_TPVBOTONERAOPCIONS     INT          NULL,     -- panel holding the discount buttons
  PRIMARY KEY (TERM_TERMINAL)
) ENGINE=InnoDB;

-- ------------------------------------------------------------------ operators, permissions
-- model/OperariDAO, model/NoPermisDAO
DROP TABLE IF EXISTS OPERARIS1;
CREATE TABLE OPERARIS1 (
  OPE1_OPERARI           INT             NOT NULL,
  OPE1_NOMCOGNOMS        VARCHAR(100)    NULL,
  OPE1_ALIAS             VARCHAR(50)     NULL,
  OPE1_TAULES            CHAR(1)         NULL,   -- 'S': only the tables in OPERARISTAULES
  OPE1_CLAU              VARBINARY(255)  NULL,   -- ENCODE()d password
  OPE1_NOMCURT           VARCHAR(20)     NULL,
  OPE1_PERMIS            INT             NULL,   -- permission profile (DEPE_PERMIS)
  OPE1_NOMESFITXADESTPV  CHAR(1)         NULL,   -- 'N' to be downloaded
  PRIMARY KEY (OPE1_OPERARI)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS OPERARIS3;
CREATE TABLE OPERARIS3 (
  OPE3_OPERARI         INT   NOT NULL,
  OPE3_BAIXACONTRACTE  DATE  NULL,     -- NULL or not yet passed: active
  PRIMARY KEY (OPE3_OPERARI)
) ENGINE=InnoDB;

-- DEPE_PERMISOS starting with 'N' denies permission DEPE_CODI; 208 'S'/'V' (or no row) lets
-- the operator use the tablets
DROP TABLE IF EXISTS DETALLPERMISOS;
CREATE TABLE DETALLPERMISOS (
  DEPE_PERMIS    INT          NOT NULL,
  DEPE_CODI      INT          NOT NULL,
  DEPE_PERMISOS  VARCHAR(10)  NULL,
  PRIMARY KEY (DEPE_PERMIS, DEPE_CODI)
) ENGINE=InnoDB;

-- model/OperariTaulaDAO (SELECT *)
DROP TABLE IF EXISTS OPERARISTAULES;
CREATE TABLE OPERARISTAULES (
  OPTA_OPERARI  INT  NOT NULL,
  OPTA_TAULA    INT  NOT NULL
) ENGINE=InnoDB;

-- ------------------------------------------------------------------ articles
-- model/ArticleDAO, model/CodiBarresDAO, model/CombinatDAO. ARTI_TIPUS: 'A11' menu,
-- 'A12' combined article, 'A09' free text, other: plain. Weighed: its MESURES row has
-- MESU_BALANCA='S'.
DROP TABLE IF EXISTS ARTICLES;
CREATE TABLE ARTICLES (
  ARTI_ARTICLE            VARCHAR(20)    NOT NULL,
  ARTI_TIPUS              VARCHAR(3)     NULL,
  ARTI_DESCRIPCIO         VARCHAR(100)   NULL,
  ARTI_PREUIVA1           DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARTI_PREUIVA2           DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARTI_PREUIVA3           DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARTI_PREUIVA4           DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARTI_PREUIVA5           DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARTI_DEMANARPREU        CHAR(1)        NULL,
  ARTI_COMPLEMENTARTICLE  INT            NOT NULL DEFAULT 0,
  ARTI_FAMILIA            VARCHAR(10)    NULL,
  ARTI_GRUP               VARCHAR(10)    NULL,
  ARTI_SUBGRUP            VARCHAR(10)    NULL,
  ARTI_MESURA             VARCHAR(10)    NULL,
  ARTI_DATABAIXA          DATE           NULL,     -- NULL: active
  ARTI_LINK               CHAR(1)        NULL,     -- matched with COBA_TIPUS
  ARTI_CONTROLESTOC       CHAR(1)        NULL,
  ARTI_TIPUSIVA           VARCHAR(5)     NULL,
  PRIMARY KEY (ARTI_ARTICLE)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS FAMILIES;
CREATE TABLE FAMILIES (
  FAMI_FAMILIA            VARCHAR(10)  NOT NULL,
  FAMI_COMPLEMENTARTICLE  INT          NULL,
  PRIMARY KEY (FAMI_FAMILIA)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS GRUPS;
CREATE TABLE GRUPS (
  GRUP_GRUP               VARCHAR(10)  NOT NULL,
  GRUP_COMPLEMENTARTICLE  INT          NULL,
  PRIMARY KEY (GRUP_GRUP)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS SUBGRUPS;
CREATE TABLE SUBGRUPS (
  SUGR_SUBGRUP            VARCHAR(10)  NOT NULL,
  SUGR_COMPLEMENTARTICLE  INT          NULL,
  PRIMARY KEY (SUGR_SUBGRUP)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS MESURES;
CREATE TABLE MESURES (
  MESU_MESURA   VARCHAR(10)  NOT NULL,
  MESU_BALANCA  CHAR(1)      NULL,
  PRIMARY KEY (MESU_MESURA)
) ENGINE=InnoDB;

-- model/CombinatDAO: the latest TIIV_IVA per type up to today
DROP TABLE IF EXISTS TIPUSIVES;
CREATE TABLE TIPUSIVES (
  TIIV_TIPUSIVA  VARCHAR(5)    NOT NULL,
  TIIV_DATA      DATE          NOT NULL,
  TIIV_IVA       DECIMAL(5,2)  NULL,
  PRIMARY KEY (TIIV_TIPUSIVA, TIIV_DATA)
) ENGINE=InnoDB;

-- model/CodiBarresDAO: barcodes (EAN), batches, supplier references
DROP TABLE IF EXISTS CODISBARRES;
CREATE TABLE CODISBARRES (
  COBA_EAN    VARCHAR(50)  NULL,
  COBA_CODI   VARCHAR(20)  NULL,
  COBA_TIPUS  CHAR(1)      NULL     -- 'A': article
) ENGINE=InnoDB;

DROP TABLE IF EXISTS ESTOCSDATA;
CREATE TABLE ESTOCSDATA (
  ESDA_ARTICLE       VARCHAR(20)  NULL,
  ESDA_SERIEPARTIDA  VARCHAR(50)  NULL
) ENGINE=InnoDB;

DROP TABLE IF EXISTS PROVEIDORSARTICLES;
CREATE TABLE PROVEIDORSARTICLES (
  PRAR_ARTICLE     VARCHAR(20)  NULL,
  PRAR_REFERENCIA  VARCHAR(50)  NULL
) ENGINE=InnoDB;

-- model/CombinatDAO, model/Combinat.populate: the levels and choices of menus and combined
-- articles
DROP TABLE IF EXISTS ARTICLESGUIO;
CREATE TABLE ARTICLESGUIO (
  ARGU_DETALL            INT            NOT NULL,
  ARGU_ARTICLEGUIO       VARCHAR(20)    NULL,
  ARGU_NIVELL            INT            NULL,
  ARGU_ORDENACIO         INT            NULL,
  ARGU_ARTICLESECUNDARI  VARCHAR(20)    NULL,
  ARGU_DESCRIPCIO        VARCHAR(100)   NULL,
  ARGU_PREUIVA           DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARGU_PREUIVA2          DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARGU_PREUIVA3          DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARGU_PREUIVA4          DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARGU_PREUIVA5          DECIMAL(15,4)  NOT NULL DEFAULT 0,
  ARGU_AUTOMATICA        CHAR(1)        NULL,
  ARGU_COMBINARNIVELL    CHAR(1)        NULL,
  ARGU_PREUVENDAFINAL    CHAR(1)        NULL,
  PRIMARY KEY (ARGU_DETALL)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS ARTICLESGUIODESCRIPCIO;
CREATE TABLE ARTICLESGUIODESCRIPCIO (
  ARGD_ARTICLEGUIO            VARCHAR(20)   NOT NULL,
  ARGD_NIVELL                 INT           NOT NULL,
  ARGD_DESCRIPCIO             VARCHAR(100)  NULL,
  ARGD_AUTOMATIC              CHAR(1)       NULL,
  ARGD_OBLIGATORI             CHAR(1)       NULL,
  ARGD_CONTROLGLOBAL          CHAR(1)       NULL,
  ARGD_ARTICLESMAXIM          INT           NULL,
  ARGD_SORTIDAAUTOMATICA      CHAR(1)       NULL,
  ARGD_COMBINARALTRESNIVELLS  CHAR(1)       NULL,
  PRIMARY KEY (ARGD_ARTICLEGUIO, ARGD_NIVELL)
) ENGINE=InnoDB;

-- model/ComplementDAO (DCAR_TIPUS: 'T' text, 'B' yes/no, 'L' list, 'M' multiple list),
-- model/DetallComplementDAO (the options of a list)
DROP TABLE IF EXISTS DETALLCOMPLEMENTSARTICLES;
CREATE TABLE DETALLCOMPLEMENTSARTICLES (
  DCAR_DETALL               INT            NOT NULL,
  DCAR_COMPLEMENTARTICLE    INT            NULL,
  DCAR_TIPUS                CHAR(1)        NULL,
  DCAR_NOMCAMP              VARCHAR(50)    NULL,
  DCAR_OBLIGAT              CHAR(1)        NULL,
  DCAR_TAMANY               INT            NULL,
  DCAR_VALORDEFECTETEXTE    VARCHAR(100)   NULL,
  DCAR_VALORDEFECTEBOOLEA   CHAR(1)        NULL,
  DCAR_COLOR                INT            NULL,
  DCAR_VARIACIOPREUDEFECTE  DECIMAL(15,4)  NOT NULL DEFAULT 0,
  DCAR_ORDENACIO            DECIMAL(10,2)  NOT NULL DEFAULT 0,
  DCAR_MOSTRAR              CHAR(1)        NULL,
  DCAR_LLISTAMULTIMAX       INT            NULL,
  PRIMARY KEY (DCAR_DETALL)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS SUBDETALLCOMPLEMENTSARTICLES;
CREATE TABLE SUBDETALLCOMPLEMENTSARTICLES (
  SDCA_DETALL                   INT            NOT NULL,
  SDCA_DETALLCOMPLEMENTARTICLE  INT            NULL,
  SDCA_DESCRIPCIO               VARCHAR(100)   NULL,
  SDCA_DEFECTE                  CHAR(1)        NULL,
  SDCA_VARIACIOPREU             DECIMAL(15,4)  NOT NULL DEFAULT 0,
  SDCA_ORDENACIO                DECIMAL(10,2)  NOT NULL DEFAULT 0,
  PRIMARY KEY (SDCA_DETALL)
) ENGINE=InnoDB;

-- ------------------------------------------------------------------ button panels
-- model/BotoneraDAO (BOTO_TIPUS='A': article panels), model/BotoCobramentDAO,
-- model/DescompteDAO (BOOP_TIPUS='D' on the terminal's options panel)
DROP TABLE IF EXISTS BOTONERES;
CREATE TABLE BOTONERES (
  BOTO_CODI        INT          NOT NULL,
  BOTO_DESCRIPCIO  VARCHAR(50)  NULL,
  BOTO_TIPUS       CHAR(1)      NULL,
  BOTO_UPDATE      DATETIME     NULL,
  PRIMARY KEY (BOTO_CODI)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS BOTONERADETALL;
CREATE TABLE BOTONERADETALL (
  BODE_CODIBOTONERA  INT  NOT NULL,
  BODE_CODIBOTO      INT  NOT NULL,     -- BOCO_CODI or BOOP_CODI
  BODE_POSICIO       INT  NULL
) ENGINE=InnoDB;

DROP TABLE IF EXISTS BOTONSCOBRAMENT;
CREATE TABLE BOTONSCOBRAMENT (
  BOCO_CODI        INT          NOT NULL,
  BOCO_DESCRIPCIO  VARCHAR(50)  NULL,
  BOCO_IMATGE      MEDIUMBLOB   NULL,
  BOCO_TIPUS       CHAR(1)      NULL,     -- 'E': cash
  PRIMARY KEY (BOCO_CODI)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS BOTONSOPCIONS;
CREATE TABLE BOTONSOPCIONS (
  BOOP_CODI          INT            NOT NULL,
  BOOP_DESCRIPCIO    VARCHAR(50)    NULL,
  BOOP_IMATGE        MEDIUMBLOB     NULL,
  BOOP_VALORNUMERIC  DECIMAL(15,4)  NOT NULL DEFAULT 0,   -- the discount, percent
  BOOP_TIPUS         CHAR(1)        NULL,                 -- 'D': discount
  PRIMARY KEY (BOOP_CODI)
) ENGINE=InnoDB;

-- model/GrupTPVDAO: the buttons of a panel (GTPV_REGISTRE), a tree through GTPV_PARE (0: top);
-- GTPV_ESCARPETA 'S' for a folder; GTPV_TARIFAPREDETERMINADA 'S' takes the article's prices
DROP TABLE IF EXISTS GRUPSTPV;
CREATE TABLE GRUPSTPV (
  GTPV_DETALL                INT            NOT NULL,
  GTPV_REGISTRE              INT            NULL,
  GTPV_ARTICLE               VARCHAR(20)    NULL,
  GTPV_DESCRIPCIO            VARCHAR(100)   NULL,
  GTPV_DESCRIPCIOCURTA1      VARCHAR(30)    NULL,
  GTPV_DESCRIPCIOCURTA2      VARCHAR(30)    NULL,
  GTPV_DESCRIPCIOCURTA3      VARCHAR(30)    NULL,
  GTPV_PARE                  INT            NULL,
  GTPV_NIVELL                INT            NULL,
  GTPV_ESCARPETA             CHAR(1)        NULL,
  GTPV_IMATGE                MEDIUMBLOB     NULL,
  GTPV_ORDRE                 INT            NULL,
  GTPV_PLATFIX               INT            NULL,
  GTPV_TARIFAPREDETERMINADA  CHAR(1)        NULL,
  GTPV_PREUIVA1              DECIMAL(15,4)  NOT NULL DEFAULT 0,
  GTPV_PREUIVA2              DECIMAL(15,4)  NOT NULL DEFAULT 0,
  GTPV_PREUIVA3              DECIMAL(15,4)  NOT NULL DEFAULT 0,
  GTPV_PREUIVA4              DECIMAL(15,4)  NOT NULL DEFAULT 0,
  GTPV_PREUIVA5              DECIMAL(15,4)  NOT NULL DEFAULT 0,
  GTPV_COMPLEMENTARTICLE     INT            NULL,
  GTPV_COLOR                 INT            NULL,     -- colours as 0x00BBGGRR
  GTPV_COLORTEXT             INT            NULL,
  GTPV_IMPRESSORACUINA       VARCHAR(50)    NULL,
  PRIMARY KEY (GTPV_DETALL),
  KEY IX_GTPV_REG (GTPV_REGISTRE)
) ENGINE=InnoDB;

-- model/HorariBotoneraDAO: another panel at given days and hours
DROP TABLE IF EXISTS DETALLHORARIBOTONERES;
CREATE TABLE DETALLHORARIBOTONERES (
  DEHB_DETALL          INT          NOT NULL,
  DEHB_HORARIBOTONERA  VARCHAR(10)  NULL,
  DEHB_DIASETMANA      VARCHAR(10)  NULL,
  DEHB_HORAINICI       TIME         NULL,
  DEHB_HORAFI          TIME         NULL,
  DEHB_BOTONERA        INT          NOT NULL,
  PRIMARY KEY (DEHB_DETALL)
) ENGINE=InnoDB;

-- model/ExTarifaFranjaHorariaDAO: another tariff at given days and hours
DROP TABLE IF EXISTS DETALLEXCEPCIONSTARIFESFRANJAHORARIA;
CREATE TABLE DETALLEXCEPCIONSTARIFESFRANJAHORARIA (
  DETF_DETALL          INT          NOT NULL,
  DETF_EXCEPCIOTARIFA  VARCHAR(10)  NULL,
  DETF_DIASETMANA      INT          NULL,
  DETF_HORAINICI       TIME         NULL,
  DETF_HORAFI          TIME         NULL,
  DETF_TARIFA          VARCHAR(2)   NULL,
  PRIMARY KEY (DETF_DETALL)
) ENGINE=InnoDB;

-- ------------------------------------------------------------------ rooms, clients, notices
-- model/MenjadorDAO (colours as 0x00BBGGRR)
DROP TABLE IF EXISTS MENJADORS;
CREATE TABLE MENJADORS (
  MENJ_CODI                         INT          NOT NULL,
  MENJ_DESCRIPCIOCURTA1             VARCHAR(30)  NULL,
  MENJ_COLORLLIURE                  INT          NULL,
  MENJ_COLOROCUPAT                  INT          NULL,
  MENJ_COLORCOMPROVANT              INT          NULL,
  MENJ_COLORCOMPTE                  INT          NULL,
  MENJ_TARIFA                       VARCHAR(2)   NULL,
  MENJ_EXCEPCIOTARIFAFRANJAHORARIA  VARCHAR(10)  NULL,
  PRIMARY KEY (MENJ_CODI)
) ENGINE=InnoDB;

-- model/TaulaDAO.sync (Sync total). TAUL_TAULA is the id OPERARISTAULES.OPTA_TAULA and
-- INTERCANVITPVMOBIL.INTM_IDTAULA refer to.
DROP TABLE IF EXISTS TAULES;
CREATE TABLE TAULES (
  TAUL_TAULA             INT          NOT NULL,
  TAUL_NUMTAULA          INT          NOT NULL DEFAULT 0,  -- <= 0: drawn on the map, not listed
  TAUL_IDMENJADOR        INT          NULL,                -- MENJADORS.MENJ_CODI
  TAUL_DESCRIPCIO        VARCHAR(50)  NULL,
  TAUL_IMATGE            MEDIUMBLOB   NULL,                -- image drawn on the room map
  TAUL_TARIFA            VARCHAR(2)   NULL,                -- '1'..'5', or '' for none
  TAUL_X                 INT          NOT NULL DEFAULT 0,  -- map position, pixels
  TAUL_Y                 INT          NOT NULL DEFAULT 0,
  TAUL_AMPLADA           INT          NULL,                -- map size, pixels
  TAUL_ALCADA            INT          NULL,
  TAUL_DEMANARCOMENSALS  CHAR(1)      NULL,                -- 'S' ask the diners
  TAUL_ARTICLEAUTOMATIC  CHAR(1)      NULL,                -- 'S' add the terminal's article per diner
  TAUL_IDTAULAAJUNTADA   INT          NULL,                -- table this one is joined to; NULL/0 none
  PRIMARY KEY (TAUL_TAULA)
) ENGINE=InnoDB;

-- model/ClientDAO
DROP TABLE IF EXISTS CLIENTS;
CREATE TABLE CLIENTS (
  CLIE_CLIENT        INT           NOT NULL,
  CLIE_NOMFISCAL     VARCHAR(100)  NULL,
  CLIE_NOMCOMERCIAL  VARCHAR(100)  NULL,
  CLIE_DATABAIXA     DATE          NULL,
  CLIE_ACTIU         CHAR(1)       NULL,
  CLIE_PRECLIENT     CHAR(1)       NULL,
  PRIMARY KEY (CLIE_CLIENT)
) ENGINE=InnoDB;

-- model/BotoAvisDAO, model/DetallBotoAvisDAO (SELECT *): notice buttons and whom each one
-- notifies (DEBA_TIPUS 'T' a tablet, 'O' an operator; DEBA_CODI its id)
DROP TABLE IF EXISTS BOTONSAVISOS;
CREATE TABLE BOTONSAVISOS (
  BOAV_CODI        INT          NOT NULL,
  BOAV_DESCRIPCIO  VARCHAR(50)  NULL,
  PRIMARY KEY (BOAV_CODI)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS DETALLBOTONSAVISOS;
CREATE TABLE DETALLBOTONSAVISOS (
  DEBA_BOTOAVIS  INT          NOT NULL,
  DEBA_TIPUS     CHAR(1)      NULL,
  DEBA_CODI      VARCHAR(10)  NULL
) ENGINE=InnoDB;

-- model/TabletDAO.sync (Sync initial and total); labels from model/Tablet.populate(ResultSet).
DROP TABLE IF EXISTS TABLETS;
CREATE TABLE TABLETS (
  TABL_CODI        INT          NOT NULL,
  TABL_DESCRIPCIO  VARCHAR(50)  NULL,
  PRIMARY KEY (TABL_CODI)
) ENGINE=InnoDB;

-- model/TextAvisDAO.sync (Sync initial and total): the predefined notice texts.
DROP TABLE IF EXISTS TEXTAVISOS;
CREATE TABLE TEXTAVISOS (
  TEAV_CODI  INT           NOT NULL,
  TEAV_AVIS  VARCHAR(255)  NULL,
  PRIMARY KEY (TEAV_CODI)
) ENGINE=InnoDB;

-- =====================================================================================
-- Sample data: point of sale 1; operators 1 (Anna, password 1111) and 2 (Marc, 2222);
-- terminal 1 with article panel 1, payment panel 2 and options panel 3; room 1 with tables
-- 1-4; tablets 1 and 2.
-- =====================================================================================

INSERT INTO PARAMETRES (PARA_REGISTRE, PARA_MENJADORINICI, PARA_TPVMOSTRARCOMPLEMENTS, PARA_TPVCOBROOBLIGAT,
  PARA_UTILITZARPLATS, PARA_DEMANARCOMENSALS, PARA_VARISTICKETTAULA, PARA_NTARIFES, PARA_NOMTARIFA1,
  PARA_NOMTARIFA2, PARA_NOMTARIFA3, PARA_NOMTARIFA4, PARA_NOMTARIFA5, PARA_UTILITZARCADIRES,
  PARA_COMPLEMENTARTICLE, PARA_VERSIO, PARA_TPVBLOQUEIGNIVELLS, PARA_TPVBLOQUEIGMENUS,
  PARA_TPVIMPRESCUINATRASPAS, PARA_TPVRETORNARCANVISEMPRE, PARA_NUMEROFITXAOBLIGATORI,
  PARA_CLIENTMANUAL1, PARA_TIQUETMAXIMPORT, PARA_TIPUSNOMCLIENTS)
VALUES ('000', 1, 'S', 'N', 'S', 'N', 'N', 1, 'Sala', '', '', '', '', 'N',
  0, '99.99.99', 'N', 'N', 'N', 'N', 'N', 1, 0, 'C');
INSERT INTO PARAMETRES2 VALUES ('000', 'N', '2024-01-01 00:00:00');
INSERT INTO PARAMETRES3 VALUES ('000', '');

INSERT INTO PUNTSDEVENDA VALUES (1, 'Restaurant', 0);
INSERT INTO PUNTSDEVENDATERMINALS VALUES (1, 1);

INSERT INTO OPERARIS1 VALUES
  (1, 'Anna Puig', 'Anna', 'N', ENCODE('1111', 'YOUR_DECODE_KEY'), 'Anna', 1, 'N'),
  (2, 'Marc Soler', 'Marc', 'N', ENCODE('2222', 'YOUR_DECODE_KEY'), 'Marc', 2, 'N');
INSERT INTO OPERARIS3 VALUES (1, NULL), (2, NULL);
INSERT INTO PUNTSDEVENDAOPERARIS VALUES (1, 1), (1, 2);
-- profile 2 may use the tablets but not change other operators' lines (238)
INSERT INTO DETALLPERMISOS VALUES (1, 208, 'S'), (2, 208, 'S'), (2, 238, 'N');

INSERT INTO MESURES VALUES ('UN', 'N'), ('KG', 'S');
INSERT INTO FAMILIES VALUES ('BEG', 0), ('MEN', 0);
INSERT INTO TIPUSIVES VALUES ('R', '2012-09-01', 10.00);

-- 1001 plain; 1002 with complements (1); 5001 with a barcode; 2001 combined (A12);
-- 3001 menu (A11); 4001 weighed (KG); 2101-2104 and 3101-3105 the choices of 2001 and 3001
INSERT INTO ARTICLES (ARTI_ARTICLE, ARTI_TIPUS, ARTI_DESCRIPCIO, ARTI_PREUIVA1, ARTI_DEMANARPREU,
  ARTI_COMPLEMENTARTICLE, ARTI_FAMILIA, ARTI_MESURA, ARTI_LINK, ARTI_CONTROLESTOC, ARTI_TIPUSIVA) VALUES
  ('1001', 'A01', 'Aigua',            1.50, 'N', 0, 'BEG', 'UN', 'A', 'N', 'R'),
  ('1002', 'A01', 'Cafè',             1.30, 'N', 1, 'BEG', 'UN', 'A', 'N', 'R'),
  ('5001', 'A01', 'Cervesa',          2.50, 'N', 0, 'BEG', 'UN', 'A', 'N', 'R'),
  ('2001', 'A12', 'Entrepà',          4.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('3001', 'A11', 'Menú del dia',    12.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('4001', 'A01', 'Formatge a pes',  18.00, 'N', 0, 'MEN', 'KG', 'A', 'N', 'R'),
  ('2101', 'A01', 'Pa blanc',         0.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('2102', 'A01', 'Pa integral',      0.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('2103', 'A01', 'Pernil',           0.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('2104', 'A01', 'Formatge',         0.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('3101', 'A01', 'Amanida',          0.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('3102', 'A01', 'Sopa',             0.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('3103', 'A01', 'Pollastre',        0.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('3104', 'A01', 'Peix',             0.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R'),
  ('3105', 'A01', 'Flam',             0.00, 'N', 0, 'MEN', 'UN', 'A', 'N', 'R');
INSERT INTO CODISBARRES VALUES ('8412345678905', '5001', 'A');

-- combined article 2001: one bread and one filling (cheese +0.50)
INSERT INTO ARTICLESGUIODESCRIPCIO VALUES
  ('2001', 1, 'Pa',      'N', 'S', 'N', 1, 'N', 'N'),
  ('2001', 2, 'Farcit',  'N', 'S', 'N', 1, 'N', 'N'),
  ('3001', 1, 'Primer',  'N', 'S', 'N', 1, 'N', 'N'),
  ('3001', 2, 'Segon',   'N', 'S', 'N', 1, 'N', 'N'),
  ('3001', 3, 'Postres', 'N', 'S', 'N', 1, 'N', 'N');
INSERT INTO ARTICLESGUIO (ARGU_DETALL, ARGU_ARTICLEGUIO, ARGU_NIVELL, ARGU_ORDENACIO, ARGU_ARTICLESECUNDARI,
  ARGU_DESCRIPCIO, ARGU_PREUIVA, ARGU_AUTOMATICA, ARGU_COMBINARNIVELL, ARGU_PREUVENDAFINAL) VALUES
  (1, '2001', 1, 1, '2101', '', 0.00, 'N', 'N', 'N'),
  (2, '2001', 1, 2, '2102', '', 0.00, 'N', 'N', 'N'),
  (3, '2001', 2, 1, '2103', '', 0.00, 'N', 'N', 'N'),
  (4, '2001', 2, 2, '2104', '', 0.50, 'N', 'N', 'N'),
  (5, '3001', 1, 1, '3101', '', 0.00, 'N', 'N', 'N'),
  (6, '3001', 1, 2, '3102', '', 0.00, 'N', 'N', 'N'),
  (7, '3001', 2, 1, '3103', '', 0.00, 'N', 'N', 'N'),
  (8, '3001', 2, 2, '3104', '', 0.00, 'N', 'N', 'N'),
  (9, '3001', 3, 1, '3105', '', 0.00, 'N', 'N', 'N');

-- complements 1 (coffee): milk (list, shown), decaf (yes/no), a note (text)
INSERT INTO DETALLCOMPLEMENTSARTICLES VALUES
  (1, 1, 'L', 'Llet',        'N', 0,  '', 'N', 0, 0.00, 1, 'S', 1),
  (2, 1, 'B', 'Descafeïnat', 'N', 0,  '', 'N', 0, 0.00, 2, 'N', 0),
  (3, 1, 'T', 'Nota',        'N', 30, '', 'N', 0, 0.00, 3, 'N', 0);
INSERT INTO SUBDETALLCOMPLEMENTSARTICLES VALUES
  (1, 1, 'Sense llet', 'S', 0.00, 1),
  (2, 1, 'Amb llet',   'N', 0.20, 2);

-- panels: 1 articles, 2 payment, 3 options (discounts)
INSERT INTO BOTONERES VALUES
  (1, 'Sala', 'A', '2024-01-01 00:00:00'),
  (2, 'Cobrament', 'C', '2024-01-01 00:00:00'),
  (3, 'Opcions', 'O', '2024-01-01 00:00:00');
INSERT INTO BOTONSCOBRAMENT VALUES (1, 'Efectiu', NULL, 'E'), (2, 'Targeta', NULL, 'T');
INSERT INTO BOTONSOPCIONS VALUES (1, 'Dte. 10%', NULL, 10.00, 'D');
INSERT INTO BOTONERADETALL VALUES (2, 1, 1), (2, 2, 2), (3, 1, 1);

-- panel 1: folders Begudes (1) and Menjar (2) with their articles
INSERT INTO GRUPSTPV (GTPV_DETALL, GTPV_REGISTRE, GTPV_ARTICLE, GTPV_DESCRIPCIO, GTPV_DESCRIPCIOCURTA1,
  GTPV_DESCRIPCIOCURTA2, GTPV_DESCRIPCIOCURTA3, GTPV_PARE, GTPV_NIVELL, GTPV_ESCARPETA, GTPV_ORDRE,
  GTPV_PLATFIX, GTPV_TARIFAPREDETERMINADA, GTPV_PREUIVA1, GTPV_COMPLEMENTARTICLE, GTPV_COLOR,
  GTPV_COLORTEXT, GTPV_IMPRESSORACUINA) VALUES
  (1, 1, '',     'Begudes',        'Begudes',  '', '', 0, 0, 'S', 1, 0, 'S',  0.00, 0, 16777152, 0, ''),
  (2, 1, '',     'Menjar',         'Menjar',   '', '', 0, 0, 'S', 2, 0, 'S',  0.00, 0, 12648447, 0, ''),
  (3, 1, '1001', 'Aigua',          'Aigua',    '', '', 1, 1, 'N', 1, 0, 'S',  1.50, 0, 16777152, 0, ''),
  (4, 1, '1002', 'Cafè',           'Cafè',     '', '', 1, 1, 'N', 2, 0, 'S',  1.30, 0, 16777152, 0, ''),
  (5, 1, '5001', 'Cervesa',        'Cervesa',  '', '', 1, 1, 'N', 3, 0, 'S',  2.50, 0, 16777152, 0, ''),
  (6, 1, '2001', 'Entrepà',        'Entrepà',  '', '', 2, 1, 'N', 1, 0, 'S',  4.00, 0, 12648447, 0, 'CUINA'),
  (7, 1, '3001', 'Menú del dia',   'Menú',     '', '', 2, 1, 'N', 2, 0, 'S', 12.00, 0, 12648447, 0, 'CUINA'),
  (8, 1, '4001', 'Formatge a pes', 'Formatge', '', '', 2, 1, 'N', 3, 0, 'S', 18.00, 0, 12648447, 0, 'CUINA');

-- room 1: free light green, occupied light red, receipt printed yellow, bill light blue
INSERT INTO MENJADORS VALUES (1, 'Sala', 8454016, 8421631, 8454143, 16760960, '0', '');

INSERT INTO CLIENTS VALUES
  (1, 'Client comptat', '', NULL, 'S', 'N'),
  (2, 'Hotel Mar SL', 'Hotel Mar', NULL, 'S', 'N');

INSERT INTO BOTONSAVISOS VALUES (1, 'Plats a punt'), (2, 'Cal ajuda');
INSERT INTO DETALLBOTONSAVISOS VALUES (1, 'O', '1'), (1, 'O', '2'), (2, 'T', '1'), (2, 'T', '2');

INSERT INTO TERMINALS VALUES (1, 'Tauletes sala', 1, 'N', 2, '1', '', 1, '', 'N', 'S', 'N', 3);

INSERT INTO TAULES (TAUL_TAULA, TAUL_NUMTAULA, TAUL_IDMENJADOR, TAUL_DESCRIPCIO, TAUL_TARIFA, TAUL_X, TAUL_Y,
  TAUL_AMPLADA, TAUL_ALCADA, TAUL_DEMANARCOMENSALS, TAUL_ARTICLEAUTOMATIC, TAUL_IDTAULAAJUNTADA) VALUES
  (1, 1, 1, 'Taula 1', '', 40,  40,  120, 120, 'N', 'N', 0),
  (2, 2, 1, 'Taula 2', '', 200, 40,  120, 120, 'N', 'N', 0),
  (3, 3, 1, 'Taula 3', '', 360, 40,  120, 120, 'N', 'N', 0),
  (4, 4, 1, 'Taula 4', '', 40,  200, 280, 120, 'N', 'N', 0);

INSERT INTO TABLETS VALUES (1, 'Tauleta 1'), (2, 'Tauleta 2');
INSERT INTO TEXTAVISOS VALUES (1, 'Taula 1 demana el compte'), (2, 'Falten coberts');
