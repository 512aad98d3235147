/*
 * Holds one SIP profile's account, server, transport, expiry and credential settings as plain
 * mutable fields, and lets them cross process or component boundaries through Android's Parcelable
 * mechanism. Instances come from the no-argument constructor, the all-fields constructor, or
 * CREATOR when a Parcel is unpacked. writeToParcel and the Parcel-reading constructor must handle
 * the fields in exactly the same order, since a Parcel carries no field names.
 */
package com.bribeza.greendao.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class SipProfileInfo implements Parcelable {

    /**
     * The only boxed field and the only one without a default, so it stays null until set; it is
     * parcelled with writeValue/readValue so that null survives the round trip.
     */
    private Long rowId;
    /**
     * Starts at -1 rather than 0, so an untouched profile can be told apart from one given account
     * 0.
     */
    private int accountId = -1;
    private String displayName = "";
    private boolean enabled = false;
    private int port = 0;
    private String server = "";
    private int transport = 0;
    private int expiry = 0;
    private String username = "";
    private int authType = 0;
    private String password = "";

    public SipProfileInfo() {

    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public int getTransport() {
        return transport;
    }

    public String getUsername() {
        return username;
    }

    public int getExpiry() {
        return this.expiry;
    }

    public Long getRowId() {
        return this.rowId;
    }

    public int getAccountId() {
        return this.accountId;
    }

    public int getAuthType() {
        return this.authType;
    }

    public String getPassword() {
        return this.password;
    }

    public int getPort() {
        return this.port;
    }

    public String getServer() {
        return this.server;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setTransport(final int transport) {
        this.transport = transport;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setExpiry(final int expiry) {
        this.expiry = expiry;
    }

    public void setRowId(final Long rowId) {
        this.rowId = rowId;
    }

    public void setAccountId(final int accountId) {
        this.accountId = accountId;
    }

    public void setAuthType(final int authType) {
        this.authType = authType;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setServer(final String server) {
        this.server = server;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(this.rowId);
        dest.writeInt(this.accountId);
        dest.writeString(this.displayName);
        // Parcel has no boolean writer in this code path, so true is stored as byte 1 and false as
        // 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.port);
        dest.writeString(this.server);
        dest.writeInt(this.transport);
        dest.writeInt(this.expiry);
        dest.writeString(this.username);
        dest.writeInt(this.authType);
        dest.writeString(this.password);
    }

    /**
     * Android looks up this static field by name to rebuild instances on the receiving side, so it
     * must stay public, static and named CREATOR.
     */
    public final static Parcelable.Creator<SipProfileInfo> CREATOR
            = new Parcelable.Creator<SipProfileInfo>() {
        @Override
        public SipProfileInfo createFromParcel(Parcel in) {
            return new SipProfileInfo(in);
        }

        @Override
        public SipProfileInfo[] newArray(int size) {
            return new SipProfileInfo[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them; a String written as null comes
     * back as null, not as the empty-string default.
     */
    protected SipProfileInfo(android.os.Parcel in) {
        rowId = (Long) in.readValue(Long.class.getClassLoader());
        this.accountId = in.readInt();
        this.displayName = in.readString();
        this.enabled = in.readByte() != 0;
        this.port = in.readInt();
        this.server = in.readString();
        this.transport = in.readInt();
        this.expiry = in.readInt();
        this.username = in.readString();
        this.authType = in.readInt();
        this.password = in.readString();
    }


    /**
     * Sets every field directly with no checks, so null strings or a null rowId are kept as given.
     */
    public SipProfileInfo(Long rowId, int accountId, String displayName,
                          boolean enabled, int port, String server, int transport, int expiry,
                          String username, int authType, String password) {
        this.rowId = rowId;
        this.accountId = accountId;
        this.displayName = displayName;
        this.enabled = enabled;
        this.port = port;
        this.server = server;
        this.transport = transport;
        this.expiry = expiry;
        this.username = username;
        this.authType = authType;
        this.password = password;
    }


}
