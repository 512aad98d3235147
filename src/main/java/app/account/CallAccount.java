/*
 * Holds one account's call details as strings and turns the stored balance into display text.
 * Fields start as empty strings, with balance at "0", and are filled either by the seven-argument
 * constructor or by the setters. formatBalance reads the balance and replaces it with "0" when
 * FormatUtils reports it empty. It then hands the trimmed text to FormatUtils for two-decimal
 * formatting, so calling it can change the object's state.
 */
package app.account;

import com.bribeza.utils.FormatUtils;

public class CallAccount {
    /**
     * The fields are package-private, so other classes in app.account can read and write them
     * directly without going through the setters.
     */
    String callPin = "";
    String email = "";
    String phone = "";
    String state = "";
    String teamId = "";
    String balance = "0";
    String telCode = "";

    public CallAccount(String callPin, String email, String phone, String state, String teamId, String balance, String telCode) {
        this.callPin = callPin;
        this.email = email;
        this.phone = phone;
        this.state = state;
        this.teamId = teamId;
        this.balance = balance;
        this.telCode = telCode;

    }

    /**
     * The "0" reset is written back to the field, so a later getBalance or toString shows "0"
     * instead of the earlier value. Trimming happens before formatting, so " 12.5 " reaches the
     * formatter as "12.5".
     */
    public String formatBalance() {
        if (FormatUtils.Companion.isEmpty(balance)) {
            balance = "0";
        }
        return FormatUtils.Companion.formatTwoDecimalsFromString(balance.trim());
    }

    /**
     * Keeps every declared default. The full constructor instead stores whatever it is given,
     * nulls included.
     */
    public CallAccount() {
    }

    public String getCallPin() {
        return this.callPin;
    }

    public String getEmail() {
        return this.email;
    }

    public String getBalance() {
        return this.balance;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getState() {
        return this.state;
    }

    public String getTeamId() {
        return this.teamId;
    }

    public String getTelCode() {
        return this.telCode;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCallPin(String callpin) {
        this.callPin = callpin;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Writes the same field as setBalance.
     */
    public void setBalance2(String balance) {
        this.balance = balance;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTelCode(String telCode) {
        this.telCode = telCode;
    }

    @Override
    public String toString() {
        // Each label starts with a space, so the text begins with one, e.g. " CALLPIN: 1 STATE: a
        // BALANCE: 0 ...". A null field is appended as the word null.
        StringBuffer sb = new StringBuffer()
                .append(" CALLPIN: ").append(callPin)
                .append(" STATE: ").append(state)
                .append(" BALANCE: ").append(balance)
                .append(" EMAIL: ").append(email)
                .append(" TEL_CODE: ").append(telCode)
                .append(" PHONE: ").append(phone)
                .append(" TEAM_ID: ").append(teamId);
        return sb.toString();
    }
}
