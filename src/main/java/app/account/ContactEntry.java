/*
 * Holds one contact entry's connection, credential and display settings in public mutable fields
 * with matching accessors. An entry is built either empty or through a constructor that takes
 * every field. Identity rests on username, host, scheme and port alone: equals and hashCode build
 * the same concatenated key from those four fields. As a result, id, labels, credentials and
 * status play no part when entries are compared or kept in hashed collections.
 */
package app.account;

public class ContactEntry {
    /**
     * Every field is public, so code can change it directly as well as through the setters. Either
     * way the equality key changes if one of the four key fields is written.
     */
    public String displayName = "";
    public String status = "";
    public boolean enabled = false;
    public String scheme = "";
    public String username = "";
    public String port = "";
    public String host = "";

    public String token = "";
    public String secret = "";
    public String callerId = "";
    public String label = "";
    public String nickname = "";
    /**
     * Starts at -1, while id starts as null. The no-arg constructor keeps both values.
     */
    public Long accountId = -1L;
    public String userAgent = "";
    public String lastError = "";
    public Long id;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLastError() {
        return this.lastError;
    }

    public String getCallerId() {
        return this.callerId;
    }

    public String getToken() {
        return this.token;
    }

    public String getPort() {
        return this.port;
    }

    public String getScheme() {
        return this.scheme;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public Long getAccountId() {
        return this.accountId;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getLabel() {
        return this.label;
    }

    public String getStatus() {
        return this.status;
    }

    public String getSecret() {
        return this.secret;
    }

    public String getHost() {
        return this.host;
    }

    public String getUsername() {
        return this.username;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }


    /**
     * Arguments follow field declaration order except for id, which comes first here though it is
     * declared last. Each argument is stored as given, so nulls replace the empty-string defaults.
     */
    public ContactEntry(Long id, String displayName, String status, boolean enabled, String scheme, String username, String port, String host, String token, String secret, String callerId, String label, String nickname,  Long accountId, String userAgent, String lastError) {
        this.id = id;
        this.displayName = displayName;
        this.status = status;
        this.enabled = enabled;
        this.scheme = scheme;
        this.username = username;
        this.port = port;
        this.host = host;
        this.token = token;
        this.secret = secret;
        this.callerId = callerId;
        this.label = label;
        this.nickname = nickname;
        this.accountId = accountId;
        this.userAgent = userAgent;
        this.lastError = lastError;
    }

    /**
     * Two entries match when username + host + "@" + scheme + port produce the same string. For
     * example, "100", "pbx", "sip" and "5060" give "100pbx@sip5060" for both. A null field becomes
     * the word null in the key instead of throwing. Anything that is not a ContactEntry, including
     * null, goes to Object.equals, which compares identity and so returns false.
     */
    @Override
    public boolean equals(@androidx.annotation.Nullable Object obj) {
        if (obj instanceof ContactEntry) {
            ContactEntry item = (ContactEntry)obj;
            String itemUri = item.username + item.host + "@" + item.scheme + item.port;
            String currentUri = username + host + "@" + scheme + port;
            return itemUri.equals(currentUri);
        }
        return super.equals(obj);
    }

    /**
     * Builds the same key as equals, so equal entries share a hash. Changing username, host,
     * scheme or port while the entry sits in a HashSet or HashMap leaves it filed under its old
     * hash, where lookups no longer find it.
     */
    @Override
    public int hashCode() {
        String currentUri = username + host + "@" + scheme + port;
        return currentUri.hashCode();
    }

    /**
     * Leaves the declared defaults in place: strings empty, enabled false, accountId -1 and id
     * null.
     */
    public ContactEntry() {
    }
}
