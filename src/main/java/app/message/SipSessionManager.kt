/*
 * Stores SIP account rows through a greenDAO table and treats the last row returned by loadAll as
 * the current session. Lookups of the current session or by id are turned into separate profile
 * objects by toSipProfile, which copies the account's settings field by field into a new
 * SipAccount, since SipProfile is only an import alias for that type. An id of -1 marks the
 * placeholder returned when no session is stored, and both profile getters answer null for it
 * instead of a profile.
 */
package app.message

import app.account.SipAccount
import app.account.SipAccount as SipProfile
import com.bribeza.greendao.dao.SipSessionDao

class SipSessionManager(private val dao: SipSessionDao, private val userDaoManager: UserSessionManager) {
    /**
     * Loads all rows on each access and returns the last one in loadAll order. With no rows it
     * returns a new SipAccount(-1L) placeholder, which is never saved to the table.
     */
    val currentSession: SipAccount
        get() {
            val sessions = loadAllSessions()
            userDaoManager.currentUser
            if (sessions.isEmpty()) {
                return SipAccount(-1L)
            }
            return sessions[sessions.size - 1]
        }

    fun clear() {
        dao.deleteAll()
    }

    fun loadAllSessions(): MutableList<SipAccount> {
        return dao.loadAll()
    }

    fun loadSession(id: Long): SipAccount? {
        return dao.load(id)
    }

    /**
     * Returns null when no session is stored, detected through the -1 placeholder id; otherwise
     * returns a fresh copy of the current session.
     */
    fun getCurrentProfile(): SipProfile? {
        val currentSession = this.currentSession
        if (currentSession.id != -1L) {
            return toSipProfile(currentSession)
        }
        return null
    }

    /**
     * Returns null when no row has this id or when the stored row itself has id -1; otherwise
     * returns a fresh copy of that row.
     */
    fun getProfile(id: Long): SipProfile? {
        val sipSession = loadSession(id)
        if (sipSession != null) {
            if (sipSession.id != -1L) {
                return toSipProfile(sipSession)
            }
        }
        return null
    }

    fun saveSession(sipSession: SipAccount) {
        // insertOrReplace overwrites any row with the same key rather than adding a duplicate, so
        // saving an edited session updates it in place.
        dao.insertOrReplace(sipSession)
    }

    /**
     * Builds a new instance and assigns the listed fields one by one. Reassigning fields on the
     * returned profile therefore does not change the sipSession object that was passed in.
     */
    fun toSipProfile(sipSession: SipAccount): SipProfile {
        val profile = SipProfile()
        profile.id = sipSession.id
        profile.display_name = sipSession.display_name
        profile.wizard = sipSession.wizard
        profile.transport = sipSession.transport
        profile.default_uri_scheme = sipSession.default_uri_scheme
        profile.active = sipSession.active
        profile.priority = sipSession.priority
        profile.acc_id = sipSession.acc_id
        profile.reg_uri = sipSession.reg_uri
        profile.publish_enabled = sipSession.publish_enabled
        profile.reg_timeout = sipSession.reg_timeout
        profile.ka_interval = sipSession.ka_interval
        profile.pidf_tuple_id = sipSession.pidf_tuple_id
        profile.force_contact = sipSession.force_contact
        profile.allow_contact_rewrite = sipSession.allow_contact_rewrite
        profile.contact_rewrite_method = sipSession.contact_rewrite_method
        profile.allow_via_rewrite = sipSession.allow_via_rewrite
        profile.allow_sdp_nat_rewrite = sipSession.allow_sdp_nat_rewrite
        profile.realm = sipSession.realm
        profile.username = sipSession.username
        profile.scheme = sipSession.scheme
        profile.datatype = sipSession.datatype
        profile.data = sipSession.data
        profile.initial_auth = sipSession.initial_auth
        profile.auth_algo = sipSession.auth_algo
        profile.use_srtp = sipSession.use_srtp
        profile.use_zrtp = sipSession.use_zrtp
        profile.reg_use_proxy = sipSession.reg_use_proxy
        profile.sip_stack = sipSession.sip_stack
        profile.vm_nbr = sipSession.vm_nbr
        profile.reg_delay_before_refresh = sipSession.reg_delay_before_refresh
        profile.try_clean_registers = sipSession.try_clean_registers
        profile.use_rfc5626 = sipSession.use_rfc5626
        profile.rfc5626_instance_id = sipSession.rfc5626_instance_id
        profile.rfc5626_reg_id = sipSession.rfc5626_reg_id
        profile.vid_in_auto_show = sipSession.vid_in_auto_show
        profile.vid_out_auto_transmit = sipSession.vid_out_auto_transmit
        profile.rtp_port = sipSession.rtp_port
        profile.rtp_public_addr = sipSession.rtp_public_addr
        profile.rtp_bound_addr = sipSession.rtp_bound_addr
        profile.rtp_enable_qos = sipSession.rtp_enable_qos
        profile.rtp_qos_dscp = sipSession.rtp_qos_dscp
        profile.android_group = sipSession.android_group
        profile.mwi_enabled = sipSession.mwi_enabled
        profile.sip_stun_use = sipSession.sip_stun_use
        profile.media_stun_use = sipSession.media_stun_use
        profile.ice_cfg_use = sipSession.ice_cfg_use
        profile.ice_cfg_enable = sipSession.ice_cfg_enable
        profile.turn_cfg_use = sipSession.turn_cfg_use
        profile.turn_cfg_enable = sipSession.turn_cfg_enable
        profile.turn_cfg_server = sipSession.turn_cfg_server
        profile.turn_cfg_user = sipSession.turn_cfg_user
        profile.turn_cfg_password = sipSession.turn_cfg_password
        profile.ipv6_media_use = sipSession.ipv6_media_use
        profile.wizard_data = sipSession.wizard_data
        profile.proxies = sipSession.proxies
        return profile
    }
}
