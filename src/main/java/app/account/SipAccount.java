/*
 * Holds one account's configuration as a flat bean of public fields, each with a getter and a
 * setter, and supplies a greenDAO converter for its one array field. Every field has a declared
 * default, and those initializers run under all three constructors before the constructor body.
 * This means the no-arg and id-only constructors give a fully defaulted object, while the full
 * constructor overwrites every field with its arguments. The nested ProxiesConverter uses fastjson
 * to turn the String[] proxies field into JSON text for storage and to turn that text back into an
 * array when reading.
 */
package app.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bribeza.utils.ResourceUtils;
import com.bribeza.R;

import org.greenrobot.greendao.converter.PropertyConverter;

public class SipAccount {
    /**
     * Null until it is assigned through setId, the id-only constructor or the full constructor.
     * The no-arg constructor leaves it null.
     */
    public Long id;

    /**
     * This lookup runs on every construction, including the full constructor, which then replaces
     * the value. ResourceUtils must therefore be usable whenever any SipAccount is created, even
     * one about to be filled from stored values.
     */
    public String display_name = ResourceUtils.Companion.loadString(R.string.app_name);
    public String wizard = "BASIC";
    /**
     * Boxed, unlike the other numeric settings, so it holds null whenever null is passed to
     * setTransport or to the full constructor.
     */
    public Integer transport = 0;
    public String default_uri_scheme = "sip";
    public boolean active = true;
    public int priority = 100;
    /**
     * acc_id, reg_uri and username start as null, as do id and proxies, while the other String
     * fields start as literals. Code reading these three must therefore allow for null on a
     * defaulted object.
     */
    public String acc_id = null;
    public String reg_uri = null;
    public int publish_enabled = 0;
    /**
     * Every int and boolean setting is stored exactly as given. No setter here checks a range or
     * rejects a value, so any int reaches the field.
     */
    public int reg_timeout = 900;
    public int ka_interval = 0;
    public String pidf_tuple_id = "";
    public String force_contact = "";
    public boolean allow_contact_rewrite = true;
    public int contact_rewrite_method = 2;
    public boolean allow_via_rewrite = false;
    public boolean allow_sdp_nat_rewrite = false;
    public String realm = "*";
    public String username = null;
    public String scheme = "Digest";
    public int datatype = 0;
    /**
     * datatype and data are stored side by side without any link. Nothing in this class checks one
     * against the other or changes one when the other is set.
     */
    public String data = "";
    public boolean initial_auth = false;
    public String auth_algo = "";
    /**
     * Several int settings from here on start at -1. This class keeps that value as it is and
     * never replaces it on its own.
     */
    public int use_srtp = -1;
    public int use_zrtp = -1;
    public int reg_use_proxy = 3;
    public int sip_stack = 0;
    public String vm_nbr = "";
    public int reg_delay_before_refresh = -1;
    public int try_clean_registers = 1;
    /**
     * The flag starts true while the two text fields after it start empty. This class does not
     * fill them in, so they stay empty until a setter or the full constructor writes them.
     */
    public boolean use_rfc5626 = true;
    public String rfc5626_instance_id = "";
    public String rfc5626_reg_id = "";
    public int vid_in_auto_show = -1;
    public int vid_out_auto_transmit = -1;
    public int rtp_port = -1;
    public String rtp_public_addr = "";
    public String rtp_bound_addr = "";
    public int rtp_enable_qos = -1;
    public int rtp_qos_dscp = -1;
    public String android_group = "";
    public boolean mwi_enabled = true;
    public int sip_stun_use = -1;
    public int media_stun_use = -1;
    public int ice_cfg_use = -1;
    public int ice_cfg_enable = 0;
    public int turn_cfg_use = -1;
    public int turn_cfg_enable = 0;
    public String turn_cfg_server = "";
    public String turn_cfg_user = "";
    public String turn_cfg_password = "";
    public int ipv6_media_use = 0;

    /**
     * wizard_data is plain text with no converter. proxies is the only array field and the only
     * one handled by ProxiesConverter.
     */
    public String wizard_data = "";
    /**
     * Starts null. ProxiesConverter also hands null back when it reads a null column, so null can
     * come from either source.
     */
    public String[] proxies = null;

    public Long getId() {
        return this.id;
    }

    public String getDisplay_name() {
        return this.display_name;
    }

    public String getWizard() {
        return this.wizard;
    }

    /**
     * Returns the boxed value as stored. A caller that unboxes it to int gets a
     * NullPointerException when the field holds null.
     */
    public Integer getTransport() {
        return this.transport;
    }

    public String getDefault_uri_scheme() {
        return this.default_uri_scheme;
    }

    public boolean getActive() {
        return this.active;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getAcc_id() {
        return this.acc_id;
    }

    public String getReg_uri() {
        return this.reg_uri;
    }

    public int getPublish_enabled() {
        return this.publish_enabled;
    }

    public int getReg_timeout() {
        return this.reg_timeout;
    }

    public int getKa_interval() {
        return this.ka_interval;
    }

    public String getPidf_tuple_id() {
        return this.pidf_tuple_id;
    }

    public String getForce_contact() {
        return this.force_contact;
    }

    public boolean getAllow_contact_rewrite() {
        return this.allow_contact_rewrite;
    }

    public int getContact_rewrite_method() {
        return this.contact_rewrite_method;
    }

    public boolean getAllow_via_rewrite() {
        return this.allow_via_rewrite;
    }

    public boolean getAllow_sdp_nat_rewrite() {
        return this.allow_sdp_nat_rewrite;
    }

    public String getRealm() {
        return this.realm;
    }

    /**
     * Returns null on a defaulted object, because username has no text default.
     */
    public String getUsername() {
        return this.username;
    }

    public String getScheme() {
        return this.scheme;
    }

    public int getDatatype() {
        return this.datatype;
    }

    public String getData() {
        return this.data;
    }

    public boolean getInitial_auth() {
        return this.initial_auth;
    }

    public String getAuth_algo() {
        return this.auth_algo;
    }

    public int getUse_srtp() {
        return this.use_srtp;
    }

    public int getUse_zrtp() {
        return this.use_zrtp;
    }

    public int getReg_use_proxy() {
        return this.reg_use_proxy;
    }

    public int getSip_stack() {
        return this.sip_stack;
    }

    public String getVm_nbr() {
        return this.vm_nbr;
    }

    public int getReg_delay_before_refresh() {
        return this.reg_delay_before_refresh;
    }

    public int getTry_clean_registers() {
        return this.try_clean_registers;
    }

    public boolean getUse_rfc5626() {
        return this.use_rfc5626;
    }

    public String getRfc5626_instance_id() {
        return this.rfc5626_instance_id;
    }

    public String getRfc5626_reg_id() {
        return this.rfc5626_reg_id;
    }

    public int getVid_in_auto_show() {
        return this.vid_in_auto_show;
    }

    public int getVid_out_auto_transmit() {
        return this.vid_out_auto_transmit;
    }

    public int getRtp_port() {
        return this.rtp_port;
    }

    public String getRtp_public_addr() {
        return this.rtp_public_addr;
    }

    public String getRtp_bound_addr() {
        return this.rtp_bound_addr;
    }

    public int getRtp_enable_qos() {
        return this.rtp_enable_qos;
    }

    public int getRtp_qos_dscp() {
        return this.rtp_qos_dscp;
    }

    public String getAndroid_group() {
        return this.android_group;
    }

    public boolean getMwi_enabled() {
        return this.mwi_enabled;
    }

    public int getSip_stun_use() {
        return this.sip_stun_use;
    }

    public int getMedia_stun_use() {
        return this.media_stun_use;
    }

    public int getIce_cfg_use() {
        return this.ice_cfg_use;
    }

    public int getIce_cfg_enable() {
        return this.ice_cfg_enable;
    }

    public int getTurn_cfg_use() {
        return this.turn_cfg_use;
    }

    public int getTurn_cfg_enable() {
        return this.turn_cfg_enable;
    }

    public String getTurn_cfg_server() {
        return this.turn_cfg_server;
    }

    public String getTurn_cfg_user() {
        return this.turn_cfg_user;
    }

    public String getTurn_cfg_password() {
        return this.turn_cfg_password;
    }

    public int getIpv6_media_use() {
        return this.ipv6_media_use;
    }

    public String getWizard_data() {
        return this.wizard_data;
    }

    /**
     * Returns the field's own array, not a copy. Writing into the returned array changes this
     * object's proxy list.
     */
    public String[] getProxies() {
        return this.proxies;
    }


    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Replaces the resource-based default. Nothing here restores that default if null or empty
     * text is passed.
     */
    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setWizard(String wizard) {
        this.wizard = wizard;
    }

    /**
     * Accepts null, which only the boxed transport field can hold; the other numeric setters take
     * primitives.
     */
    public void setTransport(Integer transport) {
        this.transport = transport;
    }

    public void setDefault_uri_scheme(String default_uri_scheme) {
        this.default_uri_scheme = default_uri_scheme;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAcc_id(String acc_id) {
        this.acc_id = acc_id;
    }

    public void setReg_uri(String reg_uri) {
        this.reg_uri = reg_uri;
    }

    public void setPublish_enabled(int publish_enabled) {
        this.publish_enabled = publish_enabled;
    }

    public void setReg_timeout(int reg_timeout) {
        this.reg_timeout = reg_timeout;
    }

    public void setKa_interval(int ka_interval) {
        this.ka_interval = ka_interval;
    }

    public void setPidf_tuple_id(String pidf_tuple_id) {
        this.pidf_tuple_id = pidf_tuple_id;
    }

    public void setForce_contact(String force_contact) {
        this.force_contact = force_contact;
    }

    public void setAllow_contact_rewrite(boolean allow_contact_rewrite) {
        this.allow_contact_rewrite = allow_contact_rewrite;
    }

    public void setContact_rewrite_method(int contact_rewrite_method) {
        this.contact_rewrite_method = contact_rewrite_method;
    }

    public void setAllow_via_rewrite(boolean allow_via_rewrite) {
        this.allow_via_rewrite = allow_via_rewrite;
    }

    public void setAllow_sdp_nat_rewrite(boolean allow_sdp_nat_rewrite) {
        this.allow_sdp_nat_rewrite = allow_sdp_nat_rewrite;
    }

    /**
     * Stores the value as given, so passing null replaces the "*" default with null.
     */
    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setInitial_auth(boolean initial_auth) {
        this.initial_auth = initial_auth;
    }

    public void setAuth_algo(String auth_algo) {
        this.auth_algo = auth_algo;
    }

    public void setUse_srtp(int use_srtp) {
        this.use_srtp = use_srtp;
    }

    public void setUse_zrtp(int use_zrtp) {
        this.use_zrtp = use_zrtp;
    }

    public void setReg_use_proxy(int reg_use_proxy) {
        this.reg_use_proxy = reg_use_proxy;
    }

    public void setSip_stack(int sip_stack) {
        this.sip_stack = sip_stack;
    }

    public void setVm_nbr(String vm_nbr) {
        this.vm_nbr = vm_nbr;
    }

    public void setReg_delay_before_refresh(int reg_delay_before_refresh) {
        this.reg_delay_before_refresh = reg_delay_before_refresh;
    }

    public void setTry_clean_registers(int try_clean_registers) {
        this.try_clean_registers = try_clean_registers;
    }

    public void setUse_rfc5626(boolean use_rfc5626) {
        this.use_rfc5626 = use_rfc5626;
    }

    public void setRfc5626_instance_id(String rfc5626_instance_id) {
        this.rfc5626_instance_id = rfc5626_instance_id;
    }

    public void setRfc5626_reg_id(String rfc5626_reg_id) {
        this.rfc5626_reg_id = rfc5626_reg_id;
    }

    public void setVid_in_auto_show(int vid_in_auto_show) {
        this.vid_in_auto_show = vid_in_auto_show;
    }

    public void setVid_out_auto_transmit(int vid_out_auto_transmit) {
        this.vid_out_auto_transmit = vid_out_auto_transmit;
    }

    public void setRtp_port(int rtp_port) {
        this.rtp_port = rtp_port;
    }

    public void setRtp_public_addr(String rtp_public_addr) {
        this.rtp_public_addr = rtp_public_addr;
    }

    public void setRtp_bound_addr(String rtp_bound_addr) {
        this.rtp_bound_addr = rtp_bound_addr;
    }

    public void setRtp_enable_qos(int rtp_enable_qos) {
        this.rtp_enable_qos = rtp_enable_qos;
    }

    public void setRtp_qos_dscp(int rtp_qos_dscp) {
        this.rtp_qos_dscp = rtp_qos_dscp;
    }

    public void setAndroid_group(String android_group) {
        this.android_group = android_group;
    }

    public void setMwi_enabled(boolean mwi_enabled) {
        this.mwi_enabled = mwi_enabled;
    }

    public void setSip_stun_use(int sip_stun_use) {
        this.sip_stun_use = sip_stun_use;
    }

    public void setMedia_stun_use(int media_stun_use) {
        this.media_stun_use = media_stun_use;
    }

    public void setIce_cfg_use(int ice_cfg_use) {
        this.ice_cfg_use = ice_cfg_use;
    }

    public void setIce_cfg_enable(int ice_cfg_enable) {
        this.ice_cfg_enable = ice_cfg_enable;
    }

    public void setTurn_cfg_use(int turn_cfg_use) {
        this.turn_cfg_use = turn_cfg_use;
    }

    public void setTurn_cfg_enable(int turn_cfg_enable) {
        this.turn_cfg_enable = turn_cfg_enable;
    }

    public void setTurn_cfg_server(String turn_cfg_server) {
        this.turn_cfg_server = turn_cfg_server;
    }

    public void setTurn_cfg_user(String turn_cfg_user) {
        this.turn_cfg_user = turn_cfg_user;
    }

    public void setTurn_cfg_password(String turn_cfg_password) {
        this.turn_cfg_password = turn_cfg_password;
    }

    public void setIpv6_media_use(int ipv6_media_use) {
        this.ipv6_media_use = ipv6_media_use;
    }

    public void setWizard_data(String wizard_data) {
        this.wizard_data = wizard_data;
    }

    /**
     * Stores the caller's array without copying it. Later edits to that array show through this
     * object and through what ProxiesConverter writes.
     */
    public void setProxies(String[] proxies) {
        this.proxies = proxies;
    }

    /**
     * Takes one argument per field in declaration order and assigns each one directly with no
     * default applied. For example, passing null for realm leaves null where "*" was. The field
     * initializers, including the display-name resource lookup, still run before this body.
     */
    public SipAccount(Long id, String display_name, String wizard, Integer transport, String default_uri_scheme, boolean active, int priority, String acc_id, String reg_uri, int publish_enabled, int reg_timeout, int ka_interval, String pidf_tuple_id, String force_contact, boolean allow_contact_rewrite, int contact_rewrite_method, boolean allow_via_rewrite, boolean allow_sdp_nat_rewrite, String realm, String username, String scheme, int datatype, String data, boolean initial_auth, String auth_algo, int use_srtp, int use_zrtp, int reg_use_proxy, int sip_stack, String vm_nbr, int reg_delay_before_refresh, int try_clean_registers, boolean use_rfc5626, String rfc5626_instance_id, String rfc5626_reg_id, int vid_in_auto_show, int vid_out_auto_transmit, int rtp_port, String rtp_public_addr, String rtp_bound_addr, int rtp_enable_qos, int rtp_qos_dscp, String android_group, boolean mwi_enabled, int sip_stun_use, int media_stun_use, int ice_cfg_use, int ice_cfg_enable, int turn_cfg_use, int turn_cfg_enable, String turn_cfg_server, String turn_cfg_user, String turn_cfg_password, int ipv6_media_use, String wizard_data, String[] proxies) {
        this.id = id;
        this.display_name = display_name;
        this.wizard = wizard;
        this.transport = transport;
        this.default_uri_scheme = default_uri_scheme;
        this.active = active;
        this.priority = priority;
        this.acc_id = acc_id;
        this.reg_uri = reg_uri;
        this.publish_enabled = publish_enabled;
        this.reg_timeout = reg_timeout;
        this.ka_interval = ka_interval;
        this.pidf_tuple_id = pidf_tuple_id;
        this.force_contact = force_contact;
        this.allow_contact_rewrite = allow_contact_rewrite;
        this.contact_rewrite_method = contact_rewrite_method;
        this.allow_via_rewrite = allow_via_rewrite;
        this.allow_sdp_nat_rewrite = allow_sdp_nat_rewrite;
        this.realm = realm;
        this.username = username;
        this.scheme = scheme;
        this.datatype = datatype;
        this.data = data;
        this.initial_auth = initial_auth;
        this.auth_algo = auth_algo;
        this.use_srtp = use_srtp;
        this.use_zrtp = use_zrtp;
        this.reg_use_proxy = reg_use_proxy;
        this.sip_stack = sip_stack;
        this.vm_nbr = vm_nbr;
        this.reg_delay_before_refresh = reg_delay_before_refresh;
        this.try_clean_registers = try_clean_registers;
        this.use_rfc5626 = use_rfc5626;
        this.rfc5626_instance_id = rfc5626_instance_id;
        this.rfc5626_reg_id = rfc5626_reg_id;
        this.vid_in_auto_show = vid_in_auto_show;
        this.vid_out_auto_transmit = vid_out_auto_transmit;
        this.rtp_port = rtp_port;
        this.rtp_public_addr = rtp_public_addr;
        this.rtp_bound_addr = rtp_bound_addr;
        this.rtp_enable_qos = rtp_enable_qos;
        this.rtp_qos_dscp = rtp_qos_dscp;
        this.android_group = android_group;
        this.mwi_enabled = mwi_enabled;
        this.sip_stun_use = sip_stun_use;
        this.media_stun_use = media_stun_use;
        this.ice_cfg_use = ice_cfg_use;
        this.ice_cfg_enable = ice_cfg_enable;
        this.turn_cfg_use = turn_cfg_use;
        this.turn_cfg_enable = turn_cfg_enable;
        this.turn_cfg_server = turn_cfg_server;
        this.turn_cfg_user = turn_cfg_user;
        this.turn_cfg_password = turn_cfg_password;
        this.ipv6_media_use = ipv6_media_use;
        this.wizard_data = wizard_data;
        this.proxies = proxies;
    }

    /**
     * Keeps every declared default, e.g. priority 100, reg_timeout 900 and active true. The id
     * stays null.
     */
    public SipAccount() {
    }


    /**
     * Sets only id and leaves every other field at its declared default, the same as the no-arg
     * constructor.
     */
    public SipAccount(Long id) {
        this.id = id;
    }

    // Stores the proxy list as a JSON string column.
    public static class ProxiesConverter implements PropertyConverter<String[], String> {
        /**
         * Serializes the array with fastjson, so an array holding "a" and "b" becomes the text
         * ["a","b"]. convertToEntityProperty reads that text back into an array with the same
         * elements in the same order.
         */
        @Override
        public String convertToDatabaseValue(String[] strings) {
            return JSON.toJSONString(strings);
        }

        /**
         * A null column gives a null array. Any other text is parsed through a TypeReference,
         * whose anonymous subclass carries the String[] target type to fastjson. For example, the
         * text ["x"] yields a one-element array.
         */
        @Override
        public String[] convertToEntityProperty(String str) {
            if (str == null) {
                return null;
            }
            return JSON.parseObject(str, new TypeReference<String[]>() {
            });
        }
    }

}
