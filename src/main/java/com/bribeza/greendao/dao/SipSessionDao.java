/*
 * Lets greenDAO store SipAccount objects in one table of 56 columns. Properties lists each column
 * with its position, and createTable and dropTable manage the schema. The two bindValues overloads
 * write an account into statement parameters 1 to 56, and the readEntity methods rebuild or refill
 * an account from a cursor row. The key methods use id as the primary key. Proxies is the one
 * field not stored as is: proxiesConverter turns the array into text on write and back on read.
 * Each column position is repeated in Properties, the CREATE TABLE text, the bind indices and the
 * cursor offsets, so all four must change together.
 */
package com.bribeza.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.account.SipAccount;
import app.account.SipAccount.ProxiesConverter;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps SipAccount to rows of SipSessionTable, one column per field. The key is the account id
 * given by the server; proxies are stored as one JSON text column through ProxiesConverter.
 */
public class SipSessionDao extends AbstractDao<SipAccount, Long> {

    /**
     * Table name used by createTable, dropTable and the statements greenDAO builds for this DAO.
     */
    public static final String TABLENAME = "SipSessionTable";

    /**
     * Properties of entity SipAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals run from 0 to 55 and equal column positions. Statement parameters are
         * ordinal + 1, and cursor reads use offset + ordinal. For example, Proxies has ordinal 55,
         * binds at parameter 56 and is read at offset + 55. The property names keep the underscore
         * style of SipAccount's getters and setters, such as display_name, so queries must use
         * those exact names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DisplayName = new Property(1, String.class, "display_name", false, "DISPLAY_NAME");
        public final static Property Wizard = new Property(2, String.class, "wizard", false, "WIZARD");
        /**
         * Transport is the only number typed as a wrapper (Integer), so its column may hold NULL.
         * Every other number and boolean property is primitive and maps to a NOT NULL column.
         */
        public final static Property Transport = new Property(3, Integer.class, "transport", false, "TRANSPORT");
        public final static Property DefaultUriScheme = new Property(4, String.class, "default_uri_scheme", false, "DEFAULT_URI_SCHEME");
        /**
         * Boolean properties such as Active are stored as INTEGER 1 or 0. Reading uses getShort !=
         * 0, so a stored 2 would also read as true.
         */
        public final static Property Active = new Property(5, boolean.class, "active", false, "ACTIVE");
        public final static Property Priority = new Property(6, int.class, "priority", false, "PRIORITY");
        public final static Property AccId = new Property(7, String.class, "acc_id", false, "ACC_ID");
        public final static Property RegUri = new Property(8, String.class, "reg_uri", false, "REG_URI");
        public final static Property PublishEnabled = new Property(9, int.class, "publish_enabled", false, "PUBLISH_ENABLED");
        public final static Property RegTimeout = new Property(10, int.class, "reg_timeout", false, "REG_TIMEOUT");
        public final static Property KaInterval = new Property(11, int.class, "ka_interval", false, "KA_INTERVAL");
        public final static Property PidfTupleId = new Property(12, String.class, "pidf_tuple_id", false, "PIDF_TUPLE_ID");
        public final static Property ForceContact = new Property(13, String.class, "force_contact", false, "FORCE_CONTACT");
        public final static Property AllowContactRewrite = new Property(14, boolean.class, "allow_contact_rewrite", false, "ALLOW_CONTACT_REWRITE");
        public final static Property ContactRewriteMethod = new Property(15, int.class, "contact_rewrite_method", false, "CONTACT_REWRITE_METHOD");
        public final static Property AllowViaRewrite = new Property(16, boolean.class, "allow_via_rewrite", false, "ALLOW_VIA_REWRITE");
        public final static Property AllowSdpNatRewrite = new Property(17, boolean.class, "allow_sdp_nat_rewrite", false, "ALLOW_SDP_NAT_REWRITE");
        public final static Property Realm = new Property(18, String.class, "realm", false, "REALM");
        public final static Property Username = new Property(19, String.class, "username", false, "USERNAME");
        public final static Property Scheme = new Property(20, String.class, "scheme", false, "SCHEME");
        public final static Property Datatype = new Property(21, int.class, "datatype", false, "DATATYPE");
        public final static Property Data = new Property(22, String.class, "data", false, "DATA");
        public final static Property InitialAuth = new Property(23, boolean.class, "initial_auth", false, "INITIAL_AUTH");
        public final static Property AuthAlgo = new Property(24, String.class, "auth_algo", false, "AUTH_ALGO");
        public final static Property UseSrtp = new Property(25, int.class, "use_srtp", false, "USE_SRTP");
        public final static Property UseZrtp = new Property(26, int.class, "use_zrtp", false, "USE_ZRTP");
        public final static Property RegUseProxy = new Property(27, int.class, "reg_use_proxy", false, "REG_USE_PROXY");
        public final static Property SipStack = new Property(28, int.class, "sip_stack", false, "SIP_STACK");
        public final static Property VmNbr = new Property(29, String.class, "vm_nbr", false, "VM_NBR");
        public final static Property RegDelayBeforeRefresh = new Property(30, int.class, "reg_delay_before_refresh", false, "REG_DELAY_BEFORE_REFRESH");
        public final static Property TryCleanRegisters = new Property(31, int.class, "try_clean_registers", false, "TRY_CLEAN_REGISTERS");
        public final static Property UseRfc5626 = new Property(32, boolean.class, "use_rfc5626", false, "USE_RFC5626");
        public final static Property Rfc5626InstanceId = new Property(33, String.class, "rfc5626_instance_id", false, "RFC5626_INSTANCE_ID");
        public final static Property Rfc5626RegId = new Property(34, String.class, "rfc5626_reg_id", false, "RFC5626_REG_ID");
        public final static Property VidInAutoShow = new Property(35, int.class, "vid_in_auto_show", false, "VID_IN_AUTO_SHOW");
        public final static Property VidOutAutoTransmit = new Property(36, int.class, "vid_out_auto_transmit", false, "VID_OUT_AUTO_TRANSMIT");
        public final static Property RtpPort = new Property(37, int.class, "rtp_port", false, "RTP_PORT");
        public final static Property RtpPublicAddr = new Property(38, String.class, "rtp_public_addr", false, "RTP_PUBLIC_ADDR");
        public final static Property RtpBoundAddr = new Property(39, String.class, "rtp_bound_addr", false, "RTP_BOUND_ADDR");
        public final static Property RtpEnableQos = new Property(40, int.class, "rtp_enable_qos", false, "RTP_ENABLE_QOS");
        public final static Property RtpQosDscp = new Property(41, int.class, "rtp_qos_dscp", false, "RTP_QOS_DSCP");
        public final static Property AndroidGroup = new Property(42, String.class, "android_group", false, "ANDROID_GROUP");
        public final static Property MwiEnabled = new Property(43, boolean.class, "mwi_enabled", false, "MWI_ENABLED");
        public final static Property SipStunUse = new Property(44, int.class, "sip_stun_use", false, "SIP_STUN_USE");
        public final static Property MediaStunUse = new Property(45, int.class, "media_stun_use", false, "MEDIA_STUN_USE");
        public final static Property IceCfgUse = new Property(46, int.class, "ice_cfg_use", false, "ICE_CFG_USE");
        public final static Property IceCfgEnable = new Property(47, int.class, "ice_cfg_enable", false, "ICE_CFG_ENABLE");
        public final static Property TurnCfgUse = new Property(48, int.class, "turn_cfg_use", false, "TURN_CFG_USE");
        public final static Property TurnCfgEnable = new Property(49, int.class, "turn_cfg_enable", false, "TURN_CFG_ENABLE");
        public final static Property TurnCfgServer = new Property(50, String.class, "turn_cfg_server", false, "TURN_CFG_SERVER");
        public final static Property TurnCfgUser = new Property(51, String.class, "turn_cfg_user", false, "TURN_CFG_USER");
        public final static Property TurnCfgPassword = new Property(52, String.class, "turn_cfg_password", false, "TURN_CFG_PASSWORD");
        public final static Property Ipv6MediaUse = new Property(53, int.class, "ipv6_media_use", false, "IPV6_MEDIA_USE");
        public final static Property WizardData = new Property(54, String.class, "wizard_data", false, "WIZARD_DATA");
        /**
         * Declared as String because that is the column type. The entity itself holds a String[]
         * that proxiesConverter converts in both directions.
         */
        public final static Property Proxies = new Property(55, String.class, "proxies", false, "PROXIES");
    }

    /**
     * One converter per DAO instance, shared by both bindValues overloads and both readEntity
     * methods.
     */
    private final ProxiesConverter proxiesConverter = new ProxiesConverter();

    /**
     * DaoSession passes the DaoConfig that carries this table's name, columns and cached
     * statements.
     */
    public SipSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so
        // the call can run against a database that already has it. With false it fails in that
        // case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint);
        sb.append("\"").append(TABLENAME).append("\" (");
        // This is plain INTEGER PRIMARY KEY, without AUTOINCREMENT. The column is SQLite's row id,
        // and an explicit id is stored exactly as given. A NULL id gets one chosen by SQLite,
        // which may reuse the id of a deleted row that had the largest id.
        sb.append("\"_id\" INTEGER PRIMARY KEY ,");
        sb.append("\"DISPLAY_NAME\" TEXT,");
        sb.append("\"WIZARD\" TEXT,");
        // TRANSPORT, unlike the other integer columns, has no NOT NULL, matching the nullable
        // Integer transport in the entity.
        sb.append("\"TRANSPORT\" INTEGER,");
        sb.append("\"DEFAULT_URI_SCHEME\" TEXT,");
        // NOT NULL columns hold the primitive fields, which bindValues always binds. TEXT columns
        // stay nullable because null strings are left unbound.
        sb.append("\"ACTIVE\" INTEGER NOT NULL ,");
        sb.append("\"PRIORITY\" INTEGER NOT NULL ,");
        sb.append("\"ACC_ID\" TEXT,");
        sb.append("\"REG_URI\" TEXT,");
        sb.append("\"PUBLISH_ENABLED\" INTEGER NOT NULL ,");
        sb.append("\"REG_TIMEOUT\" INTEGER NOT NULL ,");
        sb.append("\"KA_INTERVAL\" INTEGER NOT NULL ,");
        sb.append("\"PIDF_TUPLE_ID\" TEXT,");
        sb.append("\"FORCE_CONTACT\" TEXT,");
        sb.append("\"ALLOW_CONTACT_REWRITE\" INTEGER NOT NULL ,");
        sb.append("\"CONTACT_REWRITE_METHOD\" INTEGER NOT NULL ,");
        sb.append("\"ALLOW_VIA_REWRITE\" INTEGER NOT NULL ,");
        sb.append("\"ALLOW_SDP_NAT_REWRITE\" INTEGER NOT NULL ,");
        sb.append("\"REALM\" TEXT,");
        sb.append("\"USERNAME\" TEXT,");
        sb.append("\"SCHEME\" TEXT,");
        sb.append("\"DATATYPE\" INTEGER NOT NULL ,");
        sb.append("\"DATA\" TEXT,");
        sb.append("\"INITIAL_AUTH\" INTEGER NOT NULL ,");
        sb.append("\"AUTH_ALGO\" TEXT,");
        sb.append("\"USE_SRTP\" INTEGER NOT NULL ,");
        sb.append("\"USE_ZRTP\" INTEGER NOT NULL ,");
        sb.append("\"REG_USE_PROXY\" INTEGER NOT NULL ,");
        sb.append("\"SIP_STACK\" INTEGER NOT NULL ,");
        sb.append("\"VM_NBR\" TEXT,");
        sb.append("\"REG_DELAY_BEFORE_REFRESH\" INTEGER NOT NULL ,");
        sb.append("\"TRY_CLEAN_REGISTERS\" INTEGER NOT NULL ,");
        sb.append("\"USE_RFC5626\" INTEGER NOT NULL ,");
        sb.append("\"RFC5626_INSTANCE_ID\" TEXT,");
        sb.append("\"RFC5626_REG_ID\" TEXT,");
        sb.append("\"VID_IN_AUTO_SHOW\" INTEGER NOT NULL ,");
        sb.append("\"VID_OUT_AUTO_TRANSMIT\" INTEGER NOT NULL ,");
        sb.append("\"RTP_PORT\" INTEGER NOT NULL ,");
        sb.append("\"RTP_PUBLIC_ADDR\" TEXT,");
        sb.append("\"RTP_BOUND_ADDR\" TEXT,");
        sb.append("\"RTP_ENABLE_QOS\" INTEGER NOT NULL ,");
        sb.append("\"RTP_QOS_DSCP\" INTEGER NOT NULL ,");
        sb.append("\"ANDROID_GROUP\" TEXT,");
        sb.append("\"MWI_ENABLED\" INTEGER NOT NULL ,");
        sb.append("\"SIP_STUN_USE\" INTEGER NOT NULL ,");
        sb.append("\"MEDIA_STUN_USE\" INTEGER NOT NULL ,");
        sb.append("\"ICE_CFG_USE\" INTEGER NOT NULL ,");
        sb.append("\"ICE_CFG_ENABLE\" INTEGER NOT NULL ,");
        sb.append("\"TURN_CFG_USE\" INTEGER NOT NULL ,");
        sb.append("\"TURN_CFG_ENABLE\" INTEGER NOT NULL ,");
        sb.append("\"TURN_CFG_SERVER\" TEXT,");
        sb.append("\"TURN_CFG_USER\" TEXT,");
        sb.append("\"TURN_CFG_PASSWORD\" TEXT,");
        sb.append("\"IPV6_MEDIA_USE\" INTEGER NOT NULL ,");
        sb.append("\"WIZARD_DATA\" TEXT,");
        // PROXIES holds the converter's text form of the proxies array, or NULL when the array is
        // null.
        sb.append("\"PROXIES\" TEXT);");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table together with every stored account. With ifExists false it fails when
        // the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SipAccount entity) {
        // greenDAO reuses this statement for every account, so bindings are cleared first. Any
        // parameter skipped below for a null value then reads as NULL rather than the previous
        // account's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so SQLite assigns the id. A set id is inserted as
        // that exact key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // String fields follow one pattern: bind when non-null, otherwise skip and leave the
        // parameter NULL, which the nullable TEXT columns accept.
        String display_name = entity.getDisplay_name();
        if (display_name != null) {
            stmt.bindString(2, display_name);
        }
        String wizard = entity.getWizard();
        if (wizard != null) {
            stmt.bindString(3, wizard);
        }
        // transport is bound only when non-null, so a null Integer becomes NULL in the nullable
        // TRANSPORT column. bindLong widens the int to a long.
        Integer transport = entity.getTransport();
        if (transport != null) {
            stmt.bindLong(4, transport);
        }
        String default_uri_scheme = entity.getDefault_uri_scheme();
        if (default_uri_scheme != null) {
            stmt.bindString(5, default_uri_scheme);
        }
        // Booleans become 1 or 0 because SQLite has no boolean type. readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(6, entity.getActive() ? 1L : 0L);
        stmt.bindLong(7, entity.getPriority());
        String acc_id = entity.getAcc_id();
        if (acc_id != null) {
            stmt.bindString(8, acc_id);
        }
        String reg_uri = entity.getReg_uri();
        if (reg_uri != null) {
            stmt.bindString(9, reg_uri);
        }
        // Primitive int fields are bound without a null check, so these columns always receive a
        // value and satisfy their NOT NULL constraints.
        stmt.bindLong(10, entity.getPublish_enabled());
        stmt.bindLong(11, entity.getReg_timeout());
        stmt.bindLong(12, entity.getKa_interval());
        String pidf_tuple_id = entity.getPidf_tuple_id();
        if (pidf_tuple_id != null) {
            stmt.bindString(13, pidf_tuple_id);
        }
        String force_contact = entity.getForce_contact();
        if (force_contact != null) {
            stmt.bindString(14, force_contact);
        }
        // Parameters 15 to 18 mix booleans and an int. allow_contact_rewrite, allow_via_rewrite
        // and allow_sdp_nat_rewrite become 1 or 0, while contact_rewrite_method is bound as its
        // int value.
        stmt.bindLong(15, entity.getAllow_contact_rewrite() ? 1L : 0L);
        stmt.bindLong(16, entity.getContact_rewrite_method());
        stmt.bindLong(17, entity.getAllow_via_rewrite() ? 1L : 0L);
        stmt.bindLong(18, entity.getAllow_sdp_nat_rewrite() ? 1L : 0L);
        String realm = entity.getRealm();
        if (realm != null) {
            stmt.bindString(19, realm);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(20, username);
        }
        String scheme = entity.getScheme();
        if (scheme != null) {
            stmt.bindString(21, scheme);
        }
        // datatype is a NOT NULL int bound at 22, just before data at 23; the data string itself
        // may be null.
        stmt.bindLong(22, entity.getDatatype());
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(23, data);
        }
        stmt.bindLong(24, entity.getInitial_auth() ? 1L : 0L);
        String auth_algo = entity.getAuth_algo();
        if (auth_algo != null) {
            stmt.bindString(25, auth_algo);
        }
        stmt.bindLong(26, entity.getUse_srtp());
        stmt.bindLong(27, entity.getUse_zrtp());
        stmt.bindLong(28, entity.getReg_use_proxy());
        stmt.bindLong(29, entity.getSip_stack());
        String vm_nbr = entity.getVm_nbr();
        if (vm_nbr != null) {
            stmt.bindString(30, vm_nbr);
        }
        stmt.bindLong(31, entity.getReg_delay_before_refresh());
        stmt.bindLong(32, entity.getTry_clean_registers());
        stmt.bindLong(33, entity.getUse_rfc5626() ? 1L : 0L);
        String rfc5626_instance_id = entity.getRfc5626_instance_id();
        if (rfc5626_instance_id != null) {
            stmt.bindString(34, rfc5626_instance_id);
        }
        String rfc5626_reg_id = entity.getRfc5626_reg_id();
        if (rfc5626_reg_id != null) {
            stmt.bindString(35, rfc5626_reg_id);
        }
        stmt.bindLong(36, entity.getVid_in_auto_show());
        stmt.bindLong(37, entity.getVid_out_auto_transmit());
        stmt.bindLong(38, entity.getRtp_port());
        String rtp_public_addr = entity.getRtp_public_addr();
        if (rtp_public_addr != null) {
            stmt.bindString(39, rtp_public_addr);
        }
        String rtp_bound_addr = entity.getRtp_bound_addr();
        if (rtp_bound_addr != null) {
            stmt.bindString(40, rtp_bound_addr);
        }
        stmt.bindLong(41, entity.getRtp_enable_qos());
        stmt.bindLong(42, entity.getRtp_qos_dscp());
        String android_group = entity.getAndroid_group();
        if (android_group != null) {
            stmt.bindString(43, android_group);
        }
        stmt.bindLong(44, entity.getMwi_enabled() ? 1L : 0L);
        stmt.bindLong(45, entity.getSip_stun_use());
        stmt.bindLong(46, entity.getMedia_stun_use());
        stmt.bindLong(47, entity.getIce_cfg_use());
        stmt.bindLong(48, entity.getIce_cfg_enable());
        stmt.bindLong(49, entity.getTurn_cfg_use());
        stmt.bindLong(50, entity.getTurn_cfg_enable());
        String turn_cfg_server = entity.getTurn_cfg_server();
        if (turn_cfg_server != null) {
            stmt.bindString(51, turn_cfg_server);
        }
        String turn_cfg_user = entity.getTurn_cfg_user();
        if (turn_cfg_user != null) {
            stmt.bindString(52, turn_cfg_user);
        }
        String turn_cfg_password = entity.getTurn_cfg_password();
        if (turn_cfg_password != null) {
            stmt.bindString(53, turn_cfg_password);
        }
        // ipv6_media_use at 54 separates the TURN strings from wizard_data at 55. Shifting any of
        // these indices would move values into neighbouring columns.
        stmt.bindLong(54, entity.getIpv6_media_use());
        String wizard_data = entity.getWizard_data();
        if (wizard_data != null) {
            stmt.bindString(55, wizard_data);
        }
        // The array goes through proxiesConverter.convertToDatabaseValue and becomes one text
        // value in parameter 56. A null array leaves the parameter NULL, while an empty array is
        // still handed to the converter.
        String[] proxies = entity.getProxies();
        if (proxies != null) {
            stmt.bindString(56, proxiesConverter.convertToDatabaseValue(proxies));
        }
    }

    /**
     * Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement wrapper, with the same
     * indices, null handling and proxies conversion. A column change made in only one overload
     * would store different values depending on which statement type greenDAO uses.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SipAccount entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String display_name = entity.getDisplay_name();
        if (display_name != null) {
            stmt.bindString(2, display_name);
        }
        String wizard = entity.getWizard();
        if (wizard != null) {
            stmt.bindString(3, wizard);
        }
        Integer transport = entity.getTransport();
        if (transport != null) {
            stmt.bindLong(4, transport);
        }
        String default_uri_scheme = entity.getDefault_uri_scheme();
        if (default_uri_scheme != null) {
            stmt.bindString(5, default_uri_scheme);
        }
        stmt.bindLong(6, entity.getActive() ? 1L : 0L);
        stmt.bindLong(7, entity.getPriority());
        String acc_id = entity.getAcc_id();
        if (acc_id != null) {
            stmt.bindString(8, acc_id);
        }
        String reg_uri = entity.getReg_uri();
        if (reg_uri != null) {
            stmt.bindString(9, reg_uri);
        }
        stmt.bindLong(10, entity.getPublish_enabled());
        stmt.bindLong(11, entity.getReg_timeout());
        stmt.bindLong(12, entity.getKa_interval());
        String pidf_tuple_id = entity.getPidf_tuple_id();
        if (pidf_tuple_id != null) {
            stmt.bindString(13, pidf_tuple_id);
        }
        String force_contact = entity.getForce_contact();
        if (force_contact != null) {
            stmt.bindString(14, force_contact);
        }
        stmt.bindLong(15, entity.getAllow_contact_rewrite() ? 1L : 0L);
        stmt.bindLong(16, entity.getContact_rewrite_method());
        stmt.bindLong(17, entity.getAllow_via_rewrite() ? 1L : 0L);
        stmt.bindLong(18, entity.getAllow_sdp_nat_rewrite() ? 1L : 0L);
        String realm = entity.getRealm();
        if (realm != null) {
            stmt.bindString(19, realm);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(20, username);
        }
        String scheme = entity.getScheme();
        if (scheme != null) {
            stmt.bindString(21, scheme);
        }
        stmt.bindLong(22, entity.getDatatype());
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(23, data);
        }
        stmt.bindLong(24, entity.getInitial_auth() ? 1L : 0L);
        String auth_algo = entity.getAuth_algo();
        if (auth_algo != null) {
            stmt.bindString(25, auth_algo);
        }
        stmt.bindLong(26, entity.getUse_srtp());
        stmt.bindLong(27, entity.getUse_zrtp());
        stmt.bindLong(28, entity.getReg_use_proxy());
        stmt.bindLong(29, entity.getSip_stack());
        String vm_nbr = entity.getVm_nbr();
        if (vm_nbr != null) {
            stmt.bindString(30, vm_nbr);
        }
        stmt.bindLong(31, entity.getReg_delay_before_refresh());
        stmt.bindLong(32, entity.getTry_clean_registers());
        stmt.bindLong(33, entity.getUse_rfc5626() ? 1L : 0L);
        String rfc5626_instance_id = entity.getRfc5626_instance_id();
        if (rfc5626_instance_id != null) {
            stmt.bindString(34, rfc5626_instance_id);
        }
        String rfc5626_reg_id = entity.getRfc5626_reg_id();
        if (rfc5626_reg_id != null) {
            stmt.bindString(35, rfc5626_reg_id);
        }
        stmt.bindLong(36, entity.getVid_in_auto_show());
        stmt.bindLong(37, entity.getVid_out_auto_transmit());
        stmt.bindLong(38, entity.getRtp_port());
        String rtp_public_addr = entity.getRtp_public_addr();
        if (rtp_public_addr != null) {
            stmt.bindString(39, rtp_public_addr);
        }
        String rtp_bound_addr = entity.getRtp_bound_addr();
        if (rtp_bound_addr != null) {
            stmt.bindString(40, rtp_bound_addr);
        }
        stmt.bindLong(41, entity.getRtp_enable_qos());
        stmt.bindLong(42, entity.getRtp_qos_dscp());
        String android_group = entity.getAndroid_group();
        if (android_group != null) {
            stmt.bindString(43, android_group);
        }
        stmt.bindLong(44, entity.getMwi_enabled() ? 1L : 0L);
        stmt.bindLong(45, entity.getSip_stun_use());
        stmt.bindLong(46, entity.getMedia_stun_use());
        stmt.bindLong(47, entity.getIce_cfg_use());
        stmt.bindLong(48, entity.getIce_cfg_enable());
        stmt.bindLong(49, entity.getTurn_cfg_use());
        stmt.bindLong(50, entity.getTurn_cfg_enable());
        String turn_cfg_server = entity.getTurn_cfg_server();
        if (turn_cfg_server != null) {
            stmt.bindString(51, turn_cfg_server);
        }
        String turn_cfg_user = entity.getTurn_cfg_user();
        if (turn_cfg_user != null) {
            stmt.bindString(52, turn_cfg_user);
        }
        String turn_cfg_password = entity.getTurn_cfg_password();
        if (turn_cfg_password != null) {
            stmt.bindString(53, turn_cfg_password);
        }
        stmt.bindLong(54, entity.getIpv6_media_use());
        String wizard_data = entity.getWizard_data();
        if (wizard_data != null) {
            stmt.bindString(55, wizard_data);
        }
        // Parameter 56 is the last one. It must stay one above the wizard_data binding at 55 and
        // match PROXIES' position in createTable.
        String[] proxies = entity.getProxies();
        if (proxies != null) {
            stmt.bindString(56, proxiesConverter.convertToDatabaseValue(proxies));
        }
    }

    /**
     * Reads only the id column at offset, so the account's columns may start partway into a wider
     * result row. Returns null when _id is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SipAccount readEntity(Cursor cursor, int offset) {
        // Rebuilds an account through SipAccount's all-field constructor, whose arguments must
        // follow column order exactly. Every nullable column is tested with isNull before reading,
        // and NOT NULL columns are read directly with getInt or getShort. For example, with offset
        // 0, column 3 gives transport: NULL yields a null Integer and a stored 2 yields 2. The
        // last argument turns PROXIES text back into an array through the converter.
        SipAccount entity = new SipAccount(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // display_name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // wizard
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // transport
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // default_uri_scheme
                cursor.getShort(offset + 5) != 0, // active
                cursor.getInt(offset + 6), // priority
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // acc_id
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // reg_uri
                cursor.getInt(offset + 9), // publish_enabled
                cursor.getInt(offset + 10), // reg_timeout
                cursor.getInt(offset + 11), // ka_interval
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // pidf_tuple_id
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // force_contact
                cursor.getShort(offset + 14) != 0, // allow_contact_rewrite
                cursor.getInt(offset + 15), // contact_rewrite_method
                cursor.getShort(offset + 16) != 0, // allow_via_rewrite
                cursor.getShort(offset + 17) != 0, // allow_sdp_nat_rewrite
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // realm
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // username
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // scheme
                cursor.getInt(offset + 21), // datatype
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // data
                cursor.getShort(offset + 23) != 0, // initial_auth
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // auth_algo
                cursor.getInt(offset + 25), // use_srtp
                cursor.getInt(offset + 26), // use_zrtp
                cursor.getInt(offset + 27), // reg_use_proxy
                cursor.getInt(offset + 28), // sip_stack
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // vm_nbr
                cursor.getInt(offset + 30), // reg_delay_before_refresh
                cursor.getInt(offset + 31), // try_clean_registers
                cursor.getShort(offset + 32) != 0, // use_rfc5626
                cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // rfc5626_instance_id
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // rfc5626_reg_id
                cursor.getInt(offset + 35), // vid_in_auto_show
                cursor.getInt(offset + 36), // vid_out_auto_transmit
                cursor.getInt(offset + 37), // rtp_port
                cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // rtp_public_addr
                cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // rtp_bound_addr
                cursor.getInt(offset + 40), // rtp_enable_qos
                cursor.getInt(offset + 41), // rtp_qos_dscp
                cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // android_group
                cursor.getShort(offset + 43) != 0, // mwi_enabled
                cursor.getInt(offset + 44), // sip_stun_use
                cursor.getInt(offset + 45), // media_stun_use
                cursor.getInt(offset + 46), // ice_cfg_use
                cursor.getInt(offset + 47), // ice_cfg_enable
                cursor.getInt(offset + 48), // turn_cfg_use
                cursor.getInt(offset + 49), // turn_cfg_enable
                cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // turn_cfg_server
                cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // turn_cfg_user
                cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // turn_cfg_password
                cursor.getInt(offset + 53), // ipv6_media_use
                cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // wizard_data
                cursor.isNull(offset + 55) ? null : proxiesConverter.convertToEntityProperty(cursor.getString(offset + 55)) // proxies
        );
        return entity;
    }

    /**
     * Refills an existing account in place using the same column mapping as the constructor form.
     * Every field, including ones the caller changed since loading, is replaced by the stored
     * value.
     */
    @Override
    public void readEntity(Cursor cursor, SipAccount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisplay_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWizard(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Transport is the only number read with an isNull check, so a NULL column gives a null
        // Integer.
        entity.setTransport(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDefault_uri_scheme(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // getShort != 0 turns the stored 1 or 0 back into a boolean. No isNull check is needed
        // because ACTIVE is NOT NULL.
        entity.setActive(cursor.getShort(offset + 5) != 0);
        entity.setPriority(cursor.getInt(offset + 6));
        entity.setAcc_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReg_uri(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // The int columns are NOT NULL, so getInt reads them without a null check.
        entity.setPublish_enabled(cursor.getInt(offset + 9));
        entity.setReg_timeout(cursor.getInt(offset + 10));
        entity.setKa_interval(cursor.getInt(offset + 11));
        entity.setPidf_tuple_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setForce_contact(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAllow_contact_rewrite(cursor.getShort(offset + 14) != 0);
        entity.setContact_rewrite_method(cursor.getInt(offset + 15));
        entity.setAllow_via_rewrite(cursor.getShort(offset + 16) != 0);
        entity.setAllow_sdp_nat_rewrite(cursor.getShort(offset + 17) != 0);
        entity.setRealm(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUsername(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setScheme(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setDatatype(cursor.getInt(offset + 21));
        entity.setData(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setInitial_auth(cursor.getShort(offset + 23) != 0);
        entity.setAuth_algo(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setUse_srtp(cursor.getInt(offset + 25));
        entity.setUse_zrtp(cursor.getInt(offset + 26));
        entity.setReg_use_proxy(cursor.getInt(offset + 27));
        entity.setSip_stack(cursor.getInt(offset + 28));
        entity.setVm_nbr(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setReg_delay_before_refresh(cursor.getInt(offset + 30));
        entity.setTry_clean_registers(cursor.getInt(offset + 31));
        entity.setUse_rfc5626(cursor.getShort(offset + 32) != 0);
        entity.setRfc5626_instance_id(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setRfc5626_reg_id(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setVid_in_auto_show(cursor.getInt(offset + 35));
        entity.setVid_out_auto_transmit(cursor.getInt(offset + 36));
        entity.setRtp_port(cursor.getInt(offset + 37));
        entity.setRtp_public_addr(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setRtp_bound_addr(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setRtp_enable_qos(cursor.getInt(offset + 40));
        entity.setRtp_qos_dscp(cursor.getInt(offset + 41));
        entity.setAndroid_group(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setMwi_enabled(cursor.getShort(offset + 43) != 0);
        entity.setSip_stun_use(cursor.getInt(offset + 44));
        entity.setMedia_stun_use(cursor.getInt(offset + 45));
        entity.setIce_cfg_use(cursor.getInt(offset + 46));
        entity.setIce_cfg_enable(cursor.getInt(offset + 47));
        entity.setTurn_cfg_use(cursor.getInt(offset + 48));
        entity.setTurn_cfg_enable(cursor.getInt(offset + 49));
        entity.setTurn_cfg_server(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setTurn_cfg_user(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setTurn_cfg_password(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setIpv6_media_use(cursor.getInt(offset + 53));
        entity.setWizard_data(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        // A NULL PROXIES column gives a null array and skips the converter. Otherwise the text
        // goes through convertToEntityProperty, the inverse of the write conversion.
        entity.setProxies(cursor.isNull(offset + 55) ? null : proxiesConverter.convertToEntityProperty(cursor.getString(offset + 55)));
    }

    @Override
    protected final Long updateKeyAfterInsert(SipAccount entity, long rowId) {
        // Stores the row id SQLite returned for the insert into the entity, so the instance knows
        // its key. If an id was bound, that same id comes back.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SipAccount entity) {
        // Returns null instead of throwing when given no entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SipAccount entity) {
        // greenDAO's save treats any account with a non-null id as stored and updates it, and
        // inserts only when id is null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows updates and the in-place readEntity refresh for this table.
        return true;
    }

}
