/*
 * Holds a user's profile details in package-private fields with accessors: text fields, an active
 * flag, a balance, two timestamps and an icon value. A profile is created empty or with every
 * field at once. The icon value comes from a colour resource through ResourceUtils, and that
 * lookup runs before the body of either constructor.
 */
package app.account;

import com.bribeza.R;
import com.bribeza.utils.ResourceUtils;

public class UserProfile {
    /**
     * Package-private, so other classes in app.account can read and write these fields directly
     * without the setters.
     */
    String title = "";
    String email = "";
    String phone = "";
    String region = "";
    String address = "";
    boolean active = true;
    /**
     * balance and updatedAt start at 0. createdAt has no initializer and starts null, so readers
     * of getCreatedAt must allow for null after the no-arg constructor.
     */
    Long balance = 0L, updatedAt = 0L;
    String avatar = "";
    /**
     * Holds whatever ResourceUtils.loadColor returns for R.color.avatar_default_bg. The lookup
     * runs on each construction, and the full constructor then overwrites it.
     */
    Integer iconRes = ResourceUtils.Companion.loadColor(R.color.avatar_default_bg);
    String note = "";
    String remark = "";
    String extra = "";
    Long createdAt;

    /**
     * Keeps every declared default, including the colour lookup for iconRes.
     */
    public UserProfile() {
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getIconRes() {
        return this.iconRes;
    }

    public String getNote() {
        return this.note;
    }

    public String getRegion() {
        return this.region;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public Long getBalance() {
        return this.balance;
    }

    public String getTitle() {
        return this.title;
    }

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public boolean getActive() {
        return this.active;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getAddress() {
        return this.address;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getEmail() {
        return this.email;
    }

    public Long getUpdatedAt() {
        return this.updatedAt;
    }


    public void setIconRes(Integer iconRes) {
        this.iconRes = iconRes;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * createdAt comes first here although it is declared last; the other arguments follow field
     * order. Each one is stored as given, so a null balance replaces the 0 default.
     */
    public UserProfile(Long createdAt, String title, String email, String phone, String region, String address, boolean active, Long balance, Long updatedAt, String avatar, Integer iconRes, String note, String remark, String extra) {
        this.createdAt = createdAt;
        this.title = title;
        this.email = email;
        this.phone = phone;
        this.region = region;
        this.address = address;
        this.active = active;
        this.balance = balance;
        this.updatedAt = updatedAt;
        this.avatar = avatar;
        this.iconRes = iconRes;
        this.note = note;
        this.remark = remark;
        this.extra = extra;
    }
}
