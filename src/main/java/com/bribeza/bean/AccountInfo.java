package com.bribeza.bean;

import java.util.Objects;

/**
 * Holds a phone number and its telCode prefix; telCode defaults to "" and equals compares both
 * fields.
 */
public class AccountInfo {
    public String phone;
    public String telCode = "";

    public AccountInfo() {
        this(""); 
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof AccountInfo) {
            AccountInfo o = (AccountInfo) other;

            // True when both telCode and phone are equal.
            return Objects.equals(this.telCode, o.telCode) && Objects.equals(this.phone, o.phone);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(telCode, phone);
    }
    
    @Override
    public String toString() {
        return "AccountInfo(" +
                "phone= " + this.phone +
                ", telCode= " + this.telCode +
                ")";
    }


    public AccountInfo(String phone) {
        this.phone = phone;
    }
    
}
