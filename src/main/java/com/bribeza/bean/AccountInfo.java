package com.bribeza.bean;

/**
 * Holds a phone number and its telCode prefix; telCode defaults to "" so equals can join it with
 * phone.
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

            // True when the other phone occurs anywhere in telCode+phone, e.g. telCode "86", phone
            // "1234" matches "1234".
            return (this.telCode + this.phone).contains(o.phone);
        }
        return false;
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
